package im.weshine.gif.network

/** The parameters of a statistics ping. */
class ReportParams {
    /**
     * Keeps insertion order, so parameters reach the query in the order added. A repeated key
     * keeps its first place and takes the last value.
     */
    val params = LinkedHashMap<String, String?>()

    fun add(key: String, value: String?): ReportParams {
        params[key] = value
        return this
    }
}

/** Sends statistics pings (such as "startshoot.gif") with their parameters; answers are ignored. */
object ReportService {
    private const val PING_HOST = "https://ping.app.example/"

    @JvmStatic
    fun report(name: String, params: ReportParams) {
        val request = ApiRequest(PING_HOST + name).addCommonParams()
        params.params.forEach { (key, value) -> request.addParam(key, value) }
        // With no type and no callback, the answer is read as a String and dropped. A failure is
        // only logged.
        RequestBuilder<String>().url(request.build()).execute()
    }
}
