/*
 * Runs VideoRecorderActivity on template t1 and records timed parts, by clicks or raw touch
 * events, while advancing the main looper's clock. It then checks what the recorder hands to
 * VideoEditorActivity. startRecorder launches the recorder from a bare host, builds it from the
 * for-result intent, and waits until the preview surface has a child and the record control is
 * enabled. record() is a start tap, an idle and a stop tap. setUp destroys any existing recorder
 * instance, binds the downloader service and grants permissions before each test builds its
 * recorder.
 */
package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.lifecycle.ViewModelProviders;

import com.aliyun.recorder.AliyunRecorderCreator;
import com.aliyun.recorder.supply.AliyunIClipManager;

import org.json.JSONObject;

import java.nio.file.Files;

import com.liulishuo.filedownloader.services.FileDownloadService;

import im.weshine.gif.bean.Music;
import im.weshine.gif.bean.Paster;
import im.weshine.gif.bean.Resource;
import im.weshine.gif.ui.activity.videorecord.MusicListViewModel;
import im.weshine.gif.ui.activity.videorecord.PasterListViewModel;
import im.weshine.gif.ui.custom.view.WheelView;
import im.weshine.gif.ui.activity.videoedit.VideoEditorActivity;
import im.weshine.gif.ui.activity.videorecord.VideoRecorderActivity;

