/*
 * Wraps a paged API response and turns a failed one into an ApiException.
 */
package im.weshine.gif.bean

import im.weshine.gif.network.ApiException

data class PageResp<T>(var meta: Meta? = null,
                       var data: MutableList<T> = mutableListOf(),
                       var pagination: Pagination = Pagination(),
                       var request: String = "",
                       var code: Int = 0,
                       var message: String = "") {
    /**
     * A null meta alone is not an error; only a non-zero code, or a present meta whose status is
     * not 200, counts as one.
     */
    fun hasError(): Boolean {
        return code != 0 || (meta != null && meta!!.status != 200)
    }

    /**
     * A non-zero code wins over meta: code 5 with meta status 500 yields ApiException(5, message).
     * With code 0 and a null meta, the result is ApiException(0, "").
     */
    fun toException(): ApiException {
        val apiException: ApiException = when {
            code != 0 -> {
                ApiException(code, message)
            }
            meta?.status != 200 -> {
                meta?.let {
                    ApiException(it.status, it.msg)
                } ?: ApiException(0, "")
            }
            else -> {
                ApiException(0, "")
            }
        }
        return apiException
    }
}
