/*
 * Holds paging counters for a list; hasNext reports more items while offset is still below
 * totalCount.
 */
package im.weshine.gif.bean

/**
 * 分页信息
 */
data class Pagination(
        // 总的条目数
        var totalCount: Int = 0,
        // 总页数
        var totalPage : Int = 0,
        //偏移量
        var offset : Int = 0,
        //显示在页面的数据条数
        var count : Int = 0
){
    /**
     * 是否可翻到下一页
     */
    fun hasNext(): Boolean {
        return offset < totalCount
    }
}
