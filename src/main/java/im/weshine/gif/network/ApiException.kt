/*
 * Runtime exception that carries a numeric error code with its message.
 */
package im.weshine.gif.network

class ApiException(val errorCode: Int, message: String) : RuntimeException(message)
