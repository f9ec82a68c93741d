/*
 * Holds one page of results together with the offset-based paging state.
 */
package im.weshine.gif.bean

data class Page<T>(var data: MutableList<T> = mutableListOf(),// T的列表
                   var totalCount: Int = 0,// T的总数
                   var totalPage: Int = 0,// 分页的总页数
                   var offset: Int = 0,// 上一次地址查询结束的位置
                   var count: Int = 0
) {
    /**
     * For example, offset 20 with totalCount 45 means more items remain.
     */
    fun hasNext(): Boolean {
        return offset < totalCount
    }

    /**
     * For example, count 20 with offset 20 gives true, while offset 40 gives false.
     */
    fun isFirstPage(): Boolean {
        return count == offset
    }
}
