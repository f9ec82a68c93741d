/*
 * Typed lookups for the video recorder screen's views, as extension properties on Activity. Each
 * getter runs findViewById anew and casts the result to the declared type, custom views included.
 * A layout whose view under one of these ids has another type fails with ClassCastException when
 * the property is read. Calling a getter repeatedly in a loop repeats the tree search, so a caller
 * that needs a view often can keep it in a local.
 */
@file:JvmName("ActivityVideoRecorderSynthetic")
package kotlinx.android.synthetic.main.activity_video_recorder

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import im.weshine.gif.ui.custom.view.MultiStepProgressBar
import im.weshine.gif.ui.custom.view.VideoControlView
import im.weshine.gif.ui.custom.view.WheelView
import net.lucode.hackware.magicindicator.MagicIndicator
import im.weshine.gif.R

// The views of layout activity_video_recorder, looked up by id (the Android Extensions plugin's form).
val Activity.vMask: View get() = findViewById(R.id.vMask)
/**
 * This lookup is useful only before the stub is inflated: inflating removes the ViewStub from its
 * parent, so later reads of this property find nothing there.
 */
val Activity.stubFilterGuide: ViewStub get() = findViewById(R.id.stubFilterGuide)
val Activity.ivGif: SimpleDraweeView get() = findViewById(R.id.ivGif)
val Activity.flSurfaceContainerView: RelativeLayout get() = findViewById(R.id.flSurfaceContainerView)
val Activity.vGifContainer: View get() = findViewById(R.id.vGifContainer)
val Activity.flControlLayout: FrameLayout get() = findViewById(R.id.flControlLayout)
val Activity.vBack: View get() = findViewById(R.id.vBack)
val Activity.vSwitchCamera: View get() = findViewById(R.id.vSwitchCamera)
/**
 * MultiStepProgressBar, WheelView, VideoControlView and MagicIndicator are cast just like the
 * platform types, so the layout must declare these exact classes or their subclasses.
 */
val Activity.mRecordProgress: MultiStepProgressBar get() = findViewById(R.id.mRecordProgress)
val Activity.vPaster: View get() = findViewById(R.id.vPaster)
val Activity.vMusic: View get() = findViewById(R.id.vMusic)
val Activity.vPopMask: View get() = findViewById(R.id.vPopMask)
val Activity.vBeauty: View get() = findViewById(R.id.vBeauty)
val Activity.vBeautyContainer: ViewGroup get() = findViewById(R.id.vBeautyContainer)
/**
 * vSpeed is typed TextView, while most of its neighbours are plain View, so the layout must keep a
 * TextView or a subclass under this id.
 */
val Activity.vSpeed: TextView get() = findViewById(R.id.vSpeed)
val Activity.vSpeedContainer: ViewGroup get() = findViewById(R.id.vSpeedContainer)
val Activity.vCloseBeauty: View get() = findViewById(R.id.vCloseBeauty)
val Activity.vCloseSpeed: View get() = findViewById(R.id.vCloseSpeed)
val Activity.sbBeauty: SeekBar get() = findViewById(R.id.sbBeauty)
val Activity.vRecordMode: WheelView get() = findViewById(R.id.vRecordMode)
val Activity.vControl: VideoControlView get() = findViewById(R.id.vControl)
val Activity.vNext: View get() = findViewById(R.id.vNext)
val Activity.vDeletePart: View get() = findViewById(R.id.vDeletePart)
val Activity.vIndicator: MagicIndicator get() = findViewById(R.id.vIndicator)
val Activity.tvFilterName: TextView get() = findViewById(R.id.tvFilterName)
val Activity.tvFilterIndex: TextView get() = findViewById(R.id.tvFilterIndex)
val Activity.vFilter: View get() = findViewById(R.id.vFilter)
val Activity.vOptions: View get() = findViewById(R.id.vOptions)
/**
 * Unlike every other property here, this one is nullable, so callers must handle the case where no
 * view with this id is in the tree.
 */
val Activity.vFilterGuide: View? get() = findViewById(R.id.vFilterGuide)
