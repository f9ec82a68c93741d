/*
 * Wraps a value of type T with a loading, success or error state, a message, a step and a progress
 * value; the companion factories build each state, and error leaves data null.
 */
package im.weshine.gif.bean

data class Resource<T>(
    var status: State = State.LOADING,
    var msg: String = "",
    var data: T? = null,
    var step: Int = 0,
    var progress: Int = 0
) {
    enum class State {
        LOADING, SUCCESS, ERROR
    }

    companion object {
        fun <T> success(data: T? = null): Resource<T> {
            return Resource(State.SUCCESS, "", data)

        }

        fun <T> loading(progress: Int = 0, step: Int = 0, data: T? = null): Resource<T> {
            // The arguments are passed by position, so step and progress are given in the reverse
            // of this function's parameter order.
            return Resource(State.LOADING, "", data, step, progress)
        }

        fun <T> error(msg: String = ""): Resource<T> {
            return Resource(State.ERROR, msg)
        }

    }
}
