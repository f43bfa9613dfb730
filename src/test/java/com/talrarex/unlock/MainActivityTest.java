/*
 * Robolectric tests of the lock screen activity. Each test registers the settings provider, writes
 * any password or picture settings before calling start(), then drives the activity with timed
 * touches, key events and broadcasts. Results are read back from views, background resources or
 * pixels, recorded broadcasts, toasts and isFinishing(). Every test must call start(), because
 * tearDown reads activity.
 */
package com.talrarex.unlock;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talrarex.fragment.PasswordFragment;
import com.talrarex.utils.ContentProviderImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import xbh.platform.middleware.contentprovider.XBHContentProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Clock for synthetic touch events, in ms, advanced only by tap(), so the gaps between taps
     * are exact and do not depend on real time.
     */
    private long eventTime = 1000;

    @Before
    public void setUp() {
        // Registers the provider class under the authority ContentProviderImpl queries, so each
        // test starts from default settings with no password and the switch off.
        Robolectric.setupContentProvider(XBHContentProvider.class, ContentProviderImpl.AUTOHORITY);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Skipped when the test has already destroyed the activity, as
        // resumeAndDestroyTellThePlatform does. A finishing but undestroyed activity still goes
        // through pause, stop and destroy.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void start() {
        // setup() runs create, start, postCreate, resume and visible, so the resume-time
        // broadcasts are already recorded when start() returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Polls every 50 ms for up to seconds*20 rounds, so waitFor(15, …) gives about 15 s. Each
     * round it idles the main looper so that results posted from other threads get applied. The
     * final assert makes a timeout fail the test.
     */
    private void waitFor(int seconds, BooleanSupplier done) throws InterruptedException {
        // the clock runs on a pool thread and Glide on its own
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Sends only an ACTION_DOWN at (10,10), with downTime and eventTime both set to the advanced
     * clock. It then idles the looper so that anything the tap triggers has run before the next
     * check.
     */
    private void tap(long after) {
        eventTime += after;
        activity.dispatchTouchEvent(MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The 1000 ms lead keeps this pair apart from any earlier tap. The 100 ms gap is inside the
     * double-tap window, where 300 ms counts and 500 ms does not.
     */
    private void doubleTap() {
        tap(1000);
        tap(100);
    }

    /**
     * Turns every broadcast sent so far, in order, into its action. When the intent has a boolean
     * show extra, "=true" or "=false" is appended. Tests can then compare plain strings and list
     * positions.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction() + (intent.hasExtra("show") ? "=" + intent.getBooleanExtra("show", false) : ""));
        }
        return actions;
    }

    /**
     * Resource id that the root background was created from. Resource backgrounds are checked this
     * way; picture backgrounds are checked by pixel in shownColor().
     */
    private int background() {
        return shadowOf(activity.findViewById(R.id.root).getBackground()).getCreatedFromResId();
    }

    /**
     * Writes an 8x8 PNG of one solid colour into the temporary folder, so any single pixel of the
     * decoded image shows which file is on screen.
     */
    private File picture(String name, int color) throws Exception {
        File file = tmp.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * 0 is fully transparent black, which neither test picture uses, so it means no picture is
     * shown yet.
     */
    private int shownColor() {
        Drawable bg = activity.findViewById(R.id.root).getBackground();
        return bg instanceof BitmapDrawable ? ((BitmapDrawable) bg).getBitmap().getPixel(0, 0) : 0;
    }

    @Test
    public void clockShowsTimeDateAndWeekdayOverWallpaper() throws Exception {
        start();
        TextView time = activity.findViewById(R.id.tv_time);
        waitFor(15, () -> time.getText().toString().matches("\\d\\d:\\d\\d"));
        // The date line must be four-two-two digits, a tab, then weekday letters. The time check
        // above accepts either the 12- or the 24-hour setting.
        assertTrue(((TextView) activity.findViewById(R.id.tv_date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d\t\\p{L}+"));
        assertEquals(app.getString(R.string.click_remind), ((TextView) activity.findViewById(R.id.click_remind)).getText());
        // With no picture setting, the default wallpaper resource is the background.
        assertEquals(R.drawable.wallpaper_00, background());
    }

    /**
     * Native graphics mode makes PNG encoding and decoding keep real pixels, which shownColor()
     * depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lockPicturesTakeTurnsAsBackground() throws Exception {
        String red = picture("red.png", Color.RED).getPath();
        String blue = picture("blue.png", Color.BLUE).getPath();
        // Two paths are joined with the literal separator "path:".
        ContentProviderImpl.setLockPictruePath(app, red + "path:" + blue);
        // With the password switch on, the first doubleTap of each pair opens the password screen
        // and the second leaves it, instead of unlocking.
        ContentProviderImpl.setLockPasswdEnable(app, MainActivity.TRUE);
        start();
        waitFor(15, () -> shownColor() == Color.RED);
        // leaving the password screen brings the next picture at once, well before the next 10 s tick, wrapping round
        doubleTap();
        doubleTap();
        waitFor(3, () -> shownColor() == Color.BLUE);
        doubleTap();
        doubleTap();
        waitFor(3, () -> shownColor() == Color.RED);
    }

    @Test
    public void doubleTapWithoutPasswordUnlocks() {
        start();
        tap(1000);
        tap(500);
        assertFalse(activity.isFinishing());
        assertFalse(broadcasts().contains(MainActivity.UNLOCK));
        // The 500 ms gap was too slow to unlock, but that tap then serves as the first of a new
        // pair. This tap, 300 ms later, completes it.
        tap(300);
        assertTrue(activity.isFinishing());
        assertTrue(broadcasts().contains(MainActivity.UNLOCK));
    }

    @Test
    public void doubleTapWithPasswordOpensPasswordScreenAndEachWayBackLeavesIt() {
        ContentProviderImpl.setLockPasswdEnable(app, MainActivity.TRUE);
        start();
        // Three ways out of the password screen, each tried after a fresh double tap: a second
        // double tap, onBackPressed(), and a raw Back key-down. None of them may finish the
        // activity.
        Runnable[] leaves = {
                this::doubleTap,
                () -> activity.onBackPressed(),
                () -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))};
        for (Runnable leave : leaves) {
            doubleTap();
            assertTrue(activity.getFragmentManager().findFragmentById(R.id.bottom_layout) instanceof PasswordFragment);
            // While the password screen is up, the tap reminder is hidden and the background
            // switches to the password background resource.
            assertEquals(View.GONE, activity.findViewById(R.id.click_remind).getVisibility());
            assertEquals(R.drawable.lock_passowrd_bg, background());
            leave.run();
            // Idles the main looper so that any work the exit step posted has run before the
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.getFragmentManager().findFragmentById(R.id.bottom_layout));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.click_remind).getVisibility());
            assertEquals(R.drawable.wallpaper_00, background());
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlyTheRightPasswordUnlocks() {
        ContentProviderImpl.setLockPasswd(app, "1234");
        ContentProviderImpl.setLockPasswdEnable(app, MainActivity.TRUE);
        start();
        doubleTap();
        View screen = activity.findViewById(R.id.bottom_layout);
        TextView password = screen.findViewById(R.id.et_password);
        // An empty entry and a wrong one are both rejected with the same toast, and the activity
        // stays open.
        for (String wrong : new String[] {"", "4321"}) {
            password.setText(wrong);
            screen.findViewById(R.id.btn_unlock).performClick();
            assertFalse(activity.isFinishing());
            assertEquals(app.getString(R.string.password_wrong), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(broadcasts().contains(MainActivity.UNLOCK));
        password.setText("1234");
        screen.findViewById(R.id.btn_unlock).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(broadcasts().contains(MainActivity.UNLOCK));
    }

    @Test
    public void closeBroadcastUnlocksOnlyFromSendersWithThePermission() {
        start();
        app.sendBroadcast(new Intent("com.talrarex.Unlock.close"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // The sender is the app itself, so granting it the permission is what lets the second,
        // identical broadcast through.
        shadowOf(app).grantPermissions("com.talrarex.unlock.permission.CLOSE");
        app.sendBroadcast(new Intent("com.talrarex.Unlock.close"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(broadcasts().contains(MainActivity.UNLOCK));
    }

    @Test
    public void resumeAndDestroyTellThePlatform() {
        start();
        // Resume sends exactly these seven broadcasts in this order, with the screen-lock and
        // lock-view ones carrying show=true.
        assertEquals(List.of("com.android.close.annotation.menu", "android.intent.action.NAVIGATION_CLOSE",
                "com.talrarex.screen.lock=true", "com.talrarex.force.dismiss.usb.dialog",
                "android.intent.action.HIDE_USB_WINDOW", MainActivity.ACTION_HIDE_SOURCE_INPUT,
                "android.intent.action.XBH_LOCK_VIEW_SHOW=true"), broadcasts());
        controller.pause().stop().destroy();
        // The recorded list only grows, so destroy's two broadcasts sit at indices 7 and 8, both
        // with show=false.
        assertEquals(List.of("com.talrarex.screen.lock=false", "android.intent.action.XBH_LOCK_VIEW_SHOW=false"),
                broadcasts().subList(7, 9));
        // After destroy, no receiver for the close action is left registered.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.talrarex.Unlock.close")).isEmpty());
    }

    @Test
    public void keysAreSwallowedBut1990() {
        start();
        // Volume and Back key-downs return true, meaning they are consumed without finishing. Key
        // code 1990 is the only one here that returns false.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 1990)));
        assertFalse(activity.isFinishing());
    }
}
