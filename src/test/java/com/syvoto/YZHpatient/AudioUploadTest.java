/*
 * Tests the audio upload screen that the portal opens through its APPaudioRecorder bridge handler.
 * Setup starts the device host, launches the portal, calls the handler and takes the top activity
 * as the recorder screen. Each step then clicks a button through click and compares the toast it
 * produces. Teardown closes every screen so that no test sees another test's activities or
 * replies.
 */
package com.syvoto.YZHpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.syvoto.library.activity.AudioUploadActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AudioUploadTest {

    private PatientClientWebViewActivity portal;
    private AudioUploadActivity screen;

    @Before
    public void openAudioRecorder() throws Exception {
        AppHost.startDevice();
        portal = AppHost.launch(PatientClientWebViewActivity.class, null);
        AppHost.callBridge(portal, "APPaudioRecorder", "", "audio");
        // The handler is given time to open the recorder. If another activity is on top, the cast
        // fails.
        AppHost.run(100);
        screen = (AudioUploadActivity) AppHost.top().activity();
    }

    @After
    public void closeAll() {
        AppHost.closeAll();
    }

    /**
     * Clicks the view, lets 50 ms of work run and returns the latest toast. That toast can be one
     * left over from an earlier click.
     */
    private String click(int id) {
        screen.findViewById(id).performClick();
        AppHost.run(50);
        return AppHost.lastToast();
    }

    @Test
    public void clipUnder120SecondsPlaysAndIsUploadedForThePage() throws Exception {
        assertEquals("没有录音文件", click(R.id.btnPlayOrPauseAudio));
        assertEquals("请选择录音文件", click(R.id.btnUploadAudio));
        // 121000 ms is one second over the 120-second limit, so the choice is refused and upload
        // still reports that nothing is selected.
        AppHost.addMedia("long.mp3", "long".getBytes(StandardCharsets.UTF_8), 121_000);
        assertEquals("选择的录音时长不能超过120秒", click(R.id.btnChooseAudio));
        assertEquals("请选择录音文件", click(R.id.btnUploadAudio));

        // A 20000 ms clip is within the limit. After the recorder button, playback and upload both
        // work, so a clip is now selected.
        AppHost.addMedia("cough.mp3", "cough".getBytes(StandardCharsets.UTF_8), 20_000);
        click(R.id.btnAudioRecorder);
        // mediaPlayer is private, so reflection reads it to check that each play/pause click
        // toggles playback.
        Field player = AudioUploadActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        click(R.id.btnPlayOrPauseAudio);
        assertTrue(((MediaPlayer) player.get(screen)).isPlaying());
        click(R.id.btnPlayOrPauseAudio);
        assertFalse(((MediaPlayer) player.get(screen)).isPlaying());

        // A successful upload shows the success dialog first. The page then receives a reply under
        // id audio, carrying an empty title and a mediaURL that ends in .mp3.
        click(R.id.btnUploadAudio);
        AppHost.runUntil(() -> "录音上传成功".equals(AppHost.dialog()));
        AppHost.runUntil(() -> AppHost.reply(portal, "audio") != null);
        JSONObject reply = AppHost.reply(portal, "audio");
        assertTrue(reply.getBoolean("success"));
        assertEquals("APPaudioRecorder", reply.getString("funcName"));
        assertEquals("", reply.getJSONObject("data").getString("title"));
        assertTrue(reply.getJSONObject("data").getString("mediaURL").endsWith(".mp3"));
    }

    @Test
    public void backAndCancelCloseWithoutReply() {
        // Back closes the first recorder screen. A second one is opened and closed with cancel,
        // after which the portal is on top and no reply was ever sent.
        click(R.id.imageBack);
        AppHost.callBridge(portal, "APPaudioRecorder", "", "audio");
        AppHost.run(100);
        screen = (AudioUploadActivity) AppHost.top().activity();
        click(R.id.btnCancelUploadAudio);
        assertEquals(portal, AppHost.top().activity());
        assertNull(AppHost.lastReply(portal));
    }
}
