/*
 * Typed accessors for the video editor screen's views, as extension properties on any Activity.
 * Each getter calls findViewById on every access and caches nothing. The generic call is cast to
 * the declared type, so the current layout must hold each id with that view type.
 */
@file:JvmName("ActivityVideoEditorSynthetic")
package kotlinx.android.synthetic.main.activity_video_editor

import android.app.Activity
import android.view.SurfaceView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import im.weshine.gif.ui.custom.InputRootRelativeLayout
import im.weshine.gif.ui.custom.RoundFrameLayout
import im.weshine.gif.R

// The views of layout activity_video_editor, looked up by id (the Android Extensions plugin's form).
val Activity.vLoading: View get() = findViewById(R.id.vLoading)
val Activity.vRecordBgm: View get() = findViewById(R.id.vRecordBgm)
val Activity.btnSave: TextView get() = findViewById(R.id.btnSave)
/**
 * The ids resolve against whatever layout the receiving Activity has set, so on another screen
 * they find that screen's view with the same id, if it has one.
 */
val Activity.svPlayView: SurfaceView get() = findViewById(R.id.svPlayView)
val Activity.vBack: View get() = findViewById(R.id.vBack)
val Activity.vRoundView: RoundFrameLayout get() = findViewById(R.id.vRoundView)
val Activity.vEditRoot: InputRootRelativeLayout get() = findViewById(R.id.vEditRoot)
val Activity.vEditPanel: View get() = findViewById(R.id.vEditPanel)
val Activity.vPopMask: View get() = findViewById(R.id.vPopMask)
/**
 * The recorder's package also declares ivGif, vBack, vPopMask and flSurfaceContainerView; the
 * import decides which declaration a caller gets, though both look up the same R.id.
 */
val Activity.ivGif: SimpleDraweeView get() = findViewById(R.id.ivGif)
val Activity.etDesc: EditText get() = findViewById(R.id.etDesc)
val Activity.cbSaveToAlbum: CheckBox get() = findViewById(R.id.cbSaveToAlbum)
val Activity.cbPrivate: CheckBox get() = findViewById(R.id.cbPrivate)
val Activity.flSurfaceContainerView: RelativeLayout get() = findViewById(R.id.flSurfaceContainerView)
