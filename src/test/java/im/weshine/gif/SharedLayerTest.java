package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.weshine.gif.bean.BaseBean;
import im.weshine.gif.bean.Music;
import im.weshine.gif.bean.Page;
import im.weshine.gif.bean.UserInfo;
import im.weshine.gif.network.ApiException;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;
import im.weshine.gif.network.RetrofitClient;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.stub.ApiServer;
import im.weshine.gif.utils.ext.ExtensionsKt;

/** The network layer's success and failure paths, paging, and the user store, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SharedLayerTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void requestBuilderHandsOnDataAndPaginationOrTheEnvelopeError() throws Exception {
        AtomicReference<List<Object>> data = new AtomicReference<>();
        AtomicReference<BaseBean.Pagination> page = new AtomicReference<>();
        new RequestBuilder<List<Object>>()
                .url(new ApiRequest(ApiUrls.TPL_VIDEOS).addParam("id", "t1").addParam("limit", "5").addParam("offset", "5").build())
                .type(new TypeToken<BaseBean<List<Object>>>() {}.getType())
                .callback(new RequestBuilder.RequestCallback<List<Object>>() {
                    @Override
                    public void onSuccess(List<Object> result, BaseBean.Pagination pagination) {
                        data.set(result);
                        page.set(pagination);
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                }).execute();
        assertTrue(AppRun.await(() -> page.get() != null, 5000));
        assertEquals(3, data.get().size());
        assertEquals(8, page.get().offset);
        assertTrue(page.get().lastPage);

        AtomicReference<Exception> failure = new AtomicReference<>();
        new RequestBuilder<UserInfo>()
                .url(new ApiRequest(ApiUrls.USER_INFO).addParam("token", "expired").build())
                .type(new TypeToken<BaseBean<UserInfo>>() {}.getType())
                .callback(new RequestBuilder.RequestCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo result, BaseBean.Pagination pagination) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                        failure.set(e);
                    }
                }).execute();
        assertTrue(AppRun.await(() -> failure.get() != null, 5000));
        assertEquals(70107, ((ApiException) failure.get()).getErrorCode());
    }

    @Test
    public void pagesReportWhetherMoreFollow() {
        Page<Music> first = ExtensionsKt.toPage(RetrofitClient.getApiService().getMusicList(null, 0, 2)).blockingFirst();
        assertEquals(2, first.getData().size());
        assertTrue(first.isFirstPage());
        assertTrue(first.hasNext());

        Page<Music> last = ExtensionsKt.toPage(RetrofitClient.getApiService().getMusicList(null, 2, 2)).blockingFirst();
        assertEquals(1, last.getData().size());
        assertFalse(last.isFirstPage());
        assertFalse(last.hasNext());
    }

    @Test
    public void loginKeepsTheUserUntilLogout() {
        assertFalse(UserPreference.isLoggedIn());
        try {
            ExtensionsKt.unwrapResp(RetrofitClient.getApiService().myProfile()).blockingFirst();
            throw new AssertionError("a profile without login");
        } catch (ApiException e) {
            assertEquals(70107, e.getErrorCode());
        }

        UserPreference.login("u1001", "token-u1001");
        assertTrue(UserPreference.isLoggedIn());
        UserInfo me = ExtensionsKt.unwrapResp(RetrofitClient.getApiService().myProfile()).blockingFirst();
        UserPreference.saveUserInfo(me);
        assertEquals("小萌", UserPreference.getNickname());
        assertEquals("u1001", UserPreference.getUser().uid);

        UserPreference.logout();
        assertFalse(UserPreference.isLoggedIn());
        assertNull(UserPreference.getUser());
        assertNull(UserPreference.userInfo.getValue());
    }
}
