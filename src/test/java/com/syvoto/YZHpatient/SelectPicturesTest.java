/*
 * Checks the APPselectPictures handler, which returns the chosen gallery pictures to the page as
 * one message. The portal is reached by launching SpaceActivity and is taken from the top of the
 * stack. Pictures come back joined by "|", each one a JPEG data URI. GIFs are left out, damaged
 * files are dropped without leaving an empty slot, and choosing nothing sends no reply. NATIVE
 * graphics mode lets real bitmaps be encoded and decoded.
 */
package com.syvoto.YZHpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectPicturesTest {

    private Activity portal;

    @Before
    public void openPortalOverSpace() {
        AppHost.launch(SpaceActivity.class, null);
        AppHost.run(50);
        portal = AppHost.top().activity();
    }

    @After
    public void closeAll() {
        AppHost.closeAll();
    }

    @Test
    public void newestPicturesComeBackAsJpegDataUrisWithoutGifs() throws Exception {
        // Three files are added with a limit of 2. The reply must hold newer.png and then
        // older.jpg, newest first, with the GIF skipped. That gives widths 50 and 40, and the PNG
        // must also arrive as JPEG.
        AppHost.addMedia("older.jpg", AppHost.image(40, 20, Bitmap.CompressFormat.JPEG), 0);
        AppHost.addMedia("newer.png", AppHost.image(50, 25, Bitmap.CompressFormat.PNG), 0);
        AppHost.addMedia("newest.gif", Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", Base64.DEFAULT), 0);

        AppHost.callBridge(portal, "APPselectPictures", "2", "pictures");
        AppHost.runUntil(() -> AppHost.reply(portal, "pictures") != null);

        // "|" is escaped because split takes a regular expression, and a bare | would split
        // between every character.
        String[] pictures = AppHost.reply(portal, "pictures").getString("message").split("\\|");
        assertEquals(2, pictures.length);
        int[] widths = {50, 40};
        for (int i = 0; i < pictures.length; i++) {
            String prefix = "data:image/jpg;base64,";
            assertEquals(prefix, pictures[i].substring(0, prefix.length()));
            byte[] jpeg = Base64.decode(pictures[i].substring(prefix.length()), Base64.DEFAULT);
            // FF D8 are the opening bytes of every JPEG, so this proves the data was re-encoded.
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
            assertEquals(widths[i], BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        }
    }

    @Test
    public void aDamagedPictureIsLeftOutWithoutAStraySeparator() throws Exception {
        // 200 KB of zero bytes cannot be decoded as an image.
        File damaged = AppHost.addMedia("damaged.jpg", new byte[200 * 1024], 0);
        // Decoded once here on the main thread: Robolectric's native decoder crashes the JVM when its
        // first two decodes run at once, as the compressor's and the app's would.
        assertNull(BitmapFactory.decodeFile(damaged.getPath()));
        AppHost.addMedia("photo.jpg", AppHost.image(40, 20, Bitmap.CompressFormat.JPEG), 0);

        AppHost.callBridge(portal, "APPselectPictures", "2", "pictures");
        AppHost.runUntil(() -> AppHost.reply(portal, "pictures") != null);

        String message = AppHost.reply(portal, "pictures").getString("message");
        // Only the good photo survives, so the message is a single data URI with no separator.
        assertTrue(message.startsWith("data:image/jpg;base64,"));
        assertFalse(message.contains("|"));
    }

    @Test
    public void nothingChosenSendsNoReply() {
        AppHost.callBridge(portal, "APPselectPictures", "2", "pictures");
        // The test waits 2000 ms and expects no reply at all.
        AppHost.run(2000);
        assertNull(AppHost.lastReply(portal));
    }
}
