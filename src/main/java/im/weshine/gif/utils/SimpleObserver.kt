package im.weshine.gif.utils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** An observer whose callbacks each default to nothing. */
open class SimpleObserver<T> : Observer<T> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(value: T & Any) {}
    override fun onComplete() {}
    /**
     * Errors are ignored unless a subclass overrides this.
     */
    override fun onError(e: Throwable) {}
}
