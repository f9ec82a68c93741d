/*
 * Builds and runs one API call on the shared OkHttp client. The setters fill the fields fluently.
 * execute turns them into a Request, enqueues it, and routes the body through deliver or any error
 * through fail. Both of those post to the main thread before the callback is touched. The last
 * enqueued Call is kept so that cancel can stop it.
 */
package im.weshine.gif.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import im.weshine.gif.bean.BaseBean;
import im.weshine.gif.source.ResourceManager;
import im.weshine.gif.utils.AppLogger;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP call to the API. GET sends the params in the query, POST as a form (or multipart, where
 * a param naming an existing file sends that file). The answer is parsed with Gson into the type
 * given: for a {@code BaseBean<X>} the callback gets {@code data} and {@code pagination}; without
 * a type it gets the body as a String. On every path an envelope whose {@code meta.status} is other
 * than 200 is a failure. The callback runs on the main thread.
 */
public class RequestBuilder<T> {
    /**
     * One Gson and one main-thread Handler serve all builders.
     */
    private static final Gson gson = new Gson();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String url;
    private String method = "GET";
    private String contentType;
    private Type type;
    private RequestCallback<T> callback;
    /**
     * Insertion order is kept, so query and form fields go out in the order param was called, and
     * a key set twice keeps its last value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private Call call;

    public RequestBuilder<T> url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder<T> method(String method) {
        this.method = method;
        return this;
    }

    public RequestBuilder<T> param(String key, String value) {
        // A null value drops the key, so buildRequest never meets a null value.
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public RequestBuilder<T> contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public RequestBuilder<T> type(Type type) {
        this.type = type;
        return this;
    }

    public RequestBuilder<T> callback(RequestCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public void execute() {
        Request request;
        try {
            request = buildRequest();
        } catch (RuntimeException e) {
            fail(e);
            return;
        }
        call = NetworkManager.getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call ends here with an IOException. It is dropped, so cancel is
                // silent toward the callback.
                if (!call.isCanceled()) {
                    fail(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check, and the finally block closes the
                    // response on every path.
                    String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        // A non-2xx answer fails with its status code as an ApiException, whatever
                        // its body says.
                        throw new ApiException(response.code(), "HTTP " + response.code());
                    }
                    deliver(body);
                } catch (Exception e) {
                    fail(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Cancels the call under way; the builder can be executed again. */
    public void cancel() {
        // Before execute there is no call, so cancel does nothing.
        if (call != null) {
            call.cancel();
        }
    }

    private Request buildRequest() {
        // The method is matched without regard to case. Anything other than POST is sent as GET,
        // with the params in the query.
        if ("POST".equalsIgnoreCase(method)) {
            RequestBody body;
            if (contentType != null && contentType.startsWith("multipart")) {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each value is tried as a path. A value naming an existing regular file is
                    // uploaded as that file, with its name and an octet-stream type. Any other
                    // value becomes a text field.
                    File file = new File(entry.getValue());
                    if (file.isFile()) {
                        multipart.addFormDataPart(entry.getKey(), file.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    } else {
                        multipart.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
                body = multipart.build();
            } else {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
                body = form.build();
            }
            return new Request.Builder().url(url).post(body).build();
        }
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, and execute catches it.
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(query.build()).build();
    }

    @SuppressWarnings("unchecked")
    private void deliver(String body) {
        final T data;
        BaseBean.Pagination pagination = null;
        // Typed means the given type's raw class is BaseBean, as with a TypeToken of
        // BaseBean<List<X>>. The body is then read as that parameterized envelope.
        boolean typed = type != null && TypeToken.get(type).getRawType() == BaseBean.class;
        // Untyped bodies are also tried as an envelope, only to check meta.status. envelope gives
        // null when Gson cannot read them.
        BaseBean<T> bean = typed ? gson.fromJson(body, type) : envelope(body);
        // This check runs on every path. A body of {"meta":{"status":401,"msg":"x"}} fails with
        // ApiException(401, "x") even when no type was asked for. A body without meta passes.
        if (bean != null && bean.meta != null && bean.meta.status != 200) {
            throw new ApiException(bean.meta.status, bean.meta.msg == null ? "" : bean.meta.msg);
        }
        if (type == null) {
            data = (T) body;
        } else if (typed) {
            // Gson yields null for an empty body, so a typed call with no body fails rather than
            // delivering null.
            if (bean == null) {
                throw new ApiException(0, "empty response");
            }
            data = bean.data;
            pagination = bean.pagination;
        } else {
            // A type other than BaseBean parses the whole body into that type, with no pagination.
            data = gson.fromJson(body, type);
        }
        // The pagination is copied into a final local for the anonymous Runnable.
        final BaseBean.Pagination page = pagination;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback just drops the result, as for fire-and-forget calls.
                if (callback != null) {
                    callback.onSuccess(data, page);
                }
            }
        });
    }

    /** The body as the API's envelope, or null where it is none. */
    @SuppressWarnings("unchecked")
    private static <T> BaseBean<T> envelope(String body) {
        try {
            // Parsed with the raw BaseBean class, so data holds whatever Gson builds without a
            // type argument.
            return gson.fromJson(body, BaseBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void fail(final Exception e) {
        // Every failure is logged before it is posted.
        AppLogger.log(e);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        });
    }

    /** Saves what the address answers to the file, in the background. */
    public static void download(String url, final File file) {
        // The percentages are ignored and only errors are logged. The download runs on the io
        // scheduler and gives the caller no result.
        ResourceManager.download(url, file.getPath()).subscribeOn(Schedulers.io()).subscribe(percent -> { }, AppLogger::log);
    }

    public interface RequestCallback<T> {
        void onSuccess(T data, BaseBean.Pagination pagination);

        void onFailure(Exception e);
    }
}
