/*
 * Carries a feed post with its counters, images, author, comment and imitation, filled by Gson and
 * passed between components as a Parcelable. The Parcel constructor mirrors writeToParcel field by
 * field. equals and hashCode cover every property, so any change to a field makes two posts
 * unequal.
 */
package im.weshine.gif.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Post(
        var id: String = "",
        // MARK: 内容
        var content: String = "",
        var datetime: String = "",
        var count_share: Int = 0,
        var count_comment: Int = 0,
        var count_like: Int = 0,
        var count_unlike: Int = 0,
        var imgs: ArrayList<Image>? = null,
        // MARK: 作者
        var author: Author? = null,
        // MARK: 关系
        var relation: Int = 0,
        // MARK: 是否喜欢
        var like: Int = 0,
        @SerializedName("activity_id")
        var activityId: String? = null,
        var comment: Comment? = null,
        var imitation: Imitation? = null
) : Parcelable {
    /**
     * Field order here must match writeToParcel exactly; adding a property in one place but not
     * the other shifts every later read onto the wrong value.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.createTypedArrayList(Image.CREATOR),
            source.readParcelable(Author::class.java.classLoader),
            source.readInt(),
            source.readInt(),
            source.readString(),
            source.readParcelable(Comment::class.java.classLoader),
            source.readParcelable(Imitation::class.java.classLoader)) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(content)
        dest.writeString(datetime)
        dest.writeInt(count_share)
        dest.writeInt(count_comment)
        dest.writeInt(count_like)
        dest.writeInt(count_unlike)
        dest.writeTypedList(imgs)
        dest.writeParcelable(author, 0)
        dest.writeInt(relation)
        dest.writeInt(like)
        // activityId may be null; Parcel writeString accepts null and readString returns null for
        // it.
        dest.writeString(activityId)
        dest.writeParcelable(comment, 0)
        dest.writeParcelable(imitation, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all fourteen properties in turn; the image list, author, comment and imitation rely
     * on their own equals.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is Post -> false
            else -> this.id == other.id
                    && this.content == other.content
                    && this.datetime == other.datetime
                    && this.count_share == other.count_share
                    && this.count_comment == other.count_comment
                    && this.count_like == other.count_like
                    && this.count_unlike == other.count_unlike
                    && this.imgs == other.imgs
                    && this.author == other.author
                    && this.relation == other.relation
                    && this.like == other.like
                    && this.activityId == other.activityId
                    && this.comment == other.comment
                    && this.imitation == other.imitation
        }
    }

    /**
     * Folds each property in with multiplier 31 and lets Int overflow wrap; a null property adds
     * 0. Example: two posts differing only by a count_like of 1 get hashes that differ by 31^8
     * before wrapping, since eight more multiplications follow that step.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + datetime.hashCode()
        result = 31 * result + count_share
        result = 31 * result + count_comment
        result = 31 * result + count_like
        result = 31 * result + count_unlike
        result = 31 * result + (imgs?.hashCode() ?: 0)
        result = 31 * result + (author?.hashCode() ?: 0)
        result = 31 * result + relation
        result = 31 * result + like
        result = 31 * result + (activityId?.hashCode() ?: 0)
        result = 31 * result + (comment?.hashCode() ?: 0)
        result = 31 * result + (imitation?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * JvmField makes CREATOR a static field so Parcel can find it when rebuilding single Post
         * objects or arrays of them.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Post> = object : Parcelable.Creator<Post> {
            override fun createFromParcel(source: Parcel): Post {
                return Post(source)
            }

            override fun newArray(size: Int): Array<Post?> {
                return arrayOfNulls(size)
            }
        }
    }
}
