package im.weshine.gif.preference

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import im.weshine.gif.bean.AdInfoL
import im.weshine.gif.utils.ext.ContextExt

/**
 * The one store of the signed-in user and the app's small saved state. Logged in means a token is
 * stored.
 */
object UserPreference {
    private const val KEY_TOKEN = "token"
    private const val KEY_UID = "uid"
    private const val KEY_NEW_USER = "new_user"
    private const val KEY_PUSH_TOKEN = "push_token"
    private const val KEY_AD = "ad_info"
    private const val KEY_AD_ID = "ad_id"
    private const val KEY_AD_LAST_MODIFY = "ad_last_modify"
    private const val KEY_LAST_VERSION = "last_version_code"

    private val gson = Gson()

    private val prefs: SharedPreferences
        get() = ContextExt.context.getSharedPreferences("user", Context.MODE_PRIVATE)

    @JvmStatic
    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    @JvmStatic
    fun getUid(): String? = prefs.getString(KEY_UID, null)

    @JvmStatic
    fun getUserId(): String? = getUid()

    @JvmStatic
    fun isLoggedIn(): Boolean = !getToken().isNullOrEmpty()

    @JvmStatic
    fun isNewUser(): Boolean = prefs.getBoolean(KEY_NEW_USER, false)

    @JvmStatic
    fun setPushToken(token: String) = prefs.edit().putString(KEY_PUSH_TOKEN, token).apply()

    @JvmStatic
    fun getLastVersionCode(): Int = prefs.getInt(KEY_LAST_VERSION, 0)

    @JvmStatic
    fun saveLastVersionCode(code: Int) = prefs.edit().putInt(KEY_LAST_VERSION, code).apply()

    /** The stored ad, or the empty one. */
    @JvmStatic
    fun getAdInfo(): AdInfoL =
            prefs.getString(KEY_AD, null)?.let { gson.fromJson(it, AdInfoL::class.java) } ?: AdInfoL()

    @JvmStatic
    fun saveAdInfo(info: AdInfoL) = prefs.edit()
            .putString(KEY_AD, gson.toJson(info))
            .putString(KEY_AD_ID, info.id)
            .putLong(KEY_AD_LAST_MODIFY, info.lastModify)
            .apply()

    /** Forgets the stored ad, so the next ad list stores its ad again. */
    @JvmStatic
    fun clearAdInfo() = prefs.edit().remove(KEY_AD).remove(KEY_AD_ID).remove(KEY_AD_LAST_MODIFY).apply()

    @JvmStatic
    fun getAdId(): String = prefs.getString(KEY_AD_ID, "") ?: ""

    @JvmStatic
    fun getAdLastModify(): Long = prefs.getLong(KEY_AD_LAST_MODIFY, 0L)

    /** Clears the ad before a new one is stored. */
    @JvmStatic
    fun resetAdState() = clearAdInfo()
}
