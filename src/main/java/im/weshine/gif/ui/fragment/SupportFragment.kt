/*
 * Tracks whether a fragment is both shown to the user and resumed, and calls onVisible or
 * onInvisible when that state changes. Two delegated flags feed one dispatcher: isUserVisible is
 * set from setUserVisibleHint and onHiddenChanged, and isActivity from a lifecycle observer's
 * resume and pause. Each flag calls dispatchVisibility only when its value really changes.
 * isStarted records that onVisible has fired, so onInvisible only follows an earlier onVisible,
 * and isHidden blocks onInvisible until the first resume.
 */
package im.weshine.gif.ui.fragment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

open class SupportFragment : BaseFragment() {

    lateinit var handler: LifecycleHandler

    /**
     * Set by onVisible dispatch and cleared by onInvisible dispatch; keeps the two callbacks
     * paired.
     */
    private var isStarted = false

    /**
     * Starts true and is cleared on the first resume, so no onInvisible can fire before the
     * fragment has resumed.
     */
    private var isHidden: Boolean = true

    var isUserVisible: Boolean by UserVisibleProperty(false, this@SupportFragment)

    var isActivity: Boolean by ActiveProperty(false, this@SupportFragment)

    protected open fun onVisible() {

    }

    protected open fun onInvisible() {

    }

    /**
     * Example: with both flags true, onVisible runs; a pause then sets isActivity false, the flags
     * differ and onInvisible runs; a later setUserVisibleHint(false) leaves both false and equal,
     * so nothing fires.
     */
    private fun dispatchVisibility() {
        when {
            this@SupportFragment.isUserVisible && this@SupportFragment.isActivity -> {
                isStarted = true
                onVisible()

            }
            // Only one flag can change per call, so a drop from the visible state always lands
            // here with the two flags unequal.
            !isHidden && isStarted && this@SupportFragment.isUserVisible != this@SupportFragment.isActivity -> {
                isStarted = false
                onInvisible()
            }

        }
    }

    fun setHidden(hidden: Boolean) {
        this.isHidden = hidden
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate, so reading the lateinit handler earlier throws; registering it
        // makes ON_RESUME and ON_PAUSE reach these overrides.
        handler = object : LifecycleHandler() {
            override fun onResume() {
                super.onResume()
                // isActivity is set before isHidden is cleared, so the dispatch caused by this
                // assignment still sees the old hidden value.
                isActivity = true
                setHidden(false)
            }

            override fun onPause() {
                super.onPause()
                isActivity = false
            }
        }

        lifecycle.addObserver(handler)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isUserVisible = isVisibleToUser
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Maps the hide/show state onto the same flag as the pager hint, inverted.
        isUserVisible = !hidden
    }

    open class LifecycleHandler : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        open fun onResume() {

        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        open fun onPause() {
        }

    }

    class UserVisibleProperty(private val initialValue: Boolean,private val fragment: SupportFragment) :
        ObservableProperty<Boolean>(initialValue) {
        /**
         * The initial value is false, so the first assignment of true counts as a change and
         * dispatches.
         */
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (oldValue != newValue) {
                fragment.dispatchVisibility()
            }
        }

    }

    class ActiveProperty(private val initialValue: Boolean, private val fragment: SupportFragment):ObservableProperty<Boolean>(initialValue){
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (oldValue != newValue) {
                fragment.dispatchVisibility()
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
