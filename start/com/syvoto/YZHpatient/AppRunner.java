/*
 * Drives the app as a user would, inside a single Robolectric test. It starts the device through
 * `AppHost`, grants the camera, audio and storage permissions, and runs the androidx startup
 * initializers. It then launches the package's launcher activity and plays the script line by
 * line. After the launch and after each line, `settle` lets four simulated seconds pass. During
 * that time it reports screens that opened or closed, a bridge reply that differs from the last
 * one printed, and each new toast. Every screen is closed at the end.
 */
package com.syvoto.YZHpatient;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.startup.InitializationProvider;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start, not a test: runs the app under Robolectric (its Android host) against the stub server and
 * plays the portal page given by -Dpage. Each line is "handlerName data", sent through the bridge's
 * JavaScript interface, or, for what a user does on the screen on top: "click viewId", "type viewId text",
 * "back"; "media name seconds" puts a file into the phone's gallery. It prints each reply, each screen
 * the app opens or closes, and each toast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    /**
     * Toast objects already printed. A new toast object is printed once, even when its text
     * repeats.
     */
    private final Set<Object> shown = new HashSet<>();
    /**
     * Text of the last reply printed, so the same reply seen in later steps is not printed again.
     */
    private String lastReply;

    @Test
    public void run() throws Exception {
        AppHost.startDevice();
        System.out.println("stub server: " + System.getProperty("api.base.url"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The authority is the package name plus `.androidx-startup`, the one androidx startup's
        // `InitializationProvider` is registered under, so the manifest's initializers run as they
        // would at app start.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppHost.launch(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        System.out.println("screen: " + AppHost.top().activity().getClass().getSimpleName());
        settle();
        int lineNumber = 0;
        // `-Dpage` defaults to `start/sample-page.txt`, relative to the working directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("page", "start/sample-page.txt")))) {
            // Counted before blank and `#` lines are skipped, so the callback id follows the
            // file's line: the fifth line of the file sends `cb5`.
            lineNumber++;
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // At most three parts, so text keeps its spaces: `type name hello world` gives `type`,
            // `name` and `hello world`.
            String[] words = line.split(" ", 3);
            Activity top = AppHost.top().activity();
            switch (words[0]) {
                case "click":
                    view(top, words[1]).performClick();
                    break;
                case "type":
                    ((TextView) view(top, words[1])).setText(words.length > 2 ? words[2] : "");
                    break;
                case "back":
                    // A press followed by a release, as a hardware back key sends.
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case "media":
                    String name = words[1];
                    // A name ending in `.jpg` or `.png` gets real 800×600 JPEG bytes, even for
                    // `.png`. Any other name gets its own name as content. `media a.mp4 3`
                    // registers a duration of 3000 ms; with no seconds given the duration is 0.
                    AppHost.addMedia(name, name.matches(".*\\.(jpg|png)$") ? AppHost.image(800, 600, Bitmap.CompressFormat.JPEG)
                            : name.getBytes(StandardCharsets.UTF_8), words.length > 2 ? 1000 * Integer.parseInt(words[2]) : 0);
                    break;
                default:
                    // Any other first word is a handler name, and the rest of the line, trimmed,
                    // is its data. The call goes to the portal even when another screen is on top.
                    AppHost.callBridge(portal(), words[0], line.substring(words[0].length()).trim(), "cb" + lineNumber);
            }
            settle();
        }
        AppHost.closeAll();
    }

    private static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        // Falls back to the platform's ids, so names such as `button1` on system dialogs also
        // work.
        View view = activity.findViewById(id != 0 ? id : activity.getResources().getIdentifier(idName, "id", "android"));
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    private static Activity portal() {
        // Searches from the bottom of the stack, so the oldest open portal is used.
        for (AppHost.Screen screen : AppHost.screens) {
            if (screen.activity() instanceof PatientClientWebViewActivity) {
                return screen.activity();
            }
        }
        throw new IllegalStateException("the portal is not open");
    }

    /** Lets 4 s pass on the phone, printing what the user would see. */
    private void settle() throws Exception {
        // Forty calls of `run(100)` give 4000 simulated ms. Each call is two 50 ms slices with 10
        // real ms of sleep.
        for (int step = 0; step < 40; step++) {
            List<AppHost.Screen> before = new ArrayList<>(AppHost.screens);
            AppHost.run(100);
            for (AppHost.Screen screen : AppHost.screens) {
                // Removing matches from the copy leaves in `before` only the screens that
                // disappeared during this step.
                if (!before.remove(screen)) {
                    System.out.println("screen: " + screen.activity().getClass().getSimpleName());
                }
            }
            for (AppHost.Screen screen : before) {
                System.out.println("closed: " + screen.activity().getClass().getSimpleName());
            }
            // `portal()` would throw with no portal open, so reply checks wait until one exists.
            JSONObject reply = AppHost.screens.stream().anyMatch(s -> s.activity() instanceof PatientClientWebViewActivity)
                    ? AppHost.lastReply(portal()) : null;
            if (reply != null && !reply.toString().equals(lastReply)) {
                lastReply = reply.toString();
                String data = reply.getString("responseData");
                System.out.println("reply " + reply.getString("responseId") + ": "
                        + (data.length() > 400 ? data.substring(0, 400) + "... (" + data.length() + " characters)" : data));
            }
            Toast toast = ShadowToast.getLatestToast();
            // Only the latest toast is checked each step, so a toast replaced within the same 100
            // ms is never printed.
            if (toast != null && shown.add(toast)) {
                System.out.println("toast: " + AppHost.lastToast());
            }
        }
    }
}
