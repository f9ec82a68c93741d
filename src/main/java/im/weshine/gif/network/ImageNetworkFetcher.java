/*
 * Downloads image bytes for Fresco's pipeline through the shared OkHttp client. createFetchState
 * wraps the consumer and context in a plain FetchState. fetch enqueues an asynchronous GET for
 * that state's URI and hands Fresco's callback either the body stream with its length or an
 * exception.
 */
package im.weshine.gif.network;

import android.net.Uri;

import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.BaseNetworkFetcher;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.FetchState;
import com.facebook.imagepipeline.producers.ProducerContext;

import java.io.IOException;

import okhttp3.Call;
import com.facebook.imagepipeline.producers.NetworkFetcher;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fresco's network fetcher over the app's OkHttp client.
 */
public class ImageNetworkFetcher extends BaseNetworkFetcher<FetchState> {

    @Override
    public FetchState createFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        return new FetchState(consumer, context);
    }

    @Override
    public void fetch(final FetchState fetchState, final NetworkFetcher.Callback callback) {
        Uri uri = fetchState.getUri();
        // The whole URI string becomes the request URL, so the shared client's timeouts and
        // interceptors apply to image loads too.
        final Call call = NetworkManager.getClient().newCall(new Request.Builder().url(uri.toString()).build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status becomes a failure: a 404 gives IOException "HTTP 404".
                    if (!response.isSuccessful() || response.body() == null) {
                        callback.onFailure(new IOException("HTTP " + response.code()));
                        return;
                    }
                    long length = response.body().contentLength();
                    // OkHttp reports -1 when the length is unknown, and that is passed on as -1.
                    callback.onResponse(response.body().byteStream(), length < 0 ? -1 : (int) length);
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    // The response is closed as soon as onResponse returns, so the callback has to
                    // read the stream before returning.
                    response.close();
                }
            }
        });
    }
}
