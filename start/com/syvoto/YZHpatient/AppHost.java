/*
 * Gives tests and AppRunner a simulated Android device under Robolectric, keeping a static stack
 * of open screens in `screens`, whose last entry is the screen on top. `startDevice` must run
 * first: it starts the stub server and registers a camera app. `launch` opens the first activity.
 * After that, `run` advances the main looper in 50 ms slices. In each slice it turns activities
 * the app started into new screens, answers video-capture intents with the newest `.mp4` in DCIM,
 * and closes finishing screens, passing their results to the screen that started them. `addMedia`
 * writes gallery files with strictly increasing modification times and registers their durations
 * with the media shadows. `closeAll` must end each run, because the static list outlives a test.
 */
package com.syvoto.YZHpatient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.syvoto.stub.StubServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Android's and the phone's part, which Robolectric leaves to its user: brings up the activities the app
 * starts and hands their results back, plays the camera app and the gallery's media, and lets the page
 * call the bridge. Shared by the tests and the start (AppRunner).
 */
final class AppHost {

    /** An activity brought up, with who started it for which result (requestCode -1: none). */
    static final class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * The screen that was on top when this one opened, or null for the first screen. `close`
         * delivers the result here only while this caller is still in `screens`.
         */
        final Screen caller;
        /**
         * Kept because Robolectric's `receiveResult` finds the caller's request code by matching
         * this intent against the caller's recorded for-result starts.
         */
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * Oldest first, so the last element is the top screen. It is static, so entries stay across
     * tests until `closeAll` or `close` removes them.
     */
    static final List<Screen> screens = new ArrayList<>();
    /**
     * Incremented once per `addMedia` call, so each new gallery file gets a later modification
     * time than every file before it.
     */
    private static int mediaAge;

    private AppHost() {
    }

    /** Starts the stub server (api.base.url points at it) and installs a camera app. */
    static void startDevice() throws IOException {
        StubServer.start();
        // Without this entry the package manager resolves no activity for `ACTION_VIDEO_CAPTURE`.
        // `run` never opens the entry as a screen; it answers the intent itself.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Record";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
    }

