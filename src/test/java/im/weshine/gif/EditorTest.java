/*
 * Drives the video editor using a recording made with RecorderTest's helpers. The recorder records
 * 1500 ms under template t1, its next button starts the editor for a result, and that intent is
 * set up here. One test logs in, saves with a description and the album box checked, then checks
 * the server's new post, the uploaded video and the DCIM file. The other saves without logging in
 * and expects the upload-failure toast with the editor still open.
 */
package im.weshine.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.aliyun.recorder.AliyunRecorderCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import im.weshine.gif.bean.Post;
import im.weshine.gif.preference.UserPreference;
import im.weshine.gif.ui.activity.videoedit.VideoEditorActivity;
import im.weshine.gif.ui.activity.videorecord.VideoRecorderActivity;

/** The editor: the recorder's parts composed, uploaded to the API stand-in and posted. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    @Rule
    public final ApiStandIn api = new ApiStandIn();

    /**
     * Drops any recorder instance left from an earlier test, so this test's recorder is created
     * anew.
     */
    @Before
    public void setUp() throws Exception {
        AliyunRecorderCreator.destroyRecorderInstance();
        // Camera, microphone, storage and location are granted up front, so permission checks in
        // the recorder and the editor pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static VideoEditorActivity editRecording() throws Exception {
        VideoRecorderActivity recorder = RecorderTest.startRecorder("t1");
        RecorderTest.record(recorder, 1500);
        recorder.findViewById(R.id.vNext).performClick();
        // The next button starts the editor for a result; its intent carries what the recorder
        // hands on, and the editor is built from it.
        Intent intent = shadowOf(recorder).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
    }

    @Test
    public void partsAreComposedUploadedAndPostedAndSavedToTheAlbum() throws Exception {
        // Logging in before the editor starts means the upload and the post go out as u1001.
        UserPreference.login("u1001", "token-u1001");
        VideoEditorActivity editor = editRecording();
        ((EditText) editor.findViewById(R.id.etDesc)).setText("我的动图");
        ((CheckBox) editor.findViewById(R.id.cbSaveToAlbum)).setChecked(true);
        editor.findViewById(R.id.btnSave).performClick();

        // Composing and uploading take real time, hence the 30 s budget; the editor finishing
        // itself is the success signal.
        assertTrue(AppRun.await(editor::isFinishing, 30_000));
        // The editor returns the created Post under "videoInfo". Its id must match the last entry
        // in the server's posts, the one this save added.
        Post post = shadowOf(editor).getResultIntent().getParcelableExtra("videoInfo");
        JsonArray posts = api.server().state().getAsJsonArray("posts");
        JsonObject created = posts.get(posts.size() - 1).getAsJsonObject();
        assertEquals(post.getId(), created.get("id").getAsString());
        assertEquals("我的动图", created.get("content").getAsString());
        // tpl_id carries the template id passed to startRecorder.
        assertEquals("t1", created.get("tpl_id").getAsString());
        assertEquals(0, created.get("original_sound").getAsInt());
        // The server keys uploads by "vod/" plus the post's video_id; a non-empty byte array shows
        // the composed video arrived.
        assertTrue(api.server().uploads().get("vod/" + created.get("video_id").getAsString()).length > 0);

        // Exactly one non-empty file in DCIM shows that the checked box led to a single saved
        // copy.
        File[] album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, album.length);
        assertTrue(album[0].length() > 0);
    }

    @Test
    public void anUploadTheServerRefusesShowsItsError() throws Exception {
        // No login here, so the save runs without a user; the expected result is the
        // R.string.upload_fail toast.
        VideoEditorActivity editor = editRecording();
        editor.findViewById(R.id.btnSave).performClick();
        String failed = editor.getString(R.string.upload_fail);
        assertTrue(AppRun.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 30_000));
        assertTrue(!editor.isFinishing());
    }
}
