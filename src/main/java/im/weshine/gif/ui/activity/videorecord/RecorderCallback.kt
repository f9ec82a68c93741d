/*
 * Receives recorder callbacks and feeds them into VideoRecorderActivity. Progress ticks move the
 * multi-step bar. Completion sets the state to STOP, sets the bar to the stored clips' total and
 * records the part count. An error also sets STOP. When the recorder is ready, the activity's
 * beauty level is applied. View work is posted with runOnUiThread because these callbacks may
 * arrive on another thread. The draw and picture callbacks do nothing.
 */
package im.weshine.gif.ui.activity.videorecord

import android.graphics.Bitmap
import android.util.Log
import com.aliyun.recorder.supply.AliyunIRecorder
import com.aliyun.recorder.supply.RecordCallback
import com.aliyun.struct.recorder.MediaInfo
import im.weshine.gif.R
import im.weshine.gif.ui.custom.view.MultiStepProgressBar
import im.weshine.gif.utils.AppLogger

class RecorderCallback internal constructor(private val recorder: AliyunIRecorder,
                       private val activity: VideoRecorderActivity,
                       private val info: MediaInfo): RecordCallback {

    override fun onComplete(validClip: Boolean, clipTime: Long) {
        // The progress is set to the total duration of the stored clips, or 0 when there is no
        // clip manager; the recorder calls from its own thread, so the bar is set on the UI thread.
        VideoRecorderActivity.setRecordStateOf(activity,VideoRecorderActivity.RecordState.STOP)
        activity.runOnUiThread { activity.findViewById<MultiStepProgressBar>(R.id.mRecordProgress).setProgress(recorder.clipManager?.duration ?: 0) }
        // The part count comes from the activity's clip manager and is 0 when there is none.
        VideoRecorderActivity.setVideoPartSizeOf(activity, VideoRecorderActivity.getClipManager(activity)?.partCount ?: 0)
    }

    override fun onFinish(outputPath: String) {
        Log.e(VideoRecorderActivity.launcher.tag, "onFinish :" + outputPath)
        // After the final output is written, every recorded part is deleted from the clip manager.
        VideoRecorderActivity.getClipManager(activity)?.deleteAllPart()

    }

    override fun onProgress(duration: Long) {
        AppLogger.log("record progress: $duration")
        // The bar shows the finished clips plus the clip now recording. For example, stored clips
        // of 3000 and a current duration of 1200 give 4200.
        activity.runOnUiThread { activity.findViewById<MultiStepProgressBar>(R.id.mRecordProgress)!!.setProgress((recorder.clipManager?.duration ?: 0) + duration.toInt()) }
    }

    override fun onMaxDuration() {
        Log.d(VideoRecorderActivity.launcher.tag, "onMaxDuration")
    }

    override fun onError(errorCode: Int) {
        Log.d(VideoRecorderActivity.launcher.tag, "onError :" + errorCode)
        // An error ends recording the same way completion does, by moving to STOP.
        VideoRecorderActivity.setRecordStateOf(activity,VideoRecorderActivity. RecordState.STOP)
    }

    override fun onInitReady() {
        // The beauty level is applied once the recorder reports it is ready. The !! throws if the
        // activity has no recorder.
        activity.runOnUiThread { VideoRecorderActivity.getRecorder(activity)!!.setBeautyLevel(VideoRecorderActivity.getBeautyLevelOf(activity)) }
    }

    override fun onDrawReady() {

    }

    override fun onPictureBack(bitmap: Bitmap) {

    }

    override fun onPictureDataBack(data: ByteArray) {

    }
}
