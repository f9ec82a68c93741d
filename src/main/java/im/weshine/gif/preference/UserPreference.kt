/*
 * Wraps the "user" SharedPreferences file with one key per value and mirrors the stored profile in
 * the userInfo LiveData. login and logout write the token and uid. saveUserInfo and the profile
 * setters write the profile JSON and then publish it. The profile getters read the LiveData, not
 * the file. Writes use apply, so they reach disk in the background while reads see them at once.
 */
package im.weshine.gif.preference

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import im.weshine.gif.bean.AdInfoL
import im.weshine.gif.bean.UserInfo
import im.weshine.gif.utils.ext.ContextExt

/**
 * The one store of the signed-in user and the app's small saved state. Logged in means a token is
 * stored; [logout] clears the user.
 */
object UserPreference {
    private const val KEY_TOKEN = "token"
    private const val KEY_UID = "uid"
    private const val KEY_USER = "user_info"
    private const val KEY_NEW_USER = "new_user"
    private const val KEY_PUSH_TOKEN = "push_token"
    private const val KEY_AD = "ad_info"
    private const val KEY_AD_ID = "ad_id"
    private const val KEY_AD_LAST_MODIFY = "ad_last_modify"
    private const val KEY_LAST_VERSION = "last_version_code"
    private const val KEY_FOLLOW_TIPS = "show_follow_tips"
    private const val KEY_SURPRISE_OFFSET = "surprise_offset"

    private val gson = Gson()

    /**
     * Fetched on each access. Android caches the instance per file name, so this does not reread
     * the file.
     */
    private val prefs: SharedPreferences
        get() = ContextExt.context.getSharedPreferences("user", Context.MODE_PRIVATE)

    /** The stored user; every screen that shows the profile observes it. */
    @JvmField
    val userInfo = MutableLiveData<UserInfo>().apply { value = readUser() }

    /** The real-name certification's pending callback content. */
    @JvmField
    val bizContent = MutableLiveData<String>()

    @JvmStatic
    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    @JvmStatic
    fun getUid(): String? = prefs.getString(KEY_UID, null)

    /**
     * An empty token counts as logged out, the same as none.
     */
    @JvmStatic
    fun isLoggedIn(): Boolean = !getToken().isNullOrEmpty()

    /** The signed-in user, or null when nobody is logged in. */
    @JvmStatic
    fun getUser(): UserInfo? = if (isLoggedIn()) userInfo.value ?: UserInfo().also { it.uid = getUid() } else null

    /**
     * Defaults to false until a login stores the flag.
     */
    @JvmStatic
    fun isNewUser(): Boolean = prefs.getBoolean(KEY_NEW_USER, false)

    /** Stores a login: the user's id and token, and whether the account is new. */
    @JvmStatic
    @JvmOverloads
    fun login(uid: String, token: String, newUser: Boolean = false) {
        // Only the prefs change here; userInfo keeps whatever it held until saveUserInfo publishes
        // a profile.
        prefs.edit().putString(KEY_UID, uid).putString(KEY_TOKEN, token).putBoolean(KEY_NEW_USER, newUser).apply()
    }

    @JvmStatic
    fun logout() {
        // The profile JSON is removed along with the token. Ads, version code, tips, surprise
        // offset and push token stay.
        prefs.edit().remove(KEY_TOKEN).remove(KEY_UID).remove(KEY_USER).remove(KEY_NEW_USER).apply()
        // setValue asserts the main thread, so logout has to be called there.
        userInfo.value = null
    }

    @JvmStatic
    fun saveUserInfo(info: UserInfo?) {
        // A null profile is ignored rather than clearing the stored one.
        info ?: return
        val editor = prefs.edit().putString(KEY_USER, gson.toJson(info))
        // The uid is overwritten only by a non-empty one, so a profile without a uid keeps the uid
        // from the login.
        if (!info.uid.isNullOrEmpty()) {
            editor.putString(KEY_UID, info.uid)
        }
        editor.apply()
        // Off the main thread the value is posted, so observers see it on a later turn of the main
        // loop.
        if (Looper.myLooper() == Looper.getMainLooper()) userInfo.value = info else userInfo.postValue(info)
    }

