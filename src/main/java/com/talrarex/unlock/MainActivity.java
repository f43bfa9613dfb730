/*
 * Runs a full-screen lock screen that shows the time and date over a wallpaper and unlocks on a
 * double tap. onCreate calls initView, which reads the password flag and the picture list from the
 * provider and starts getNewTime. getNewTime's worker loop posts UPDATE_TIME to mHandler every ten
 * seconds, and the handler refreshes the clock and rotates the custom wallpaper on the main
 * thread. onTouchEvent either toggles the password fragment through addFragment and popFragment,
 * or broadcasts UNLOCK and finishes. onResume announces the lock and registers the close receiver,
 * and onDestroy reverses both; isPasswordInterface, count and isTime are the state they share.
 */
package com.talrarex.unlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.talrarex.fragment.PasswordFragment;
import com.talrarex.utils.BitmapUtil;
import com.talrarex.utils.ContentProviderImpl;
import com.talrarex.utils.MyDateUtil;
import com.talrarex.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    private static final String ACTION_HIDE_USB_WINDOW = "android.intent.action.HIDE_USB_WINDOW";
    private static final String FORCE_DISMISS_USB_DIALOG = "com.talrarex.force.dismiss.usb.dialog";
    private RelativeLayout root;
    private TextView tvTime,tvDate;
    private TextView mClickRemind;
    /**
     * Event times of the last two ACTION_DOWN touches; both at 0 means no tap is pending.
     */
    private long firsttime;
    private long secondtime;
    /**
     * Keeps the getNewTime loop running; onDestroy clears it so the worker thread exits after its
     * current sleep.
     */
    private boolean isTime = true;
    private static final int INTERVAL_TIME = 10*1000;
    /**
     * True while PasswordFragment is shown; it stops wallpaper rotation and makes a double tap
     * close the fragment instead of opening it.
     */
    private boolean isPasswordInterface = false;
    private boolean isPassword = false;
    private Context mContext;
    private static final String LOG = "window";
    /**
     * Static, so it is shared by every instance of this activity; it pairs registerReceiver in
     * onResume with unregisterReceiver in onDestroy.
     */
    private static boolean registerFlag = false;
    private XBHUnLockerReceiver mRecv;

    public static String UNLOCK = "unlock";
    /**
     * Index into picture_path of the next wallpaper to load; the handler wraps it to 0 when it
     * runs past the end.
     */
    private int count = 0;
    private List<String> picture_path = new ArrayList<String>();
    public static int MSG_LOCK_SUCESS = 291;
    public static int UPDATE_TIME = 564;

    public static final String ACTION_HIDE_SOURCE_INPUT = "xbh.intent.action.HIDE_SOURCE_INPUT";

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    private int screenWidth;
    private int screenHeight;

    private Bitmap bitmap;

    /**
     * Number of custom picture entries; 0 means the built-in wallpaper is used and nothing
     * rotates.
     */
    private int mWallPaperLenth;
    private int mWallPaperIndex;

    /**
     * Built-in wallpapers; entry 0 is also the Glide placeholder while a custom picture loads.
     */
    private int[] mWallPaper = new int[] {
            R.drawable.wallpaper_00,
    };

    private String ACTION_XBH_LOCK_VIEW_SHOW = "android.intent.action.XBH_LOCK_VIEW_SHOW";

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (MSG_LOCK_SUCESS == msg.what) {
                finish();
            }
            // UPDATE_TIME messages carry the Date to display in msg.obj.
            if (UPDATE_TIME == msg.what) {
                Date d = (Date) msg.obj;
                // Rotation is skipped on the password screen because addFragment has put its own
                // background on root.
                if (mWallPaperLenth != 0 && !isPasswordInterface) {
                    // Wraps the index, e.g. with 3 paths a count of 3 goes back to 0.
                    if (count >= picture_path.size()) {
                        count = 0;
                    }
                    try {
                        // Glide loads asynchronously, scaled to the screen size measured in
                        // onCreate, and onResourceReady replaces root's background once the bitmap
                        // is decoded.
                        Glide.with(mContext)
                                .load(picture_path.get(count))
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .placeholder(mWallPaper[0])
                                .override(screenWidth, screenHeight)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        root.setBackground(new BitmapDrawable(resource));
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "handleMessage: [picture_path] == " + picture_path.size());
                        Log.d(TAG, "handleMessage: [count] == " + count);
                    }
                    // Advanced even when the load throws, so the next message moves on to the
                    // following path.
                    count ++;
                }

                // Clock and date are refreshed on every UPDATE_TIME, whether or not a wallpaper
                // was loaded.
                MyDateUtil myDateUtil = new MyDateUtil(mContext);
                String timer = myDateUtil.getChangeTimeFormat(d);
                tvTime.setText(timer);
                String date = myDateUtil.getChangeDateFormat(d);
                String week = myDateUtil.getChangeWeekFormat(d);
                tvDate.setText(date+"\t"+week);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_main);
        initView();
        mRecv = new XBHUnLockerReceiver();

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, "[Lock]: DisplayMetrics = " + screenWidth + " x " + screenHeight);
    }

    @Override
    protected void onResume() {
        // Clears double-tap state so that a tap made before the pause is not paired with the next
        // one.
        firsttime = 0;
        secondtime = 0;

        // Sends broadcasts on every resume: closing the annotation menu and the navigation, hiding
        // USB and source-input windows, and lock "show" true.
        Intent intent = new Intent("com.android.close.annotation.menu");
        sendBroadcast(intent);

        Intent navi = new Intent("android.intent.action.NAVIGATION_CLOSE");
        sendBroadcast(navi);

        Intent mIntent = new Intent("com.talrarex.screen.lock");
        mIntent.putExtra("show", true);
        sendBroadcast(mIntent);

        Intent dialog = new Intent(FORCE_DISMISS_USB_DIALOG);
        // With data set, the intent only reaches receivers whose filter accepts a file-scheme data
        // URI.
        dialog.setData(Uri.parse("file:com.talrarex.unlock"));
        sendBroadcast(dialog);

        Intent hideUSBWindowIntent = new Intent(ACTION_HIDE_USB_WINDOW);
        sendBroadcast(hideUSBWindowIntent);

        Intent sourceIntent = new Intent(ACTION_HIDE_SOURCE_INPUT);
        sendBroadcast(sourceIntent);

        Intent intent1 = new Intent(ACTION_XBH_LOCK_VIEW_SHOW);
        intent1.putExtra("show", true);
        sendBroadcast(intent1);
        Log.d(LOG, "ACTION_XBH_LOCK_VIEW_SHOW true"  + " broadcast has send");
        // Registered once; only senders holding the named permission can deliver the close action.
        if (!registerFlag) {
            registerFlag = true;
            IntentFilter intentFilter =  new IntentFilter();
            intentFilter.addAction("com.talrarex.Unlock.close");
            registerReceiver(mRecv, intentFilter, "com.talrarex.unlock.permission.CLOSE", null);

        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mClickRemind.setVisibility(View.VISIBLE);
        Intent intent = new Intent("com.talrarex.screen.lock");
        intent.putExtra("show", false);
        sendBroadcast(intent);

        // Stops the worker loop and drops queued handler messages so no update touches the views
        // after destruction.
        isTime = false;
        mHandler.removeCallbacksAndMessages(null);

        if (registerFlag) {
            registerFlag = false;
            unregisterReceiver(mRecv);
        }

        // Pairs with the show=true broadcast from onResume.
        Intent recover = new Intent(ACTION_XBH_LOCK_VIEW_SHOW);
        recover.putExtra("show", false);
        sendBroadcast(recover);
        Log.d(LOG, "ACTION_XBH_LOCK_VIEW_SHOW false"  + " broadcast has send");
    }

    private void initView(){
        root = findViewById(R.id.root);
        tvTime = findViewById(R.id.tv_time);
        tvDate = findViewById(R.id.tv_date);
        mClickRemind = findViewById(R.id.click_remind);
        // Password mode is on only when the provider returns exactly "true"; null, empty or any
        // other value turns it off.
        String temp = ContentProviderImpl.getLockPasswdEnable(mContext);
        String tempList[] = null;
        if (TRUE.equals(temp)) {
            isPassword = true;
        } else {
            isPassword = false;
        }
        String IMG_PATH = ContentProviderImpl.getLockPictruePath(mContext);
        // A null or blank setting falls back to the built-in wallpaper.
        if (IMG_PATH == null || IMG_PATH.trim().isEmpty()) {
            mWallPaperLenth = 0;
        } else {
            // Splits the stored setting on "path:", e.g. "/a.jpgpath:/b.jpg" gives two entries,
            // "/a.jpg" and "/b.jpg"; trailing empty pieces are dropped.
            tempList = IMG_PATH.split("path:");
            mWallPaperLenth = tempList.length;
        }


        if (mWallPaperLenth != 0) {
            for (int i = 0; i < mWallPaperLenth; i++) {
                picture_path.add(tempList[i]);
            }
        } else {
            mWallPaperIndex = 0;
            root.setBackgroundResource(mWallPaper[mWallPaperIndex]);
        }
        // Starts the update loop; it posts its first message at once, so the clock fills in
        // without a ten-second wait.
        getNewTime();
    }

    private void getNewTime() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // Posts the current time and then sleeps; an interrupt is only logged, and the
                // loop ends only when isTime becomes false.
                while (isTime){
                    Date d = new Date();
                    Message msg = new Message();
                    msg.obj = d;
                    msg.what = UPDATE_TIME;
                    // mHandler was created on the main thread, so handleMessage runs there and can
                    // touch the views.
                    mHandler.sendMessage(msg);
                    try {
                        Thread.sleep(INTERVAL_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Double-tap detection on ACTION_DOWN: downs at 1000 and 1300 ms differ by 300 < 400 and
        // trigger; downs at 1000 and 1500 differ by 500, so 1500 becomes the new first tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(0 == firsttime && 0 == secondtime) {
                firsttime = event.getEventTime();
            } else if(0 != firsttime && 0 == secondtime) {
                secondtime = event.getEventTime();
                if(secondtime - firsttime < 400){
                    firsttime = 0;
                    secondtime = 0;
                    // With a password, a double tap toggles the password fragment; without one it
                    // broadcasts UNLOCK and closes the lock screen.
                    if (isPassword) {
                        if (isPasswordInterface) {
                            popFragment();
                        } else {
                            addFragment();
                        }
                    }else {
                        Intent intent = new Intent();
                        intent.setAction(UNLOCK);
                        sendBroadcast(intent);
                        finish();
                    }
                }else {
                    firsttime = secondtime;
                    secondtime = 0;
                }
            }
        }
        // Always returns false, whether or not the touch triggered anything.
        return false;
    }


    @SuppressLint("ResourceAsColor")
    public void addFragment(){
        // Set before changing the background so that a pending UPDATE_TIME does not paint a custom
        // wallpaper over the password background.
        isPasswordInterface = true;
        root.setBackgroundResource(R.drawable.lock_passowrd_bg);
        mClickRemind.setVisibility(View.GONE);
        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
        // Placed on the back stack so that popBackStack in popFragment removes it.
        mTransaction.replace(R.id.bottom_layout,new PasswordFragment()).addToBackStack(null).commit();
    }

    public void popFragment(){
        isPasswordInterface = false;
        getFragmentManager().popBackStack();
        mClickRemind.setVisibility(View.VISIBLE);
        // Restores the background: the built-in resource directly, or an immediate UPDATE_TIME so
        // the handler loads the next custom picture.
        if (mWallPaperLenth == 0) {
            root.setBackgroundResource(mWallPaper[mWallPaperIndex]);
        } else {
            Date d = new Date();
            Message msg = new Message();
            msg.obj = d;
            msg.what = UPDATE_TIME;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Decodes the file through BitmapUtil with 1920 and 1080 as the size arguments; any exception
     * is printed and null returned.
     */
    public static Bitmap getLocalBitmap(String url) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtil.decodeSampledBitmapFromFile(url, 1920, 1080);
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }


    @Override
    public void onBackPressed() {
        // Back is not passed to super, so it only closes the password fragment and never leaves
        // the activity.
        if (isPasswordInterface) {
            popFragment();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key by returning true, except an ACTION_DOWN of key code 1990, which
        // returns false and so is left to default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isPasswordInterface) {
                    popFragment();
                }
            } else if (keyCode == 1990) {
                return false;
            }
        }
        return true;
    }

    class XBHUnLockerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The close action unlocks the same way as a double tap without a password: broadcast
            // UNLOCK, then finish.
            if(intent.getAction().equals("com.talrarex.Unlock.close")) {
                Intent it = new Intent();
                it.setAction(UNLOCK);
                sendBroadcast(it);
                ((MainActivity)mContext).finish();
            }
        }
    }
}
