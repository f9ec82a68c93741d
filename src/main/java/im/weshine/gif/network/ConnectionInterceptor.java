/*
 * OkHttp interceptor that stops a request before it is sent when NetworkUtils reports no
 * connection; otherwise it passes the request on unchanged.
 */
package im.weshine.gif.network;

import im.weshine.gif.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectionInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (!NetworkUtils.isConnected()) {
            // Unchecked, so it escapes intercept without being an IOException.
            throw new NotConnectedException("网络未连接");
        }
        Request request = chain.request();
        return chain.proceed(request);
    }

    public static class NotConnectedException extends RuntimeException {
        public NotConnectedException(String strMsg) {
            super(strMsg);
        }
    }
}
