/*
 * Robolectric tests of the helper code. They cover time formatting under the system 12/24-hour
 * setting, down-sampling of a large PNG by MainActivity.getLocalBitmap and its null result for a
 * non-image, and reading and writing the lock settings through the content provider. Only the
 * settings test registers the provider. The image test needs native graphics so that real pixels
 * are encoded and decoded.
 */
package com.talrarex.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.talrarex.unlock.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import xbh.platform.middleware.contentprovider.XBHContentProvider;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void timeFollowsThe12Or24HourSetting() {
        Calendar afternoon = Calendar.getInstance();
        // 15:05 gives different 24- and 12-hour results, 15:05 and 03:05. The calendar date plays
        // no part.
        afternoon.set(2026, Calendar.DECEMBER, 16, 15, 5);
        // TIME_12_24 is the system setting that DateFormat.is24HourFormat reads.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("15:05", new MyDateUtil(app).getChangeTimeFormat(afternoon.getTime()));
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertEquals("03:05", new MyDateUtil(app).getChangeTimeFormat(afternoon.getTime()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void localBitmapIsSampledDownToTheScreenOrNull() throws Exception {
        File big = tmp.newFile("big.png");
        try (FileOutputStream out = new FileOutputStream(big)) {
            // A blank 4000x2200 image. PNG is lossless, so the quality argument of 0 has no
            // effect.
            Bitmap.createBitmap(4000, 2200, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 0, out);
        }
        Bitmap bitmap = MainActivity.getLocalBitmap(big.getPath());
        // 2000x1100 is exactly half of 4000x2200, which means the file was decoded with a sample
        // size of 2.
        assertEquals(2000, bitmap.getWidth());
        assertEquals(1100, bitmap.getHeight());
        // An empty text file cannot be decoded, so the loader returns null rather than throwing.
        assertNull(MainActivity.getLocalBitmap(tmp.newFile("notes.txt").getPath()));
    }

    @Test
    public void lockSettingsGoThroughTheProvider() {
        Robolectric.setupContentProvider(XBHContentProvider.class, ContentProviderImpl.AUTOHORITY);
        // Defaults before any write: the switch reads "false" and the picture path is a single
        // space.
        assertEquals("false", ContentProviderImpl.getLockPasswdEnable(app));
        assertEquals(" ", ContentProviderImpl.getLockPictruePath(app));
        ContentProviderImpl.setLockPasswd(app, "1234");
        // Two picture paths joined by "path:" are stored and read back as one unchanged string.
        ContentProviderImpl.setLockPictruePath(app, "/a.pngpath:/b.png");
        ContentProviderImpl.setLockPasswdEnable(app, "true");
        assertEquals("1234", ContentProviderImpl.getLockPasswd(app));
        assertEquals("/a.pngpath:/b.png", ContentProviderImpl.getLockPictruePath(app));
        assertEquals("true", ContentProviderImpl.getLockPasswdEnable(app));
    }
}