    static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // Request code -1 means no result is handed back when this screen closes.
        return activityClass.cast(open(activityClass, intent, -1).activity());
    }

    private static Screen open(Class<? extends Activity> activityClass, Intent intent, int requestCode) {
        // `top()` is evaluated before the add, so the caller is the previous top. `setup()` drives
        // the new activity through to resumed.
        Screen screen = new Screen(Robolectric.buildActivity(activityClass, intent).setup(), top(), intent, requestCode);
        screens.add(screen);
        return screen;
    }

    static Screen top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /**
     * Lets time pass (simulated ms on the main looper, with real time for the network), brings up what the
     * app started, answers the camera app and hands the results of finished screens to their callers.
     */
    static void run(long millis) {
        // Time passes in 50 ms slices, so the total is rounded up: `run(120)` does three slices,
        // 150 simulated ms. A `millis` of zero or less does nothing.
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Ten real milliseconds per slice give network threads, such as the stub server's,
            // time to answer.
            sleep(10);
            // Read before the started intent so that its request code can be matched to that
            // intent below.
            IntentForResult forResult = top() == null ? null : shadowOf(top().activity()).getNextStartedActivityForResult();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && MediaStore.ACTION_VIDEO_CAPTURE.equals(started.getAction())) {
                // The camera's "recording" is the newest `.mp4` in DCIM. With none, the top screen
                // gets `RESULT_CANCELED` and null data.
                File video = newest(".mp4");
                shadowOf(top().activity()).receiveResult(started, video == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        video == null ? null : new Intent().setData(android.net.Uri.fromFile(video)));
            } else if (started != null) {
                // The request code is kept only when the for-result record is `filterEquals` to
                // the started intent; otherwise -1, and the new screen's result is dropped when it
                // closes.
                int requestCode = forResult != null && forResult.intent.filterEquals(started) ? forResult.requestCode : -1;
                Screen below = top();
                try {
                    open(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started, requestCode);
                } catch (ClassNotFoundException e) {
                    // A started component that is not on the classpath stops the run.
                    throw new IllegalStateException(e);
                }
                // The covered screen is paused and stopped as Android would do. A finishing one is
                // left for the close loop, which destroys it.
                if (below != null && !below.activity().isFinishing()) {
                    below.controller.pause().stop();
                }
            }
            // Iterates over a copy because `close` removes from `screens`.
            for (Screen screen : new ArrayList<>(screens)) {
                if (screen.activity().isFinishing()) {
                    close(screen);
                }
            }
        }
    }

    private static void close(Screen screen) {
        // Taken before removal, since afterwards `top()` is already the screen underneath.
        boolean wasTop = screen == top();
        screens.remove(screen);
        // The result goes back only when the screen was started for a result (request code 0 or
        // more) and its caller is still open.
        if (screen.caller != null && screen.requestCode >= 0 && screens.contains(screen.caller)) {
            shadowOf(screen.caller.activity()).receiveResult(screen.intent,
                    shadowOf(screen.activity()).getResultCode(), shadowOf(screen.activity()).getResultIntent());
        }
        // Destroyed only after its result code and result intent have been read.
        screen.controller.pause().stop().destroy();
        // Only the screen newly uncovered by closing the top one is restarted and resumed; closing
        // a screen lower down changes nothing above it.
        if (wasTop && top() != null && !top().activity().isFinishing()) {
            top().controller.restart().resume();
        }
    }

    /** Closes every screen, so nothing of one test is left registered for the next. */
    static void closeAll() {
        // Unlike `close`, this delivers no results and resumes nothing.
        for (Screen screen : new ArrayList<>(screens)) {
            screens.remove(screen);
            screen.controller.pause().stop().destroy();
        }
    }

    static void runUntil(BooleanSupplier condition) {
        // At most 200 rounds of 50 ms, 10 simulated seconds. It returns silently if the condition
        // is still false, so the caller must check it again.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            run(50);
        }
    }

    /** The page's call: WebViewJavascriptBridge.callHandler(handlerName, data, callbackId). */
    static void callBridge(Activity portal, String handlerName, String data, String callbackId) {
        // The stub's `callHandler` only posts the handler to the main looper, so nothing happens
        // until `run` advances time.
        BridgeWebView webView = portal.findViewById(R.id.patientWebView);
        ((BridgeWebView.PageInterface) shadowOf(webView).getJavascriptInterface(BridgeWebView.JS_INTERFACE))
                .callHandler(handlerName, data, callbackId);
    }

    /** The last reply the page got, {responseId, responseData}, or null. */
    static JSONObject lastReply(Activity portal) {
        String url = shadowOf((BridgeWebView) portal.findViewById(R.id.patientWebView)).getLastLoadedUrl();
        // Matches the URL `BridgeWebView` loads to reply. Only the latest loaded URL is seen, so a
        // later reply hides an earlier one.
        String prefix = "javascript:" + BridgeWebView.JS_INTERFACE + "._handleMessageFromNative(";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        try {
            // Drops the prefix and the closing parenthesis:
            // `javascript:WebViewJavascriptBridge._handleMessageFromNative({…})` leaves `{…}`.
            return new JSONObject(url.substring(prefix.length(), url.length() - 1));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject reply(Activity portal, String callbackId) {
        JSONObject reply = lastReply(portal);
        try {
            // Returns null when there is no reply or the last reply answers another callback.
            // `responseData` must be JSON object text, or this throws `IllegalStateException`.
            return reply != null && callbackId.equals(reply.getString("responseId"))
                    ? new JSONObject(reply.getString("responseData")) : null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The message of the DialogX waiting or tip dialog on screen, or null. */
    static String dialog() {
        // Only showing `WaitDialog` instances count, and the first in the running list wins.
        for (BaseDialog dialog : BaseDialog.getRunningDialogList()) {
            if (dialog instanceof WaitDialog && dialog.isShow()) {
                // `String.valueOf` turns a null message into the text "null" rather than null.
                return String.valueOf(((WaitDialog) dialog).getMessageContent());
            }
        }
        return null;
    }

    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // A toast with a custom view is read from its `android.R.id.message` `TextView`; a toast
        // without a view falls back to the shadow's recorded text.
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(android.R.id.message)).getText().toString();
    }

    /** Puts a file into the phone's gallery (DCIM), newer than all before it; duration in ms for media. */
    static File addMedia(String name, byte[] content, int durationMillis) throws IOException {
        File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        gallery.mkdirs();
        File file = new File(gallery, name);
        Files.write(file.toPath(), content);
        // A fixed base plus 1000 ms per file: the first file gets base + 1000, the second base +
        // 2000. Order therefore follows call order, whatever the real clock says.
        file.setLastModified(1_600_000_000_000L + 1000L * ++mediaAge);
        // The duration is registered with both `MediaMetadataRetriever` and `MediaPlayer` for this
        // path, so either API reports `durationMillis`, and 0 for plain images.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMillis));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        return file;
    }

    static byte[] image(int width, int height, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A uniform fill, compressed at quality 90 in the given format.
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    private static File newest(String suffix) {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        File newest = null;
        // A missing or unreadable DCIM folder lists as null and is treated as empty, giving null.
        for (File file : files == null ? new File[0] : files) {
            // Suffix matching is case-sensitive. On equal modification times the file listed first
            // stays.
            if (file.getName().endsWith(suffix) && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        return newest;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that `Thread.sleep` cleared, so callers can still see
            // it.
            Thread.currentThread().interrupt();
        }
    }
}
