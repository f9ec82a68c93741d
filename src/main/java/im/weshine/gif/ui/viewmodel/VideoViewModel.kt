/*
 * Drives a two-tab video feed: tab 0 loads posts from followed users and tab 1 loads the surprise
 * feed. Each tab keeps its own accumulated list, offset and pagination, and the tab on screen is
 * published through postsLiveData. selectTab, reloadCurrentTab, loadMore and onUserChanged all go
 * through loadPage, where one loading flag allows a single request at a time. Replies are applied
 * on the UI thread, and the request url, not the current tab, decides which tab's state a reply
 * updates. surpriseOffset is read from UserPreference at construction and written back by
 * saveSurpriseOffset, while the follows offset restarts at 0.
 */
package im.weshine.gif.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.reflect.TypeToken
import im.weshine.gif.bean.BaseBean
import im.weshine.gif.bean.PostData
import im.weshine.gif.bean.Resource
import im.weshine.gif.common.UiTask
import im.weshine.gif.preference.UserPreference
import im.weshine.gif.network.ApiRequest
import im.weshine.gif.network.ApiUrls
import im.weshine.gif.network.RequestBuilder
import im.weshine.gif.utils.ThreadUtils

class VideoViewModel : ViewModel() {

    /**
     * Carries the whole accumulated list of the shown tab, not just the latest page.
     */
    val postsLiveData = MutableLiveData<Resource<Array<PostData>?>>()
    // set to true once the last page has been loaded
    val noMoreLiveData = MutableLiveData<Boolean>()
    /**
     * Receives the position that was saved before the latest tab switch or positioned load.
     */
    val positionLiveData = MutableLiveData<Int>()

    private var followsPagination: BaseBean<*>.Pagination? = null
    private var surprisePagination: BaseBean<*>.Pagination? = null
    /**
     * Copied from the server's pagination after each follows page, unlike surpriseOffset, which is
     * counted up locally.
     */
    private var followsOffset = 0
    /**
     * One shared slot: each tab switch publishes the value stored here and then stores the
     * caller's position in its place.
     */
    private var savedPosition = 0

    /**
     * The user id last seen; onUserChanged compares against it to decide whether the follows list
     * must be dropped.
     */
    private var cachedUserId: String? = UserPreference.getUid()
    /**
     * Set when the user changes while the surprise tab is shown; the next selectTab(0, ...) then
     * discards the follows list before using it.
     */
    private var pendingReset: Boolean = false
    private var loading: Boolean = false
    // 0: follows tab, 1: surprise tab
    private var currentTab: Int = 1
    /**
     * Starts from the persisted value, so the surprise feed resumes after the posts already
     * counted instead of from 0.
     */
    private var surpriseOffset: Int = UserPreference.getSurpriseOffset()
    private val surpriseUrl: String = ApiUrls.MVIDEO_SURPRISE
    private val followsUrl: String = ApiUrls.MVIDEO_MYFOLLOWS
    var surprisePosts: Array<PostData>? = null
    var followsPosts: Array<PostData>? = null

    init {
        noMoreLiveData.value = false
    }

    fun saveSurpriseOffset() {
        UserPreference.setSurpriseOffset(surpriseOffset)
    }

    /**
     * Follows restarts from offset 0, while surprise drops its list but keeps its offset, so it
     * fetches the next unseen page. Passing position -1 leaves the saved position alone.
     */
    fun reloadCurrentTab() {
        val offset: Int
        if (currentTab == 0) {
            followsOffset = 0
            followsPosts = null
            offset = 0
        } else {
            offset = surpriseOffset
            surprisePosts = null
        }
        loadPage(offset, if (currentTab == 1) surpriseUrl else followsUrl, -1)
    }

    fun getTab(): Int {
        return currentTab
    }

    fun onUserChanged() {
        val newUserId = UserPreference.getUid()
        // Returns early only when a cached id exists and matches; a null cached id always counts
        // as a change.
        if (cachedUserId != null && cachedUserId == UserPreference.getUid()) {
            return
        }
        cachedUserId = newUserId

        // The follows tab reloads at once, while the surprise tab only flags the follows list to
        // be dropped on the next switch to tab 0.
        if (currentTab == 0) {
            followsPosts = null
            loadPage(0, followsUrl, savedPosition)
        } else {
            pendingReset = true
        }
    }

    /**
     * 选择 tab
     */
    fun selectTab(tab: Int, position: Int, reset: Boolean) {
        when (tab) {
            0 -> {
                // On a reset, the saved position is zeroed as well, so the reloaded follows list
                // is not scrolled to a position from the old list.
                if (reset || pendingReset) {
                    savedPosition = 0
                    followsPosts = null
                    pendingReset = false
                }

                // For follows an empty list also forces a fetch, while for surprise (below) only a
                // null list does.
                if (followsPosts == null || followsPosts?.isEmpty() == true) {
                    currentTab = tab
                    loadPage(0, followsUrl, position)
                    return
                }

                // A cached list is shown again without sending a request.
                postsLiveData.value = Resource.success(followsPosts)
                if (currentTab != tab) {
                }
                // For example, if tab 0 was left at position 12 and tab 1 is now left at position
                // 5, selectTab(0, 5, false) publishes 12 and stores 5.
                positionLiveData.value = savedPosition
                savedPosition = position
                currentTab = tab

            }
            1 -> {
                if (surprisePosts == null) {
                    currentTab = tab
                    loadPage(surpriseOffset, surpriseUrl, position)
                    return
                }

                postsLiveData.value = Resource.success(surprisePosts)
                if (currentTab == tab) {
                }
                positionLiveData.value = savedPosition
                savedPosition = position
                currentTab = tab
            }
        }
    }

