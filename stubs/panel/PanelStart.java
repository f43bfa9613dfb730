/*
 * Stand-in for the panel that hosts the lock screen (the start): `mvn -q test -Dtest=PanelStart`.
 * Registers the XBH provider stand-in, opens MainActivity on a 1280x720 screen, waits for the clock,
 * prints what the screen shows and saves it as target/lock-screen.png.
 */
package panel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrarex.unlock.MainActivity;
import com.talrarex.unlock.R;
import com.talrarex.utils.ContentProviderImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import xbh.platform.middleware.contentprovider.XBHContentProvider;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PanelStart {
    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(XBHContentProvider.class, ContentProviderImpl.AUTOHORITY);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView time = activity.findViewById(R.id.tv_time);
        for (int i = 0; i < 300 && time.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("time:   " + time.getText());
        System.out.println("date:   " + ((TextView) activity.findViewById(R.id.tv_date)).getText());
        System.out.println("remind: " + ((TextView) activity.findViewById(R.id.click_remind)).getText());
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/lock-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/lock-screen.png");
    }
}
