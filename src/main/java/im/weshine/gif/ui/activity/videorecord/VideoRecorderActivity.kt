/*
 * Runs a camera recording screen on the recorder SDK: it loads a template or lets the user pick
 * one, opens the camera once permissions are granted, records clips with beauty, filter, paster,
 * speed and music settings, and hands the clips to VideoEditorActivity. The template observer in
 * observeViewModels starts the camera, so openCamera runs only after a template loads or after the
 * permission-settings round trip returns. Every assignment to mRecordState reruns updateControls,
 * and RecorderCallback posts clip completion, progress and errors back to the UI thread. Filter
 * folders are unpacked from assets on an IO thread into filterPaths, and flings on the preview
 * cycle through them.
 */
package im.weshine.gif.ui.activity.videorecord

import android.Manifest
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.SeekBar
import com.aliyun.recorder.AliyunRecorderCreator
import com.aliyun.recorder.supply.AliyunIClipManager
import com.aliyun.recorder.supply.AliyunIRecorder
import com.aliyun.recorder.supply.RecordCallback
import com.aliyun.struct.common.AliyunVideoParam
import com.aliyun.struct.common.ScaleMode
import com.aliyun.struct.common.VideoQuality
import com.aliyun.struct.effect.EffectFilter
import com.aliyun.struct.effect.EffectPaster
import com.aliyun.struct.recorder.CameraType
import com.aliyun.struct.recorder.MediaInfo
import com.qu.preview.callback.OnFrameCallBack
import com.tbruyelle.rxpermissions2.RxPermissions
import im.weshine.gif.OrientationDetector
import im.weshine.gif.R
import im.weshine.gif.bean.Music
import im.weshine.gif.bean.Paster
import im.weshine.gif.bean.Post
import im.weshine.gif.bean.Resource
import im.weshine.gif.bean.Template
import im.weshine.gif.network.ReportParams
import im.weshine.gif.network.ReportService
import im.weshine.gif.prefs.GuidePrefs
import im.weshine.gif.ui.activity.videoedit.VideoEditorActivity
import im.weshine.gif.ui.custom.view.VideoControlView
import im.weshine.gif.ui.custom.view.WheelView
import im.weshine.gif.utils.FileUtils
import im.weshine.gif.utils.AppLogger
import im.weshine.gif.utils.MTAReportUtil
import im.weshine.gif.utils.StorageUtils
import im.weshine.gif.utils.ToastUtils
import im.weshine.gif.utils.ZipUtils
import im.weshine.gif.utils.ext.getColorRes
import im.weshine.gif.utils.ext.getDimen
import im.weshine.gif.utils.ext.loadImage
import im.weshine.gif.utils.ext.observeValue
import im.weshine.gif.utils.ext.observeNullable
import im.weshine.gif.utils.ext.observeSuccess
import im.weshine.gif.utils.ext.onClick
import im.weshine.gif.utils.ext.setVisible
import im.weshine.gif.utils.ext.subscribeAndForget
import im.weshine.gif.utils.ext.toast
import im.weshine.gif.utils.ext.toastRes
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_video_recorder.*
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import okio.Okio
import java.io.File
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates

/**
 * Handles pinch zoom itself and routes every touch on the preview surface through onTouch. onTouch
 * sends multi-pointer events to the scale detector and single-pointer events to the gesture
 * detector.
 */