    /**
     * Gives null when no profile JSON is stored.
     */
    private fun readUser(): UserInfo? = prefs.getString(KEY_USER, null)?.let { gson.fromJson(it, UserInfo::class.java) }

    private fun updateUser(change: (UserInfo) -> Unit) {
        // Falls back to the file, then to a new profile. saveAvatar right after logout therefore
        // starts a profile holding only the avatar.
        val info = userInfo.value ?: readUser() ?: UserInfo()
        // The live instance is changed in place before it is saved and published again.
        change(info)
        saveUserInfo(info)
    }

    @JvmStatic
    fun saveAvatar(avatar: String) = updateUser { it.avatar = avatar }

    @JvmStatic
    fun saveGender(gender: Int) = updateUser { it.gender = gender }

    @JvmStatic
    fun saveIntroduction(introduction: String) = updateUser { it.introduce = introduction }

    @JvmStatic
    fun setNickname(nickname: String) = updateUser { it.nickname = nickname }

    /**
     * These getters read the LiveData and give "" or 0 when no profile is loaded.
     */
    @JvmStatic
    fun getAvatar(): String = userInfo.value?.avatar ?: ""

    @JvmStatic
    fun getNickname(): String = userInfo.value?.nickname ?: ""

    @JvmStatic
    fun getGender(): Int = userInfo.value?.gender ?: 0

    @JvmStatic
    fun getIntroduce(): String = userInfo.value?.introduce ?: ""

    @JvmStatic
    fun setPushToken(token: String) = prefs.edit().putString(KEY_PUSH_TOKEN, token).apply()

    @JvmStatic
    fun getLastVersionCode(): Int = prefs.getInt(KEY_LAST_VERSION, 0)

    @JvmStatic
    fun saveLastVersionCode(code: Int) = prefs.edit().putInt(KEY_LAST_VERSION, code).apply()

    /**
     * The tips show until setShowFollowTips(false) is stored.
     */
    @JvmStatic
    fun isShowFollowTips(): Boolean = prefs.getBoolean(KEY_FOLLOW_TIPS, true)

    @JvmStatic
    fun setShowFollowTips(show: Boolean) = prefs.edit().putBoolean(KEY_FOLLOW_TIPS, show).apply()

    @JvmStatic
    fun getSurpriseOffset(): Int = prefs.getInt(KEY_SURPRISE_OFFSET, 0)

    @JvmStatic
    fun setSurpriseOffset(offset: Int) = prefs.edit().putInt(KEY_SURPRISE_OFFSET, offset).apply()

    /** The stored ad, or the empty one. */
    @JvmStatic
    fun getAdInfo(): AdInfoL =
            prefs.getString(KEY_AD, null)?.let { gson.fromJson(it, AdInfoL::class.java) } ?: AdInfoL()

    /**
     * The id and last-modify time are also stored as plain keys, so getAdId and getAdLastModify
     * need no JSON parse.
     */
    @JvmStatic
    fun saveAdInfo(info: AdInfoL) = prefs.edit()
            .putString(KEY_AD, gson.toJson(info))
            .putString(KEY_AD_ID, info.id)
            .putLong(KEY_AD_LAST_MODIFY, info.lastModify)
            .apply()

    /** Forgets the stored ad, so the next ad list stores its ad again. */
    @JvmStatic
    fun clearAdInfo() = prefs.edit().remove(KEY_AD).remove(KEY_AD_ID).remove(KEY_AD_LAST_MODIFY).apply()

    /**
     * Gives "" when no ad is stored.
     */
    @JvmStatic
    fun getAdId(): String = prefs.getString(KEY_AD_ID, "") ?: ""

    @JvmStatic
    fun getAdLastModify(): Long = prefs.getLong(KEY_AD_LAST_MODIFY, 0L)

    /** Clears the ad before a new one is stored. */
    @JvmStatic
    fun resetAdState() = clearAdInfo()
}
