/*
 * Models an API response envelope with optional meta, payload and pagination, and turns its error
 * fields into an ApiException.
 */
package im.weshine.gif.bean

import im.weshine.gif.network.ApiException

data class Resp<T>(
    var meta: Meta? = null, var data: T? = null,
    var pagination: Pagination? = null,
    var request: String = "",
    var code: Int = 0,
    var message: String = ""
) {
    fun hasError(): Boolean{
        // A nonzero code counts as an error first; otherwise only a present meta whose status
        // isn't 200 does, so a missing meta alone is no error.
        return this.code != 0 || this.meta!=null && this.meta!!.status != 200
    }

    fun toException(): ApiException? {
        return if (this.code != 0) {
            ApiException(this.code, this.message)
        } else if (this.meta == null || this.meta!!.status == 200) {
            ApiException(0, "")
        } else {
            ApiException(this.meta!!.status, this.meta!!.msg)
        }

    }

    companion object {
        var AUTHENTICATION_FAILED = 70107;
    }

}
