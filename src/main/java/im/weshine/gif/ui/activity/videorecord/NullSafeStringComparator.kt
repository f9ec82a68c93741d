package im.weshine.gif.ui.activity.videorecord

class NullSafeStringComparator internal constructor() : Comparator<String?> {
    override fun compare(o1: String?, o2: String?): Int = compareStrings(o1, o2)

    fun compareStrings(a: String?, b: String?): Int {
        // A null second value is compared as an empty string.
        return if (a != null) {
            a.compareTo(b ?: "")
        } else {
            // a null first value always sorts after the other
            1
        }
    }

}