/** The recorder on a template from the API stand-in, through the video SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    /**
     * The template, sticker and music files the recorder downloads come from the server under
     * gif.api.base.
     */
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    @Before
    public void setUp() throws Exception {
        // Destroys any recorder instance left over from an earlier test, so getRecorderInstance in
        // the duration test reaches the one this test's activity creates.
        AliyunRecorderCreator.destroyRecorderInstance();
        // The downloader runs in its own service, which Robolectric binds only when told its binder.
        Intent service = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        // Creates the service and takes the binder from its onBind. The next line registers that
        // binder so that a bindService call with this intent receives it.
        android.os.IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(), binder);
        // Grants camera, audio, storage and location up front, so the recorder does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static VideoRecorderActivity startRecorder(String templateId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoRecorderActivity.launchRecorder(host, null, templateId, 12345, "test");
        // The recorder is started for a result, so its intent comes from the for-result queue of
        // the throwaway host.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        VideoRecorderActivity recorder = Robolectric.buildActivity(VideoRecorderActivity.class, intent).setup().get();
        View control = recorder.findViewById(R.id.vControl);
        // the camera opens once the template, its sticker and music are ready
        android.view.ViewGroup surface = recorder.findViewById(R.id.flSurfaceContainerView);
        // The ten-second wait is longer than elsewhere because the template, its sticker and its
        // music must download before the camera opens.
        assertTrue(AppRun.await(() -> surface.getChildCount() > 0 && control.isEnabled(), 10_000));
        return recorder;
    }

    static void record(VideoRecorderActivity recorder, long millis) {
        View control = recorder.findViewById(R.id.vControl);
        // The first tap starts a part. idleMainLooper then advances the main looper's clock by
        // millis and runs the tasks that fall due, and the second tap stops the part.
        control.performClick();
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        control.performClick();
    }

    @Test
    public void twoPartsRecordedOneDeletedAndNextHandsTheEditorTheRest() throws Exception {
        VideoRecorderActivity recorder = startRecorder("t1");
        record(recorder, 1000);
        record(recorder, 1500);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.vDeletePart).getVisibility());

        recorder.findViewById(R.id.vDeletePart).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // a second tap on next starts no second editor
        recorder.findViewById(R.id.vNext).performClick();
        recorder.findViewById(R.id.vNext).performClick();
        // Only one for-result intent was queued; the assertNull at 255 shows that the second tap
        // on next started nothing.
        Intent editor = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(VideoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertNull(shadowOf(recorder).getNextStartedActivityForResult());
        // temp_file_list carries the paths of the recorded part files. After the delete exactly
        // one remains, and it must have content on disk.
        ArrayList<String> parts = editor.getStringArrayListExtra("temp_file_list");
        assertNotNull(parts);
        assertEquals(1, parts.size());
        assertTrue(new File(parts.get(0)).length() > 0);
    }

    @Test
    public void chosenMusicAndStickerReachTheRecording() throws Exception {
        VideoRecorderActivity recorder = startRecorder("t1");
        // ViewModelProviders.of(recorder) yields the view model scoped to the activity, so
        // selections made here act on the screen being tested.
        MusicListViewModel music = ViewModelProviders.of(recorder).get(MusicListViewModel.class);
        // the template's own song arrives first, so it can't take the place of the one chosen after it
        assertTrue(AppRun.await(() -> music.getMusicResource().getValue().getStatus() == Resource.State.SUCCESS, 10_000));
        Music song = new Music();
        song.setId("m2");
        song.setName("欢乐");
        song.setUrl(System.getProperty("gif.api.base") + "/files/music/m2.mp3");
        music.selectMusic(song, true);
        Paster sunglasses = new Paster();
        sunglasses.setId("p2");
        sunglasses.setUrl(System.getProperty("gif.api.base") + "/files/paster/p2.zip");
        ViewModelProviders.of(recorder).get(PasterListViewModel.class).selectPaster(sunglasses);
        // Polls until the sticker is marked selected and the song has a local file path, which
        // happens only after both downloads finish.
        assertTrue(AppRun.await(() -> sunglasses.isSelected() && song.getFilePath().length() > 0, 5000));
        // both arrive whole: the song's bytes, the sticker's unpacked folder
        assertEquals(4096, new File(song.getFilePath()).length());
        assertTrue(new File(sunglasses.getLocalPath(), "image.png").isFile());

        record(recorder, 1000);
        recorder.findViewById(R.id.vNext).performClick();
        Intent editor = shadowOf(recorder).getNextStartedActivityForResult().intent;
        // project_json_path names the JSON file the recorder wrote for the editor. Its music entry
        // must be the chosen song's local path, and its pasters must mention p2.
        JSONObject project = new JSONObject(new String(Files.readAllBytes(new File(editor.getStringExtra("project_json_path")).toPath())));
        assertEquals(song.getFilePath(), project.getString("music"));
        assertTrue(project.getJSONArray("pasters").toString().contains("p2"));
    }

    @Test
    public void longPressModeStopsAtTheTemplateDurationTapModeAtFifteenSeconds() throws Exception {
        VideoRecorderActivity recorder = startRecorder("t1");
        // The clip manager of this activity's recorder instance, read for the part count and the
        // total duration in milliseconds.
        AliyunIClipManager clips = AliyunRecorderCreator.getRecorderInstance(recorder).getClipManager();
        View control = recorder.findViewById(R.id.vControl);
        // a press the system cancels ends its part, well before the template's six seconds
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // The press ends with ACTION_CANCEL instead of UP. The extra 2000 ms of idling shows that
        // the part stays stopped, so the total stays under 3000.
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(1, clips.getPartCount());
        assertTrue(clips.getDuration() < 3000);
        // A second press held for 8000 ms stops when the total reaches the template's 6000 ms,
        // giving two parts and 6000 within 200.
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(8000, TimeUnit.MILLISECONDS);
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(2, clips.getPartCount());
        assertEquals(6000, clips.getDuration(), 200);
        // a press once the template's length is full records nothing and leaves the screen stopped
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(2, clips.getPartCount());

        // Clicking the wheel's first child switches to tap mode. One tap then records until the
        // 15-second cap, so 10 s of idling takes the total from 6000 to 15000.
        WheelView mode = recorder.findViewById(R.id.vRecordMode);
        mode.getChildAt(0).performClick();
        control.performClick();
        ShadowLooper.idleMainLooper(10_000, TimeUnit.MILLISECONDS);
        // tap mode adds its part up to fifteen seconds, and the editor receives all three
        recorder.findViewById(R.id.vNext).performClick();
        Intent editor = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(3, editor.getStringArrayListExtra("temp_file_list").size());
        assertEquals(15000, clips.getDuration(), 200);
    }
}
