package im.weshine.gif.bean

/** The envelope's status: 200 is success, anything else an error with its message. */
data class Meta(var status: Int = 0, var msg: String = "")
