/*
 * Declares the app's HTTP endpoints for Retrofit: each method maps to one path under the client's
 * base URL and returns an RxJava Observable, and most answers arrive wrapped in Resp or PageResp.
 */
package im.weshine.gif.network

import im.weshine.gif.bean.Certification
import im.weshine.gif.bean.Music
import im.weshine.gif.bean.PageResp
import im.weshine.gif.bean.Paster
import im.weshine.gif.bean.Post
import im.weshine.gif.bean.Resp
import im.weshine.gif.bean.Template
import im.weshine.gif.bean.TemplateCategory
import im.weshine.gif.bean.UserInfo
import im.weshine.gif.bean.VideoUploadToken
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The app's API as the view models call it.
 */
interface ApiService {

    @FormUrlEncoded
    @POST("v1/phone/code")
    fun getVerifyCode(@Field("phone") phone: String): Observable<Resp<Any>>

    @FormUrlEncoded
    @POST("v1/phone/bind")
    fun bindPhoneNumber(@Field("phone") phone: String, @Field("code") code: String): Observable<Resp<UserInfo>>

    @FormUrlEncoded
    @POST("v1/certification")
    fun submitCertification(@Field("data") data: String): Observable<Resp<Certification>>

    @FormUrlEncoded
    @POST("v1/certification/callback")
    fun certificationCallback(@Field("biz_content") bizContent: String): Observable<Resp<UserInfo>>

    @FormUrlEncoded
    @POST("v1/withdrawal")
    fun withdrawal(@Field("phone") phone: String, @Field("alipay") alipay: String): Observable<Resp<Any>>

    @GET("v1/user/me")
    fun myProfile(): Observable<Resp<UserInfo>>

    /**
     * A null category is left out of the query; offset and limit page through the list.
     */
    @GET("v1/music")
    fun getMusicList(@Query("category") category: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<PageResp<Music>>

    @GET("v1/paster")
    fun getPasterList(@Query("category") category: String?, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<PageResp<Paster>>

    @GET("v1/template/list")
    fun getTemplateList(@Query("id") id: String, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<PageResp<Template>>

    @GET("v1/template/detail")
    fun getTemplateById(@Query("id") id: String): Observable<Resp<Template>>

    /**
     * Declared as a property, so every read of templateCategorys builds a new request Observable
     * through its getter.
     */
    @get:GET("v1/template/categories")
    val templateCategorys: Observable<Resp<List<TemplateCategory>>>

    @Streaming
    @GET
    fun downloadFile(@Url url: String): Observable<ResponseBody>

    /**
     * This answer is not wrapped in Resp but parsed as VideoUploadToken directly.
     */
    @GET("v1/upload/video-token")
    fun getVideoUploadToken(@Query("action") action: String, @Query("file_name") fileName: String, @Query("title") title: String): Observable<VideoUploadToken>

    /**
     * Nullable fields that are null are left out of the form; originalSound is sent as a number.
     */
    @FormUrlEncoded
    @POST("v1/post/video")
    fun createPost(@Field("video_id") videoId: String, @Field("tpl_id") tplId: String?, @Field("title") title: String?,
                   @Field("metadata") metadata: String, @Field("original_sound") originalSound: Int,
                   @Field("lng") lng: Double?, @Field("lat") lat: Double?, @Field("activity_id") activityId: String?,
                   @Field("desc") desc: String?): Observable<Resp<Post>>
}
