/*
 * Tests the video upload screen that the portal's APPvideoRecorder handler opens with patientInfo
 * text. The tests cover choosing and uploading a file with a title, recording after camera
 * permission is granted, a failed upload, and closing the screen without a reply. playing reports
 * the path the player's inner VideoView is playing, or null when the player is hidden or stopped.
 */
package com.syvoto.YZHpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.syvoto.library.activity.VideoUploadActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class VideoUploadTest {

    private PatientClientWebViewActivity portal;

    @Before
    public void openPortal() throws Exception {
        AppHost.startDevice();
        portal = AppHost.launch(PatientClientWebViewActivity.class, null);
    }

    @After
    public void closeAll() {
        AppHost.closeAll();
    }

    private VideoUploadActivity openVideoRecorder() {
        // The patientInfo value must appear on the screen unchanged.
        AppHost.callBridge(portal, "APPvideoRecorder", "{\"patientInfo\":\"张三 男 45岁\"}", "video");
        AppHost.run(100);
        return (VideoUploadActivity) AppHost.top().activity();
    }

    private static String playing(VideoUploadActivity screen) {
        // The player's first child is taken as its VideoView, and the playing path is read from
        // Robolectric's shadow of it.
        StandardGSYVideoPlayer player = screen.findViewById(R.id.videoView);
        VideoView video = (VideoView) player.getChildAt(0);
        return player.getVisibility() == View.VISIBLE && video.isPlaying() ? shadowOf(video).getVideoPath() : null;
    }

    @Test
    public void chosenVideoIsUploadedWithItsTitleAndSentToThePage() throws Exception {
        File video = AppHost.addMedia("visit.mp4", "visit".getBytes(StandardCharsets.UTF_8), 30_000);
        VideoUploadActivity screen = openVideoRecorder();
        assertEquals("张三 男 45岁", ((TextView) screen.findViewById(R.id.textPatientInfo)).getText().toString());

        // Uploading with nothing chosen only toasts. Choosing then plays the added file straight
        // from its own path.
        screen.findViewById(R.id.btnUploadVideo).performClick();
        assertEquals("请选择要上传的视频", AppHost.lastToast());

        screen.findViewById(R.id.btnChooseVideo).performClick();
        AppHost.run(50);
        assertEquals(video.getPath(), playing(screen));

        ((TextView) screen.findViewById(R.id.textVideoTitle)).setText("复诊记录");
        // The typed title is carried into the reply. A progress dialog shows during the upload. On
        // success, the reply holds the title, a non-empty mediaID and a mediaURL whose stored
        // bytes equal the file's content "visit", showing that the chosen file itself was
        // uploaded.
        screen.findViewById(R.id.btnUploadVideo).performClick();
        assertEquals("正在上传视频...", AppHost.dialog());
        AppHost.runUntil(() -> "视频上传成功".equals(AppHost.dialog()));
        AppHost.runUntil(() -> AppHost.reply(portal, "video") != null);

        JSONObject reply = AppHost.reply(portal, "video");
        assertTrue(reply.getBoolean("success"));
        assertEquals("APPvideoRecorder", reply.getString("funcName"));
        JSONObject media = reply.getJSONObject("data");
        assertEquals("复诊记录", media.getString("title"));
        assertTrue(media.getString("mediaID").length() > 0);
        try (InputStream stored = new URL(media.getString("mediaURL")).openStream()) {
            assertEquals("visit", new String(stored.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void recordedVideoFromTheCameraAppPlaysAfterThePermission() throws Exception {
        File video = AppHost.addMedia("recorded.mp4", "recorded".getBytes(StandardCharsets.UTF_8), 10_000);
        // With CAMERA granted, the recorded clip plays from a new .mp4 path that holds the same
        // bytes, so the recording is copied and not played in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        VideoUploadActivity screen = openVideoRecorder();
        screen.findViewById(R.id.btnVideoRecorder).performClick();
        AppHost.run(100);
        String played = playing(screen);
        assertTrue(played.endsWith(".mp4") && !played.equals(video.getPath()));
        assertEquals("recorded", new String(java.nio.file.Files.readAllBytes(new File(played).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failedUploadShowsTheFailureAndSendsNothing() throws Exception {
        AppHost.addMedia("visit.mp4", "visit".getBytes(StandardCharsets.UTF_8), 30_000);
        VideoUploadActivity screen = openVideoRecorder();
        screen.findViewById(R.id.btnChooseVideo).performClick();
        AppHost.run(50);
        String server = System.getProperty("api.base.url");
        System.setProperty("api.base.url", "http://127.0.0.1:1");
        try {
            screen.findViewById(R.id.btnUploadVideo).performClick();
            AppHost.runUntil(() -> AppHost.dialog() != null && AppHost.dialog().startsWith("视频上传失败:"));
        } finally {
            System.setProperty("api.base.url", server);
        }
        // Three seconds after the failure the screen is still open, and the page has received no
        // reply.
        AppHost.run(3000);
        assertTrue(AppHost.screens.stream().anyMatch(s -> s.activity() == screen));
        assertNull(AppHost.lastReply(portal));
    }

    @Test
    public void backAndCancelCloseWithoutReply() {
        // Back and cancel each close a freshly opened screen, and neither one replies to the page.
        openVideoRecorder().findViewById(R.id.imageBack).performClick();
        AppHost.run(100);
        openVideoRecorder().findViewById(R.id.btnCancelUploadVideo).performClick();
        AppHost.run(100);
        assertEquals(portal, AppHost.top().activity());
        assertNull(AppHost.lastReply(portal));
    }
}
