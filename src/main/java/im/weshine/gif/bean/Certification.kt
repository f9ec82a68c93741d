package im.weshine.gif.bean

/** The certification service's answer: the page where the user certifies. */
data class Certification(var request_url: String = "")
