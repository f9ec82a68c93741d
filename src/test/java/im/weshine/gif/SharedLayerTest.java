/*
 * Calls RequestBuilder directly against the ApiStandIn server. The first request is a paged
 * template-videos call whose callback receives the list and its pagination. The second is a
 * user-info call with an expired token, whose envelope error arrives through onFailure as an
 * ApiException. The callbacks store their results in AtomicReferences so that the test can poll
 * them with AppRun.await.
 */
package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.weshine.gif.bean.BaseBean;
import im.weshine.gif.bean.UserInfo;
import im.weshine.gif.network.ApiException;
import im.weshine.gif.network.ApiRequest;
import im.weshine.gif.network.ApiUrls;
import im.weshine.gif.network.RequestBuilder;

/** The network layer's success and failure paths, with paging, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SharedLayerTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    @Test
    public void requestBuilderHandsOnDataAndPaginationOrTheEnvelopeError() throws Exception {
        AtomicReference<List<Object>> data = new AtomicReference<>();
        AtomicReference<BaseBean.Pagination> page = new AtomicReference<>();
        // With offset 5 and limit 5 on t1's eight posts only 3 remain, so the data holds 3 items,
        // the next offset is 5 + 3 = 8 and lastPage is true.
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
        // The test waits on page rather than data because onSuccess sets data first, so once page
        // is set both values are present.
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
        // The code the server puts in the error envelope for this token reaches the callback
        // unchanged, inside an ApiException.
        assertEquals(70107, ((ApiException) failure.get()).getErrorCode());
    }
}