    fun loadMore() {
        // Each tab continues from its own offset: the server's offset for follows and the running
        // count for surprise.
        loadPage(if (currentTab == 0) followsOffset else surpriseOffset, if (currentTab == 0) followsUrl else surpriseUrl, -1)
    }

    private fun loadPage(offset: Int, url: String, position: Int) {
        if (loading)
            return
        loading = true

        // The pagination is chosen by currentTab, while the reply below is stored by url; the two
        // agree because every caller sets currentTab to match the url first.
        val pagination = if (currentTab == 0) followsPagination else surprisePagination
        pagination?.run {
            // An offset of 0 skips this end check, so first loads and reloads always go out; with
            // offset 20 and totalCount 20, a later page is not requested.
            if (offset != 0 && this.offset == totalCount) {
                loading = false
                return
            }
        }

        ThreadUtils.runOnUiThread(object : UiTask() {
            override fun run() {
                postsLiveData.value = Resource.loading(0, 1)
            }
        })

        if (offset == 0) {
            noMoreLiveData.value = false
        }

        // The snapshot is taken after any reset above, so a failed request republishes the end
        // flag as it stood when the request started.
        val noMore = noMoreLiveData.value

        val apiRequest = ApiRequest(url)
                .addCommonParams()
                .addParam("limit", 10.toString())

        apiRequest.addParam("offset", offset.toString())

        RequestBuilder<Array<PostData>>()
                .url(apiRequest.build())
                .type(PostsTypeToken().type)
                .callback(object : RequestBuilder.RequestCallback<Array<PostData>> {
                    override fun onFailure(e: Exception?) {
                        loading = false
                        // A failed request still stores a given position, so the next switch
                        // publishes it as if the load had succeeded.
                        if (position >= 0) {
                            savedPosition = position
                        }
                        ThreadUtils.runOnUiThread(object : UiTask() {
                            override fun run() {
                                postsLiveData.value = Resource.error(e?.message.toString())
                                noMoreLiveData.value = noMore
                            }
                        })
                    }

                    override fun onSuccess(datas: Array<PostData>?, newPagination: BaseBean<*>.Pagination?) {
                        if (url == followsUrl) {
                            followsPagination = newPagination
                        } else {
                            surprisePagination = newPagination
                        }

                        ThreadUtils.runOnUiThread(object : UiTask() {
                            override fun run() {
                                // The url picks which list and which pagination receive the
                                // page; only the tab shown publishes it.
                                if (url == surpriseUrl) {
                                    if (surprisePosts == null) {
                                        // Every surprise page advances surpriseOffset by its size;
                                        // follows takes its offset from the server instead.
                                        surprisePosts = datas
                                        // For example, with surpriseOffset 40, a first page of 10
                                        // posts moves it to 50.
                                        surpriseOffset += datas?.size ?: 0
                                    } else {
                                        datas?.run {
                                            surpriseOffset += this.size
                                            surprisePosts = surprisePosts?.plus(this)
                                        }
                                    }
                                    if (currentTab == 1) {
                                        postsLiveData.value = Resource.success(surprisePosts)
                                    }

                                } else if (url == followsUrl) {
                                    newPagination?.run {
                                        followsOffset = this.offset
                                    }
                                    if (followsPosts == null) {
                                        followsPosts = datas
                                    } else {
                                        datas?.run {
                                            followsPosts = followsPosts?.plus(this)
                                        }
                                    }
                                    if (currentTab == 0) {
                                        postsLiveData.value = Resource.success(followsPosts)
                                    }
                                }

                                // A negative position, as sent by loadMore and reloadCurrentTab,
                                // leaves the published and saved positions alone.
                                if (position >= 0) {
                                    positionLiveData.value = savedPosition
                                    savedPosition = position
                                }

                                newPagination?.run {
                                    // The end flag is set from whichever tab's reply this is, even
                                    // if the other tab is now shown.
                                    if (this.offset == totalCount) {
                                        noMoreLiveData.value = true
                                    }
                                }
                                // Cleared once the offsets above are updated, so the next page
                                // asks from the new offset.
                                loading = false
                            }
                        })
                    }
                })
                .execute()
    }

    override fun onCleared() {
        super.onCleared()

    }

    /**
     * The subclass keeps the full generic type at runtime so Gson can deserialize the BaseBean
     * envelope and its post array.
     */
    class PostsTypeToken : TypeToken<BaseBean<Array<PostData>>>()
}
