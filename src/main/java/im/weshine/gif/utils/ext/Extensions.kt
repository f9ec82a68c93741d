/*
 * Kotlin extensions used across the app: view listeners, keyboard hiding, resource and toast
 * shortcuts, value checks, LiveData observers filtered by Resource state, and RxJava helpers. The
 * RxJava helpers unwrap API envelopes and publish work into LiveData. subscribeToResource writes
 * through a private setter that sets the value directly on the main thread and posts it otherwise.
 * The observe helpers then react to the loading, success and error states that it writes.
 */
package im.weshine.gif.utils.ext

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.facebook.drawee.view.SimpleDraweeView
import im.weshine.gif.bean.Page
import im.weshine.gif.bean.PageResp
import im.weshine.gif.bean.Resource
import im.weshine.gif.bean.Resp
import im.weshine.gif.network.ApiException
import im.weshine.gif.source.ResourceManager
import im.weshine.gif.utils.FileUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import java.io.File
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

// ---- views

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Only the after-change callback does anything; a null Editable is passed on as an empty string.
 */
fun EditText.afterTextChanged(action: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = action(s?.toString() ?: "")
})

fun SimpleDraweeView.loadImage(url: String?) = setImageURI(url)

fun hideKeyboard(activity: Activity) {
    // Does nothing when no view has focus.
    val view = activity.currentFocus ?: return
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
}

// ---- resources and toasts

fun Int.resString(): String = ContextExt.context.getString(this)

fun Context.getColorRes(resId: Int): Int = ContextCompat.getColor(this, resId)

fun Context.getDimen(resId: Int): Float = resources.getDimension(resId)

fun Context.toast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Context.toastRes(resId: Int) = toast(getString(resId))

/** The app's folder on external storage, or its private one. */
fun Context.getStorageDir(external: Boolean): File =
        (if (external) getExternalFilesDir(null) else null) ?: filesDir

// ---- values

/** Not an 11-digit mainland mobile number. */
val String.isInvalidPhone: Boolean
    get() = !matches(Regex("^1\\d{10}$"))

/**
 * Truncates to two decimals instead of rounding: 12.349 gives 12.34, and 5 gives 5.00.
 */
fun BigDecimal.formatMoney(): String = setScale(2, BigDecimal.ROUND_DOWN).toPlainString()

// ---- live data

/** Observes the values that are not null. */
fun <T> LiveData<T>.observeValue(owner: LifecycleOwner, action: (T) -> Unit) =
        observe(owner, Observer { it?.let(action) })

/**
 * Unlike observeValue, null values reach the action.
 */
fun <T> LiveData<T>.observeNullable(owner: LifecycleOwner, action: (T?) -> Unit) =
        observe(owner, Observer { action(it) })

/** Observes each value once: a value seen before (as when the owner starts again) is not repeated. */
fun <T> LiveData<T>.observeEvent(owner: LifecycleOwner, action: (T) -> Unit) {
    // Starts from the value held now, so a value present when observing begins is not delivered.
    var last: Any? = value
    observe(owner, Observer {
        // Compares by identity: a new object equal to the last one is delivered, the same instance
        // again is not.
        if (it != null && it !== last) {
            last = it
            action(it)
        }
    })
}

fun <T> LiveData<Resource<T>>.observeSuccess(owner: LifecycleOwner, action: (T) -> Unit) =
        observeValue(owner) { if (it.status == Resource.State.SUCCESS) it.data?.let(action) }

fun <T> LiveData<Resource<T>>.observeError(owner: LifecycleOwner, action: (String) -> Unit) =
        observeValue(owner) { if (it.status == Resource.State.ERROR) action(it.msg) }

fun <T> LiveData<Resource<T>>.observeLoading(owner: LifecycleOwner, action: () -> Unit) =
        observeValue(owner) { if (it.status == Resource.State.LOADING) action() }

/** Called when the work ends, with success or with an error. */
fun <T> LiveData<Resource<T>>.observeFinish(owner: LifecycleOwner, action: () -> Unit) =
        observeValue(owner) { if (it.status != Resource.State.LOADING) action() }

/**
 * Off the main thread the value is posted, so it arrives later; if several are posted before it
 * runs, only the last one is seen.
 */
private fun <T> MutableLiveData<T>.set(value: T) {
    if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
}

// ---- rx

fun <T> Observable<T>.applySchedulers(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Sets only the subscribe side, so results stay on the worker thread unless applyMain follows.
 */
fun <T> Observable<T>.io(): Observable<T> = subscribeOn(Schedulers.io())

fun <T> Observable<T>.applyMain(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

/** The envelope's data, or its error as an [ApiException]. */
fun <T> Observable<Resp<T>>.unwrapResp(): Observable<T> = flatMap { resp ->
    val data = resp.data
    // An error in the envelope takes precedence over its data; a clean envelope with null data
    // fails with code 0.
    when {
        resp.hasError() -> Observable.error<T>(resp.toException())
        data == null -> Observable.error<T>(ApiException(0, "no data"))
        else -> Observable.just(data)
    }
}

fun <T> Observable<PageResp<T>>.toPage(): Observable<Page<T>> = flatMap { resp ->
    if (resp.hasError()) {
        Observable.error<Page<T>>(resp.toException())
    } else {
        val p = resp.pagination
        // Page receives the data, total count, total pages, offset and count, in that order.
        Observable.just(Page(resp.data, p.totalCount, p.totalPage, p.offset, p.count))
    }
}

/** Publishes the work into the live data: loading, then success with the item or the error. */
fun <T> Observable<T>.subscribeToResource(liveData: MutableLiveData<Resource<T>>): Disposable =
        doOnSubscribe { liveData.set(Resource.loading()) }
                .subscribe({ liveData.set(Resource.success(it)) },
                        { liveData.set(Resource.error(it.message ?: "")) })

fun <T> Observable<T>.subscribeBy(onNext: (T) -> Unit, onError: (Throwable) -> Unit): Disposable =
        subscribe({ onNext(it) }, { onError(it) })

/**
 * RxJava takes the error callback before the completion callback, so the lambdas are passed in
 * that order here.
 */
fun <T> Observable<T>.subscribeBy(onNext: (T) -> Unit, onComplete: () -> Unit, onError: (Throwable) -> Unit): Disposable =
        subscribe({ onNext(it) }, { onError(it) }, { onComplete() })

/**
 * Errors are printed and otherwise dropped.
 */
fun <T> Observable<T>.subscribeOnNext(onNext: (T) -> Unit): Disposable = subscribe({ onNext(it) }, { it.printStackTrace() })

/**
 * Ignores every item; errors are only printed.
 */
fun <T> Observable<T>.subscribeAndForget(): Disposable = subscribe({}, { it.printStackTrace() })

/** Writes the body to the file and emits it. */
fun Observable<ResponseBody>.saveToFile(path: String): Observable<File> = map { body ->
    File(path).also { ResourceManager.save(body, it) }
}

/** Emits the seconds left, from [seconds] down to 1, one a second. */
fun countDown(seconds: Int): Observable<Long> =
        Observable.intervalRange(0, seconds.toLong(), 0, 1, TimeUnit.SECONDS).map { seconds - it }

/**
 * A Java-callable wrapper over FileUtils.delete that drops its result.
 */
object FileExt {
    /** Deletes a file, or a folder with everything in it. */
    @JvmStatic
    fun deleteFile(file: File) {
        FileUtils.delete(file)
    }
}
