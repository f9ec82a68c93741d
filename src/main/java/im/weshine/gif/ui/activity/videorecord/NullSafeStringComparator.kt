package im.weshine.gif.ui.activity.videorecord

class NullSafeStringComparator internal constructor() : Comparator<String?> {
    override fun compare(o1: String?, o2: String?): Int = compareStrings(o1, o2)

    fun compareStrings(a: String?, b: String?): Int {
        // A null value sorts after any string, and two nulls are equal.
        return if (a != null) {
            if (b != null) a.compareTo(b) else -1
        } else {
            if (b != null) 1 else 0
        }
    }

}
