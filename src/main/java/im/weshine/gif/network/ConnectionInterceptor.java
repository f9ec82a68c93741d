package im.weshine.gif.network;

import im.weshine.gif.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.t;
import okhttp3.z;

/**
 * OkHttp interceptor that fails a request early when NetworkUtils reports no connection.
 */
public class ConnectionInterceptor implements t {
    @Override
    public aa intercept(t.a_2 chain) throws IOException {
        if (!NetworkUtils.a()) {
            // Unchecked, so it is not an IOException and bypasses handlers that only catch
            // IOException.
            throw new NotConnectedException("网络未连接");
        }
        // The request passes through unchanged.
        z request = chain.a();
        return chain.a(request);
    }

    public static class NotConnectedException extends RuntimeException {
        public NotConnectedException(String strMsg) {
            super(strMsg);
        }
    }
}