class VideoRecorderActivity :
        AppCompatActivity(),
        ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener {

    /**
     * Built in restoreState from gop, bitrate, frame rate and quality; finishRecording fills in
     * scale mode and output size before passing it to the editor.
     */
    private var videoParam: AliyunVideoParam? = null
    private var surfaceView: GLSurfaceView? = null
    private var gestureDetector: GestureDetector? = null
    private lateinit var orientationDetector: OrientationDetector
    private var scaleDetector: ScaleGestureDetector? = null
    /**
     * Shared by the beauty seek bar, openCamera and the start-shoot report; it is saved and
     * restored when the activity is recreated.
     */
    private var beautyLevel: Int = 80
    /**
     * Kept within 0..1 by onScale before each setZoom call.
     */
    private var zoom: Float = 0f
    /**
     * Last scale factor seen from the detector, so that onScale adds only the change since the
     * previous event.
     */
    private var lastScaleFactor: Float = 0f

    /**
     * Starts mid-range and is clamped to 0..1 by onScroll; openCamera also applies it when the
     * recorder is first set up.
     */
    private var exposureRatio: Float = 0.5f
    /**
     * Set by the frame callback's openFailed and cleared on every delivered frame; while it is
     * true, handleRecordClick only shows a toast.
     */
    private var cameraOpenFailed: Boolean = false

    private var template: Template? = null
    private var postId: String? = null
    private var templateId: String? = null
    /**
     * Minimum horizontal fling speed, in pixels per second, that onFling needs before it switches
     * the filter.
     */
    val swipeVelocityThreshold: Int = 2000
    /**
     * Index into filterPaths of the current filter; onFling wraps it at both ends of the list.
     */
    var filterIndex: Int = 0
    private var filterAnimator: ObjectAnimator? = null
    /**
     * Read once in onCreate from GuidePrefs and cleared when the mask is tapped to dismiss the
     * guide.
     */
    private var showFilterGuide: Boolean = false


    /**
     * Set when the editor returns without a result, so the next start-shoot report sends reshoot
     * instead of new.
     */
    private var isReshoot: Boolean = false
    /**
     * True when no template id came with the launch intent; back press then returns to the
     * template selector instead of finishing.
     */
    private var isFreeRecord: Boolean = false

    private var music: Music? = null

    /**
     * Paster currently attached to the recorder, kept so that applyPaster can compare paths and
     * remove it before it adds another.
     */
    private var effectPaster: EffectPaster? = null
    private var activityId: String? = null
    private var paster: Paster? = null
    /**
     * Tag under which the paster list fragment is added, detached and reattached.
     */
    private var pasterFragmentTag = "pasterList"

    private val popUpAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.popwin_up) }
    private val popDownAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.popwin_down) }

    private lateinit var rxPermissions: RxPermissions

    /**
     * True for the fixed-length long-press mode and false for tap-to-toggle free mode;
     * getMaxDuration picks the limit from it.
     */
    private var isLongPressMode: Boolean = true

    private var recordRate: Float = 1f
    /**
     * Indexed in step with the speed titles in initViews, so title i sets recordRate to
     * speedOptions[i]. The default 1f sits at index 2.
     */
    val speedOptions = floatArrayOf(0.5f, 0.75f, 1.0f, 1.5f, 2.0f)

    /**
     * 分辨率 0 360
     * 1 480
     * 2 540
     * 3 720
     */
    private val resolutionIndex = 2


    /**
     * 宽高比 0 4:3
     * 1 1:1
     * 2 16:9
     */
    private val aspectRatioIndex = 2
    /**
     * Only passed to videoParam for the editor; the recorder itself is not given a frame rate
     * here.
     */
    private val frameRate = 25

    /**
     * 多少帧一个关键帧，frameRate:gop = 5 : 1
     */
    private val gop = 5

    /**
     * 视频码率
     */
    private var videoBitrate = 0
    /**
     * Given both to the recorder and to videoParam, so the editor gets the same quality the clips
     * were recorded with.
     */
    private val videoQuality = VideoQuality.HD
    /**
     * Limit in milliseconds for free mode. handleRecordClick also checks the recorded total
     * against it before it starts a clip.
     */
    private val maxRecordDuration = 15000

    /**
     * Maps resolutionIndex to the width and aspectRatioIndex to the height, using integer
     * arithmetic. With the current values 2 and 2: width 540, height 540 * 16 / 9 = 960, so the
     * size is 540x960. An index outside the listed cases leaves that dimension at 0.
     */
    private fun computeVideoSize(): IntArray {
        var width = 0
        var height = 0
        var first = 0
        when (resolutionIndex) {
            0 -> first = 360
            1 -> first = 480
            2 -> first = 540
            3 -> first = 720
            else -> {
            }
        }
        width = first
        when (aspectRatioIndex) {
            0 // 4:3
            -> {
                height = width * 4 / 3
            }
            1 // 1:1
            -> {
                height = width
            }
            2 // 16:9
            -> {
                height = width * 16 / 9
            }
            else -> {
            }
        }
        return intArrayOf(width, height)
    }

    /**
     * Absolute paths of the unpacked filter folders, sorted by name. The IO task in onCreate
     * replaces the list as a whole, and it is empty until then, which onFling treats as having no
     * filters.
     */
    var filterPaths: MutableList<String> = ArrayList()
        private set
    private var recorder: AliyunIRecorder? = null
    private var clipManager: AliyunIClipManager? = null
    /**
     * Every assignment, even one to the same value, calls updateControls, so changing the state is
     * how the control bar gets refreshed.
     */
    private var mRecordState: RecordState by Delegates.observable(RecordState.STOP) { _, _, _ ->
        updateControls()
    }
    private var maxParts = 3
    /**
     * Each assignment resets the progress bar to the clip manager's total recorded duration; it is
     * set after a clip completes or a part is deleted.
     */
    private var mVideoPartSize: Int by Delegates.observable(0) { _, _, _ ->
        mRecordProgress?.setProgress(clipManager?.duration ?: 0)
    }
    /**
     * True only between onResume and onPause; the next button also consumes it.
     */
    private var pageActive = AtomicBoolean(false)
    /**
     * Flipped by switchCamera, forced to BACK in openCamera when the device reports a single
     * camera, and used for rotation and reporting.
     */
    private var cameraType: CameraType = CameraType.FRONT
    lateinit var viewModel: VideoRecorderViewModel
    lateinit var musicViewModel: MusicListViewModel
    lateinit var pasterViewModel: PasterListViewModel

    /**
     * Order matters here: state and intent extras are read before the views are set up, and the
     * observers are attached before the template is selected or loaded, so the template observer
     * sees the result.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_video_recorder)

        rxPermissions = RxPermissions(this)

        viewModel = ViewModelProviders.of(this).get(VideoRecorderViewModel::class.java)
        musicViewModel = ViewModelProviders.of(this).get(MusicListViewModel::class.java)
        pasterViewModel = ViewModelProviders.of(this).get(PasterListViewModel::class.java)

        orientationDetector = OrientationDetector(applicationContext)
        showFilterGuide = GuidePrefs.shouldShowFilterGuide()
        restoreState(bundle)
        initViews()
        observeViewModels()
        adjustPreviewLayout()


        // A blank or missing template id means free recording.
        if (templateId.isNullOrBlank()) {
            this.isFreeRecord = true
        }

        // With an id, a template restored from saved state is reselected directly along with its
        // music; otherwise the template is fetched by id. Without an id, the selector is shown
        // unless a template was restored, and in that case the template's own id is adopted.
        if (templateId != null) {
            if (template != null) {
                viewModel.selectTemplate(template!!)
                template?.music?.let { musicViewModel.selectMusic(it, false) }
            } else {
                viewModel.loadTemplateById(templateId!!)
            }
        } else {
            if (template == null) {
                showTemplateSelector()
            } else {
                templateId = template!!.id
                viewModel.selectTemplate(template!!)
            }
        }

        // Runs on an IO thread. It copies filter.zip from the assets into the filter dir, unzips
        // it there, deletes the zip and collects the entries of the unpacked filter folder.
        Observable.create<String> {
            val source = Okio.buffer(Okio.source(assets.open("filter.zip")))

            val filterDir = StorageUtils.getFilterDir()
            FileUtils.prepareDir(filterDir.absolutePath)

            val localFile = StorageUtils.getFilterDir()
            val filterFilePath = File(localFile, "filter.zip")

            val sink = Okio.buffer(Okio.sink(filterFilePath))
            sink.writeAll(source)

            source.close()
            sink.close()
            ZipUtils.unzip(filterFilePath, localFile.absolutePath)
            filterFilePath.delete()

            val paths = ArrayList<String>()
            paths.addAll(File(localFile, "filter").listFiles().map { it.absolutePath })
            paths.sortWith(NullSafeStringComparator())
            // Handed over whole, so a fling never reads a list being filled or sorted.
            filterPaths = paths
        }.subscribeOn(Schedulers.io()).subscribeAndForget()
    }

    private fun observeViewModels() {
        // Tapping the mask hides the filter guide, stores that the guide has been shown, and stops
        // the mask from catching taps.
        vMask.onClick {
            val filterGuide = vFilterGuide
            if (showFilterGuide && filterGuide != null) {
                filterGuide.setVisible(false)
                showFilterGuide = false
                GuidePrefs.setShowFilterGuide(showFilterGuide)
                vMask.isClickable = false
            }
        }
        vMask.isClickable = false

        // The guide stub is inflated only while the preference says to show it; the mask then
        // stays clickable until it is tapped.
        if (showFilterGuide) {
            vMask.isClickable = true
            stubFilterGuide.inflate()
        }

        // A successfully loaded paster becomes the current one and is attached to the recorder
        // right away if the recorder exists.
        pasterViewModel.pasterResource.observeSuccess(this) {
            viewModel.currentPaster = it
            applyPaster(it)
        }

        musicViewModel.pickedMusic.observeValue(this) {
            music = it
        }

        // Any change on listShowing, null included, removes the music fragment.
        musicViewModel.listShowing.observeNullable(this) {
            hideMusicFragment()
        }


        // ERROR closes the screen. SUCCESS copies the template's music and paster into the
        // pickers, shows its GIF, recomputes the max duration from the template, and then asks for
        // permissions. Loading and other states are ignored.
        viewModel.templateLiveData.observe(this, Observer<Resource<Template>> { t ->
            if (t != null) {
                when (t.status) {
                    Resource.State.ERROR -> {
                        ToastUtils.show(R.string.template_download_error)
                        this@VideoRecorderActivity.finish()
                    }
                    Resource.State.SUCCESS -> {
                        template = t.data
                        music = template?.music
                        paster = template?.paster
                        music?.let { musicViewModel.selectMusic(it, false) }
                        pasterViewModel.currentPaster = paster
                        paster?.let { pasterViewModel.selectPaster(it) }
                        viewModel.currentPaster = template?.paster

                        ivGif.loadImage(template?.url)//背景显示gif图

                        updateMaxDuration()
                        // buffer(5) gathers the results of the five requested permissions into one
                        // list, so the decision is made once with all of them.
                        rxPermissions.requestEach(Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION).buffer(5).subscribe { permissions ->
                            // 忽略定位权限的授权结果
                            val res = permissions.filter {
                                !it.name.equals("android.permission.ACCESS_COARSE_LOCATION", true) && !it.name.equals("android.permission.ACCESS_FINE_LOCATION", true)
                            }
                            // If every non-location permission is granted, the camera opens.
                            // Otherwise, any refused permission that has no rationale to show
                            // (refused with do-not-ask-again) leads to the settings dialog; plain
                            // refusals show a toast and finish.
                            val notGrantedPermissions = res.filter { perm -> !perm.granted }
                            if (notGrantedPermissions.isEmpty()) {
                                openCamera()
                            }
                            else {
                                val perm = notGrantedPermissions.filter { perm -> !perm.shouldShowRequestPermissionRationale }
                                if (perm.size > 0) showPermissionSettingsDialog() else showPermissionDenied()
                            }
                        }
                    }
                    else -> {

                    }
                }
            }
        })

    }

    /**
     * Removes the music fragment, so each opening of the music list adds a fresh instance.
     */
    private fun hideMusicFragment() {
        supportFragmentManager.findFragmentByTag("music")?.let {
            vPopMask.setVisible(false)
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }

    /**
     * Detaches rather than removes, so the vPaster click can reattach the same instance with its
     * state.
     */
    private fun hidePasterFragment() {
        supportFragmentManager.findFragmentByTag(pasterFragmentTag)?.let {
            vPopMask.setVisible(false)
            supportFragmentManager.beginTransaction().detach(it).commitAllowingStateLoss()
        }
    }

    /**
     * Does nothing until the recorder exists, or when the new paster's local path equals the
     * attached one, unless force is set after a preview restart. Otherwise it removes the old
     * paster and adds the new one if the new one is not empty. The face tracking count is at least
     * 1, so a paster with faces_num 0 still tracks one face.
     */
    private fun applyPaster(paster: Paster?, force: Boolean = false) {
        val oldPaster = effectPaster?.path ?: ""
        val pasterSource = paster?.localPath
        if ((oldPaster != pasterSource || force) && recorder != null) {
            if (effectPaster != null) {
                recorder?.removePaster(effectPaster)
                effectPaster = null
            }
            if (paster != null && !paster.isEmpty) {
                effectPaster = EffectPaster(paster.localPath)
                recorder?.setFaceTrackInternalMaxFaceCount(Math.max(paster.faces_num, 1))
                recorder?.addPaster(effectPaster)
            }
        }
    }

    //保证预览尺寸
    private fun adjustPreviewLayout() {
        // Sizes the preview container to 9:16 of the screen width, capped at the screen height.
        // Example: a width of 1080 gives 1920; on a screen 1800 pixels tall the height becomes
        // 1800.
        val w = resources.displayMetrics.widthPixels

        val h = resources.displayMetrics.heightPixels
        var params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(w, w * 16 / 9)
        if (params.height > h) {
            params.height = h
        }
        flSurfaceContainerView.layoutParams = params
    }

    private fun initViews() {
        vGifContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        flControlLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null)


        vBack.setOnClickListener { onBackPressed() }
        //切换摄像头
        vSwitchCamera.setOnClickListener({ _ ->
            switchCamera()
        })
        // The progress bar's max follows the same rule as the clip manager's; updateMaxDuration
        // sets both again later.
        mRecordProgress.setMax(getMaxDuration())
        mRecordProgress.setProgress(0)
        setLongPressMode(isLongPressMode)


        // Reattaches the detached paster list if it exists, otherwise adds a new one, and then
        // shows the pop mask.
        vPaster.onClick {
            supportFragmentManager.findFragmentByTag(pasterFragmentTag)?.let {
                supportFragmentManager.beginTransaction().attach(it).commitAllowingStateLoss()
            } ?: supportFragmentManager.beginTransaction().add(R.id.vFragmentContainer, PasterListFragment.newInstance(), pasterFragmentTag).commitAllowingStateLoss()
            setBeautyOrSpeedPanel(true)
        }

        vMusic.onClick {
            vPopMask.setVisible(true)
            supportFragmentManager.beginTransaction().add(R.id.vFragmentContainer, MusicListFragment.newInstance(), "music").commit()
        }

        vPopMask.onClick {
            setBeautyOrSpeedPanel(false)
        }

        vBeauty.setOnClickListener({
            vBeautyContainer.setVisible(true)
            setBeautyOrSpeedPanel(true)
        })

        vSpeed.setOnClickListener({
            vSpeedContainer.setVisible(true)
            setBeautyOrSpeedPanel(true)
        })

        vCloseBeauty.setOnClickListener { setBeautyOrSpeedPanel(false) }
        vCloseSpeed.setOnClickListener { setBeautyOrSpeedPanel(false) }
        sbBeauty.setProgress(beautyLevel)
        sbBeauty.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                beautyLevel = progress
                recorder?.setBeautyLevel(beautyLevel)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // Position 0 selects tap mode and position 1 selects long-press mode, which matches the
        // default selection of 1 and isLongPressMode's initial true.
        vRecordMode.setItems(listOf("单击拍摄", "长按拍摄"))

        vRecordMode.selectIndex(1)
        vRecordMode.setOnWheelItemSelectedListener(object : WheelView.OnWheelItemSelectedListener {
            override fun onWheelItemChanged(wheelView: WheelView?, i: Int) {

            }

            override fun onWheelItemSelected(wheelView: WheelView?, position: Int) {
                when (position) {
                    0 -> {
                        setLongPressMode(false)
                    }
                    1 -> {
                        setLongPressMode(true)
                    }
                }
            }
        })

        vNext.onClick {
            // getAndSet(false) lets the tap through only while pageActive is true, which onResume
            // sets and onPause clears. It clears the flag, so a second tap is dropped.
            if (pageActive.getAndSet(false)) {
                finishRecording()
            }
        }
        // Only offered when at least one part exists. After the last part is deleted, progress is
        // reset through mVideoPartSize. Next and delete stay visible only if parts remain, and
        // music can be changed again once no parts remain.
        vDeletePart.onClick {
            val partCount = recorder?.clipManager?.partCount ?:0
            if (partCount > 0) {
                androidx.appcompat.app.AlertDialog.Builder(this)
                        .setMessage("确认删除前一段视频？")
                        .setNegativeButton("取消") { _, _ -> }
                        .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                recorder?.clipManager?.deletePart()
                                mVideoPartSize = clipManager?.partCount ?:0
                                val hasParts = (recorder?.clipManager?.partCount ?:0) > 0
                                vNext.setVisible(hasParts)
                                vDeletePart.setVisible(hasParts)
                                vMusic.isEnabled = !hasParts
                            }
                        }).create().show()
            }
        }

        vControl.onClick {
            handleRecordClick()
        }

        vControl.setOnLongPressListener(object : VideoControlView.LongPressListener {
            override fun onPressStateChanged(released: Boolean) {
                // A press-down (released == false) always goes through and passes needToast =
                // true; a release stops only while the state is RECORDING.
                if (mRecordState == VideoRecorderActivity.RecordState.RECORDING || !released) {
                    // On release while recording, needToast is false and the call stops the
                    // recording.
                    handleRecordClick(!released)
                }
            }

        })

        // Touches reach these detectors only through onTouch on the surface view.
        scaleDetector = ScaleGestureDetector(this, this)
        gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // A tap first closes an open beauty or speed panel; only when neither is open does it
            // focus, passing coordinates as fractions of the surface. Tapping (270, 480) on a
            // 540x960 surface focuses at (0.5, 0.5).
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val x = e.x
                val y = e.y
                if (vBeautyContainer.visibility == View.VISIBLE) {
                    vBeautyContainer.visibility = View.GONE
                } else if (vSpeedContainer.visibility == View.VISIBLE) {
                    vSpeedContainer.visibility = View.GONE
                } else if (recorder != null && surfaceView != null) {
                    recorder?.setFocus(x / surfaceView!!.width, y / surfaceView!!.height)
                }
                return false
            }

            // A positive velocityX (swipe right) goes to the previous filter and a negative one to
            // the next, wrapping at both ends. From index 0 a right swipe lands on the last
            // filter, and from the last a left swipe returns to 0. Slower swipes and an empty list
            // return false.
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                var handled = false
                if (filterPaths.size != 0 && Math.abs(velocityX) > swipeVelocityThreshold) {
                    filterIndex = if (velocityX > 0) filterIndex - 1 else filterIndex + 1

                    if (filterIndex > filterPaths.size - 1) {
                        filterIndex = 0
                    } else if (filterIndex < 0) {
                        filterIndex = filterPaths.size - 1
                    }

                    val filter = EffectFilter(filterPaths[filterIndex])
                    showFilterName(filter.name, filterIndex, filterPaths.size)
                    recorder?.applyFilter(filter)
                    handled = true
                }
                return handled
            }

            // Only mostly vertical drags adjust exposure: a step with more than 20 pixels of
            // horizontal movement is ignored. distanceY is positive when the finger moves up, so
            // dragging up raises the ratio; on a 1920-pixel surface a 96-pixel step adds 0.05. The
            // result is clamped to 0..1.
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                if (Math.abs(distanceX) > 20) return false
                if (surfaceView == null || recorder == null) return false
                exposureRatio += distanceY / surfaceView!!.height
                if (exposureRatio > 1) {
                    exposureRatio = 1.0f
                }
                if (exposureRatio < 0) {
                    exposureRatio = 0f
                }
                recorder!!.setExposureCompensationRatio(exposureRatio)
                return false
            }
        })

        val titles = listOf("慢速", "缓速", "正常", "加速", "快速")
        val magicIndicator = FragmentContainerHelper()
        val commonNavigator = CommonNavigator(this)
        commonNavigator.setAdjustMode(true)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView(context)
                simplePagerTitleView.setNormalColor(Color.WHITE)
                simplePagerTitleView.setSelectedColor(getColorRes(R.color.yellow_FFDA44))
                simplePagerTitleView.text = titles[index]
                // A title tap moves the indicator, sets recordRate from speedOptions at the same
                // index, and shows the title on the speed button. The new rate is applied at the
                // next startRecording.
                simplePagerTitleView.setOnClickListener {
                    magicIndicator.handlePageSelected(index, true)
                    recordRate = speedOptions[index]
                    vSpeed.text = titles[index]
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.roundRadius = getDimen(R.dimen.dp_100)
                indicator.setColors(getColorRes(R.color.yellow_FFDA44), getColorRes(R.color.yellow_FFDA44))
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                indicator.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                return indicator
            }
        }


        vIndicator.setNavigator(commonNavigator)
        magicIndicator.attachMagicIndicator(vIndicator)
        // Selects the title that matches the restored recordRate; a rate not in speedOptions gives
        // index -1.
        magicIndicator.handlePageSelected(speedOptions.toList().indexOf(recordRate))
    }

    /**
     * needToast is false only when a long press is released. When idle, a new clip starts if the
     * recorded total is under 15 seconds, whatever the mode; otherwise a toast may show. When
     * recording, the call stops the recording.
     */
    private fun handleRecordClick(needToast: Boolean = true) {
        if (cameraOpenFailed) {
            toastRes(R.string.aliyun_camera_permission_tip)
        } else {
            Log.e("TAG", "mRecordState " + mRecordState + " isAutoStopMode:" + isLongPressMode)
            if (mRecordState != RecordState.RECORDING) {
                if (((clipManager?.duration ?: 0) < maxRecordDuration)) {
                    startRecording()
                } else if (needToast) {
                    toast("视频时长不超过15秒")
                }
            } else {
                stopRecording()
            }
        }
    }

    /**
     * Showing only reveals and animates the mask. Hiding waits for the slide-down animation to
     * end, then removes the music list, detaches the paster list, and hides both panels and the
     * mask. The animation listener is replaced on each hide.
     */
    private fun setBeautyOrSpeedPanel(show: Boolean) {
        if (show) {
            vPopMask.setVisible(true)
            vPopMask.startAnimation(popUpAnim)
        } else {
            popDownAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    hideMusicFragment()
                    hidePasterFragment()

                    vSpeedContainer.setVisible(false)
                    vBeautyContainer.setVisible(false)
                    vPopMask.setVisible(false)

                }
            })
            vPopMask.startAnimation(popDownAnim)
        }
    }

    /**
     * Cancels a running fade so that quick flings restart it. The index is shown one-based, so
     * index 0 of 12 shows 1/12. The label fades in over the first 70% of 800 ms (560 ms) and fades
     * out over the last 240 ms.
     */
    private fun showFilterName(name: String?, index: Int, total: Int) {
        if (name != null) {
            if (filterAnimator != null) {
                filterAnimator!!.cancel()
            }
            tvFilterName.setText(name)
            tvFilterIndex.setText((index + 1).toString() + "/" + total)
            val holder = PropertyValuesHolder.ofKeyframe("alpha",
                    Keyframe.ofFloat(0f, 0f),
                    Keyframe.ofFloat(0.7f, 1f),
                    Keyframe.ofFloat(1f, 0f))
            filterAnimator = ObjectAnimator.ofPropertyValuesHolder(vFilter, holder)
            filterAnimator?.run {
                duration = 800
                start()
            }
        }
    }


    /**
     * The recorder's switchCamera returns the new camera id, or -1 when there is no recorder,
     * which leaves cameraType unchanged. Rotation and face tracking are set again for the new
     * camera.
     */
    private fun switchCamera() {
        val cameraId = recorder?.switchCamera() ?: -1
        if (cameraId == CameraType.BACK.type) {
            cameraType = CameraType.BACK
        } else if (cameraId == CameraType.FRONT.type) {
            cameraType = CameraType.FRONT
        }
        recorder?.run {
            setRotation(cameraRotation)
            setFaceTrackInternalModelPath(StorageUtils.getModelDir().absolutePath)
            needFaceTrackInternal(true)
            setFaceTrackInternalMaxFaceCount(Math.max(viewModel.currentPaster?.faces_num ?:1, 1))
        }
    }


    /**
     * Creates the preview surface and the recorder only once; later calls, such as after returning
     * from settings, just reapply the paster and restart the preview.
     */
    fun openCamera() {
        if (surfaceView == null) {
            surfaceView = GLSurfaceView(this)
            val surfaceViewLP = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT)
            flSurfaceContainerView.addView(surfaceView, surfaceViewLP)
            surfaceView?.setOnTouchListener(this)
        }
        if (recorder == null) {
            recorder = AliyunRecorderCreator.getRecorderInstance(this)
            // Switching cameras is disabled when no recorder could be created or only one camera
            // exists.
            if (recorder == null || recorder!!.cameraCount <= 1) {
                vSwitchCamera.isEnabled = false
            }
            recorder?.setDisplayView(surfaceView)
            recorder?.setOnFrameCallback(object : OnFrameCallBack {
                override fun onFrameBack(bytes: ByteArray, width: Int, height: Int, camera: Camera.CameraInfo) {
                    // Any delivered frame means the camera is working.
                    cameraOpenFailed = false
                }

                override fun onChoosePreviewSize(supportedPreviewSizes: List<Camera.Size>, preSize: Camera.Size?): Camera.Size? {
                    return null
                }

                // A camera failure closes the screen with RESULT_CANCELED.
                override fun openFailed() {
                    cameraOpenFailed = true
                    ToastUtils.show(R.string.videoRecordOpenCameraFailed)
                    this@VideoRecorderActivity.setResult(Activity.RESULT_CANCELED)
                    this@VideoRecorderActivity.finish()
                }

            })
            clipManager = recorder?.clipManager
            // The clip manager enforces the same max as the progress bar; updateMaxDuration
            // updates both when the mode or the template changes.
            clipManager?.setMaxDuration(getMaxDuration())
            val videoSize = computeVideoSize()
            val mediaInfo = MediaInfo()
            mediaInfo.setVideoWidth(videoSize[0])
            mediaInfo.setVideoHeight(videoSize[1])
            mediaInfo.setHWAutoSize(true)
            recorder?.let { recorder ->
                // 设置录制分辨率
                recorder.setMediaInfo(mediaInfo)
                recorder.setRotation(cameraRotation)
                recorder.setFaceTrackInternalModelPath(StorageUtils.getModelDir().absolutePath)
                recorder.needFaceTrackInternal(true)
                recorder.setFaceTrackInternalMaxFaceCount(1)
                // A single-camera device is assumed to have only the back camera.
                cameraType = if (recorder.cameraCount == 1) CameraType.BACK else cameraType
                // 设置摄像头
                recorder.setCamera(cameraType)
                // 设置GOP，每多少帧一个关键帧
                recorder.setGop(gop)
                // 设置视频码率
                recorder.setVideoBitrate(videoBitrate)
                // 设置视频质量
                recorder.setVideoQuality(videoQuality)
                // 设置录制回调
                recorder.setRecordCallback(RecorderCallback(recorder, this, mediaInfo))
                // Beauty is on from the start at beautyLevel, and exposure starts at
                // exposureRatio.
                recorder.setBeautyStatus(true)
                recorder.setBeautyLevel(beautyLevel)
                recorder.setExposureCompensationRatio(exposureRatio)
                recorder.setFocusMode(0)
            }
        }
        // Runs on every call, so a paster picked before the camera opened gets attached.
        applyPaster(viewModel.currentPaster)
        recorder?.startPreview()
    }

    /**
     * Used when permissions were refused without do-not-ask-again; the screen closes.
     */
    fun showPermissionDenied() {
        ToastUtils.show("权限被拒绝")
        finish()
    }

    /**
     * Cancel closes the screen with RESULT_CANCELED. The other button opens the app settings, and
     * the screen stays open behind them.
     */
    fun showPermissionSettingsDialog() {
        AlertDialog.Builder(this)
                .setMessage("无法使用拍摄和保存功能\n请在设备的[设置]-->[隐私]-->[相机]和[相册]中开启图趣的相机和相册权限")
                .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }).setPositiveButton("去打开", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                openAppSettings()
            }
        }).show()
    }

    private fun openAppSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    /**
     * Restarts the preview after onPause stopped it and forces the paster to be reattached. A
     * RECORDING or PREPARE state is reset to STOP, since onPause cancelled any clip in progress.
     */
    override fun onResume() {
        super.onResume()
        MTAReportUtil.beginPage(this, "拍摄页面")
        pageActive.set(true)

        if (recorder != null) {
            surfaceView?.visibility = View.VISIBLE
            applyPaster(viewModel.currentPaster, true)
            recorder?.startPreview()
        }

        if (mRecordState == RecordState.RECORDING || mRecordState == RecordState.PREPARE) {
            mRecordState = RecordState.STOP
        }

        if (orientationDetector.canDetectOrientation()) {
            orientationDetector.enable()
        }
    }

    /**
     * Clears pageActive so the next button ignores taps, cancels a clip in progress, and stops the
     * preview.
     */
    override fun onPause() {
        super.onPause()

        MTAReportUtil.endPage(this, "拍摄页面")
        pageActive.set(false)
        if (recorder != null) {
            if (mRecordState == RecordState.RECORDING) {
                recorder?.cancelRecording()
            }
            recorder?.stopPreview()
            surfaceView?.visibility = View.INVISIBLE
        }

    }

    override fun onStop() {
        super.onStop()
        orientationDetector.disable()
    }

    /**
     * Saved values come back only when the activity is recreated. Enum fields are rebuilt from the
     * ordinals written in onSaveInstanceState, and a missing int reads as 0. Intent extras and
     * videoParam are set on every create.
     */
    private fun restoreState(state: Bundle?) {
        state?.run {
            recordRate = this.getFloat("mRecordRate")
            isLongPressMode = this.getBoolean("recordMode")
            beautyLevel = this.getInt("beautyLevel")
            cameraType = CameraType.values()[this.getInt("cameraType")]
            mRecordState = RecordState.values()[this.getInt("recordStatus")]
            template = this.getParcelable(templateKey)
        }

        postId = intent.getStringExtra("postId")
        templateId = intent.getStringExtra(templateIdKey)
        activityId = intent.getStringExtra("activityId")
        videoParam = AliyunVideoParam.Builder()
                .gop(gop)
                .bitrate(videoBitrate)
                .frameRate(frameRate)
                .videoQuality(videoQuality)
                .build()
    }

    /**
     * Reuses a selector already held by the fragment manager, so the selector is not shown twice.
     */
    private fun showTemplateSelector() {
        var fragment = supportFragmentManager.findFragmentByTag(TemplateSelectorDialog.TAG) as? TemplateSelectorDialog
        if(fragment == null) {
            fragment = TemplateSelectorDialog.newInstance(refs)
        }
        if (fragment?.isAdded != true) {
            fragment?.show(supportFragmentManager, TemplateSelectorDialog.TAG)
        }
    }


    /**
     * An open template selector means no template has been chosen, so back closes the screen.
     * Otherwise back closes, in this order, the pop mask, the beauty panel or the speed panel;
     * during recording it does nothing.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag(TemplateSelectorDialog.TAG)
        if (fragment != null) {
            finish()
            return
        }
        if (vPopMask.visibility == View.VISIBLE) {
            vPopMask.setVisible(false)
        } else if (vBeautyContainer.visibility == View.VISIBLE) {
            vBeautyContainer.visibility = View.GONE
        } else if (vSpeedContainer.visibility == View.VISIBLE) {
            vSpeedContainer.visibility = View.GONE
        } else if (mRecordState == RecordState.RECORDING) {
        } else {
            // Discards all recorded parts and their marks, then refreshes the controls, because
            // the part count changed without a state change.
            reportCancelShoot()

            recorder?.clipManager?.deleteAllPart()
            mRecordProgress.clearMarks()
            updateControls()

            if(isFreeRecord) { //自由拍摄下的点击返回
                // In free mode the paster, template and background are cleared and the selector is
                // shown again, so recording restarts from template selection.
                applyPaster(null)
                viewModel.currentPaster = null
                recorder?.stopPreview()
                viewModel.selectedTemplateLiveData.value = Resource.success(null)
                ivGif.loadImage(null)
                showTemplateSelector()
            } else {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * Releases the recorder instance and the shared one held by the creator, and detaches the
     * orientation listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (recorder != null) {
            recorder?.destroy()
        }
        orientationDetector.setOnOrientationChangedListener(null)
        AliyunRecorderCreator.destroyRecorderInstance()
    }


    /**
     * Changing the mode changes the max duration, so the clip manager and the progress bar are
     * updated.
     */
    private fun setLongPressMode(isLongPress: Boolean) {
        isLongPressMode = isLongPress
        vControl.setIsLongPressMode(isLongPress)
        updateMaxDuration()
    }

    private fun updateMaxDuration() {
        val duration = getMaxDuration()
        AppLogger.log("duration is " + duration)
        clipManager?.setMaxDuration(duration)
        mRecordProgress?.setMax(duration)
    }

    /**
     * Long-press mode uses the template's duration in seconds times 1000, or 2000 ms when there is
     * no template; free mode always allows 15000 ms. A 3-second template gives 3000.
     */
    private fun getMaxDuration(): Int {
        val dur = (template?.duration ?:2)*1000
        return if (!isLongPressMode) maxRecordDuration else dur
    }

    /**
     * Rotation handed to the recorder: 270 for the front camera and 90 for the back.
     */
    private val cameraRotation: Int
        get() = if (cameraType == CameraType.FRONT) 270 else 90

    /**
     * Used after the editor returns without a result: recorded parts are kept, and the preview
     * restarts with the paster reattached.
     */
    private fun resetPreview() {
        mRecordState = RecordState.STOP
        surfaceView?.visibility = View.VISIBLE
        applyPaster(viewModel.currentPaster, true)
        recorder?.startPreview()
    }

    /**
     * Only STOP counts as stopped; PREPARE, RECORDING and PAUSE count as active. While active, the
     * mode picker, options, back and camera switch are hidden, and in long-press mode vControl is
     * disabled. Next and delete need a stopped state and at least one part, and music can be
     * chosen only before any part exists.
     */
    private fun updateControls() {
        val isStop = when (mRecordState) {
            VideoRecorderActivity.RecordState.PREPARE -> {
                false
            }
            VideoRecorderActivity.RecordState.RECORDING -> {
                vControl.isEnabled = !isLongPressMode
                false
            }
            VideoRecorderActivity.RecordState.STOP -> {
                vControl.isEnabled = true
                true
            }
            else -> false
        }
        val hasRecordedVideo = (clipManager?.partCount ?: 0) > 0
        vRecordMode.setAlpha(if (isStop) 1f else 0f)
        vNext.setVisible(isStop && hasRecordedVideo)
        vDeletePart.setVisible(hasRecordedVideo && isStop)
        if (isStop) vControl.stopPulse() else vControl.startPulse()
        vOptions.setVisible(isStop)
        vMusic.isEnabled = !hasRecordedVideo && isStop
        vBack.setVisible(isStop)
        vSwitchCamera.setVisible(isStop)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 274 is the request code passed to VideoEditorActivity.launch in finishRecording. A cancel from the
        // editor counts as a reshoot.
        if (requestCode == 273) {
            // An OK result retries opening the camera; any other result closes the screen.
            if (resultCode == Activity.RESULT_OK) {
                openCamera()
            } else {
                finish()
            }
        } else if (requestCode == 274) {
            if (resultCode == Activity.RESULT_OK) {
                // The editor's Post is passed back to this screen's caller under the key videInfo.
                val post = data?.getParcelableExtra<Post>(VideoEditorActivity.getVideoInfoKey())
                val result = Intent()
                result.putExtra("videInfo", post as Parcelable?)
                setResult(Activity.RESULT_OK, result)
                finish()
            } else {
                isReshoot = true
                resetPreview()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * finishRecordingForEdit yields the project whose path goes to the editor, along with every
     * clip path. videoParam gets letterbox scaling and the 540x960 recording size. The result
     * comes back in onActivityResult with code 274.
     */
    private fun finishRecording() {
        recorder?.let { recorder ->
            val projectUri = recorder.finishRecordingForEdit()
            val pathList = recorder.clipManager.videoPathList
            val videoSize = computeVideoSize()
            videoParam?.run {
                setScaleMode(ScaleMode.LB)
                setOutputWidth(videoSize[0])
                setOutputHeight(videoSize[1])
            }
            VideoEditorActivity.launch(this, videoParam!!, projectUri.path, pathList as ArrayList<String>, template, music, postId, 274, refs, activityId)
        }

    }

    /**
     * The clip's completion arrives later through RecorderCallback.onComplete, which sets the
     * state to STOP.
     */
    fun stopRecording() {
        recorder?.stopRecording()
        vControl.stopPulse()
    }

    /**
     * Each clip sets its output path, rotation and rate before recording, so a camera switch or a
     * speed change between clips takes effect. On the first clip the background GIF restarts from
     * its beginning. Music is set up before recording begins, and the state change refreshes the
     * controls.
     */
    private fun startRecording() {
        reportStartShoot()

        val outputPath = File(StorageUtils.getRecordDir(), "record.mp4").absolutePath
        recorder?.setOutputPath(outputPath)
        recorder?.setRotation(cameraRotation)
        recorder?.setRate(recordRate)
        if ((clipManager?.partCount ?: 0) == 0) {
            ivGif.controller?.animatable?.run {
                stop()
                start()
            }
        }
        setupMusic()

        recorder?.startRecording()
        mRecordState = RecordState.RECORDING
    }

    /**
     * No music and TYPE_ORIGIN behave the same: sound on and no music track, limited to the max
     * duration. Unknown types only unmute.
     */
    private fun setupMusic() {
        if (music == null) {
            recorder?.run {
                setMute(false)
                setMusic(null, 0, getMaxDuration())
            }
        } else {
            music?.let {
                when (it.type) {
                    // The original sound keeps no track, mute mutes, and music plays the file from
                    // 0 up to the max duration.
                    Music.TYPE_ORIGIN -> {
                        recorder?.run {
                            setMute(false)
                            setMusic(null, 0, getMaxDuration())
                        }
                    } //原声

                    Music.TYPE_MUTE -> recorder?.setMute(true) //静音
                    Music.TYPE_MUSIC -> {
                        recorder?.run {
                            setMute(false)
                            setMusic(it.filePath, 0, getMaxDuration())
                        }
                    }
                    else -> recorder?.setMute(false)
                }
            }
        }
    }

    /**
     * Saves the settings that restoreState reads back. Enums are stored by ordinal, so their
     * declaration order must stay stable.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.run {
            this.putFloat("mRecordRate", recordRate)
            this.putBoolean("recordMode", isLongPressMode)
            this.putInt("beautyLevel", beautyLevel)
            this.putInt("cameraType", cameraType.ordinal)
            this.putInt("recordStatus", mRecordState.ordinal)
            this.putParcelable(templateKey, template)

        }
    }

    /**
     * Always returns true, so the surface keeps receiving the whole gesture; the pointer count
     * picks the detector.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v == surfaceView) {
            if (event.pointerCount >= 2) {
                scaleDetector!!.onTouchEvent(event)
            } else if (event.pointerCount == 1) {
                gestureDetector!!.onTouchEvent(event)
            }
        }
        return true
    }


    /**
     * Returning false keeps the detector accumulating, so scaleFactor here is the total since
     * onScaleBegin, and its difference from lastScaleFactor is this step's change. Example:
     * starting at 1.0, a step to 1.2 adds 0.2 to zoom; pinching back to 1.1 subtracts 0.1.
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        zoom += detector.scaleFactor - lastScaleFactor
        lastScaleFactor = detector.scaleFactor
        if (zoom < 0) {
            zoom = 0f
        }
        if (zoom > 1) {
            zoom = 1f
        }
        recorder?.setZoom(zoom)
        return false
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        lastScaleFactor = detector.scaleFactor
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {

    }

    /**
     * Referrer passed by the launcher, or empty; it is sent with the reports and passed to the
     * template selector and the editor.
     */
    private val refs get(): String {
        return intent.getStringExtra("refs") ?: ""
    }

    /**
     * Prefers the launch template id, then the loaded template's id.
     */
    private val materialId get(): String {
        return templateId ?: (
                template?.id ?:
                "")
    }

    private fun reportCancelShoot() {
        ReportService.report("cancelshoot.gif",
                ReportParams().add("refer", refs).add("materialid", materialId))
    }

    /**
     * direction is 0 for the back camera and 1 for the front. speed is the record rate and
     * facescore is the beauty level. mode is fixed for long press and free otherwise.
     */
    private fun reportStartShoot() {
        ReportService.report("startshoot.gif",
                ReportParams().add("refer", refs)
                        .add("materialid", materialId)
                        .add("direction", if (cameraType == CameraType.BACK) "0" else "1")
                        .add("speed", recordRate.toString())
                        .add("facescore", beautyLevel.toString())
                        .add("mode", if (isLongPressMode) "fixed" else "free")
                        .add("type", if (isReshoot) "reshoot" else "new"))
    }

    companion object {
        val TAG: String = VideoRecorderActivity::class.java.simpleName
        private const val OUTPUT_PATH = "output_path"
        private const val RESULT_TYPE = "result_type"
        private const val REQUEST_CODE = 4002
        private var templateIdKey: String = "templateId"
        private var templateKey: String = "template"

        /**
         * Launches without an activity id.
         */
        @JvmStatic
        fun launchRecorder(context: Activity, postId: String?, templateId: String?, requestCode: Int, refs: String) {
            launchRecorderWithActivity(context, postId, templateId, requestCode, refs, null)
        }

        /**
         * Starts the recorder for a result with the given request code; a null template id starts
         * free recording.
         */
        @JvmStatic
        fun launchRecorderWithActivity(context: Activity, postId: String?, templateId: String?, requestCode: Int, refs: String, activityId: String?) {
            val intent = Intent(context, VideoRecorderActivity::class.java)
            intent.putExtra(templateIdKey, templateId)
            intent.putExtra("postId", postId)
            intent.putExtra("refs", refs)
            intent.putExtra("activityId", activityId)
            context.startActivityForResult(intent, requestCode)
        }

    }

    /**
     * Each handler that changes state or views posts its work through runOnUiThread, since
     * mRecordState's observer updates views.
     */
    private class RecorderCallback(
            private val rec: AliyunIRecorder,
            private val activity: VideoRecorderActivity,
            private val info: MediaInfo) : RecordCallback {

        /**
         * Setting mVideoPartSize refreshes the progress to the total of the finished parts before
         * the state returns to STOP.
         */
        override fun onComplete(validClip: Boolean, clipDuration: Long) {
            activity.runOnUiThread {
                activity.mVideoPartSize = rec.clipManager.partCount
                activity.mRecordState = RecordState.STOP
            }
        }

        override fun onFinish(outputPath: String?) {
        }

        /**
         * duration is the current clip's elapsed time; adding the finished parts' total gives the
         * overall progress. For example, 4000 ms recorded plus 1500 ms gives 5500.
         */
        override fun onProgress(duration: Long) {
            activity.runOnUiThread {
                activity.mRecordProgress.setProgress((rec.clipManager.duration + duration).toInt())
            }
        }

        /**
         * Reaching the max duration only returns the state to STOP, which re-enables the
         * stopped-state controls.
         */
        override fun onMaxDuration() {
            activity.runOnUiThread {
                activity.mRecordState = RecordState.STOP
            }
        }

        override fun onError(errorCode: Int) {
            activity.runOnUiThread {
                activity.mRecordState = RecordState.STOP
            }
        }

        override fun onInitReady() {
        }

        override fun onDrawReady() {
        }

        override fun onPictureBack(bitmap: Bitmap?) {
        }

        override fun onPictureDataBack(data: ByteArray?) {
        }
    }

    /**
     * updateControls treats only STOP as idle.
     */
    enum class RecordState {
        STOP,
        PREPARE,
        RECORDING,
        PAUSE
    }

    /**
     * Orders paths by natural string order; a null left side compares equal to anything.
     */
    private class NullSafeStringComparator : Comparator<String> {
        override fun compare(a: String?, b: String?): Int {
            return a?.compareTo(b.orEmpty()) ?: 0
        }
    }


}
