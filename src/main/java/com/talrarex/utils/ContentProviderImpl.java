/*
 * Static helpers that read and write lock-screen settings held in a content provider. Each setter
 * updates one column through a column-specific URI and then runs "sync" through runSystemCmd,
 * blocking until it exits. Each getter queries the whole userinfo URI, reads one column from the
 * first row, and returns an empty string when the cursor has no rows. MainActivity reads the
 * picture path and password-enable values from here.
 */
package com.talrarex.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;

public class ContentProviderImpl {

    public static final String AUTOHORITY = "xbh.platform.middleware.contentprovider.XBHContentProvider";
    public static final String TUSERNAME = "userinfo";

    /**
     * Getters query this base URI for all columns; setters use the per-column URIs below, which
     * append the column name.
     */
    public static final Uri USER_ALL_URI = Uri.parse("content://"+AUTOHORITY+"/"+TUSERNAME);

    public static final int USER_ITEM_ALL = 1;


    public static final String SOURCE_INDEX = "source_index";
    public static final Uri USER_SOURCE_INDEX_URI = Uri.parse("content://"+AUTOHORITY+"/"+TUSERNAME + "/" + SOURCE_INDEX);
    public static final int USER_ITEM_SOURCE_INDEX = 2;

    public static final String BOOTSOURCE_INDEX = "bootsource_index";
    public static final Uri USER_BOOTSOURCE_PATH_URI = Uri.parse("content://"+AUTOHORITY+"/"+TUSERNAME + "/" + BOOTSOURCE_INDEX);
    public static final int USER_ITEM_BOOTSOURCE_INDEX = 3;


    public static final String WALLPAPER_INDEX = "wallpaper_index";
    public static final Uri USER_WALLPAPER_INDEX_URI = Uri.parse("content://"+AUTOHORITY+"/"+TUSERNAME + "/" + WALLPAPER_INDEX);
    public static final int USER_ITEM_WALLPAPER_INDEX = 4;

    public static final String WALLPAPER_PATH = "wallpaper_path";
    public static final Uri USER_WALLPAPER_PATH_URI = Uri.parse("content://"+AUTOHORITY+"/"+TUSERNAME + "/" + WALLPAPER_PATH);
    public static final int USER_ITEM_WALLPAPER_PATH = 5;

    public static final String LOCK_PASSWD = "lock_passwd";
    public static final Uri USER_LOCK_PASSWD_URI = Uri.parse("content://"+AUTOHORITY+"/"+TUSERNAME + "/" + LOCK_PASSWD);
    public static final int USER_ITEM_LOCK_PASSWD = 6;

    public static final String LOCK_PIC_PATH = "lock_pic_path";
    public static final Uri USER_LOCK_PIC_PATH_URI = Uri.parse("content://"+AUTOHORITY+"/"+TUSERNAME + "/" + LOCK_PIC_PATH);
    public static final int USER_ITEM_LOCK_PIC_PATH = 7;

    public static final String LOCK_PASSWD_ENABLE = "lock_passwd_enable";
    public static final Uri USER_LOCK_PASSWD_ENABLE_URI = Uri.parse("content://"+AUTOHORITY+"/"+TUSERNAME + "/" + LOCK_PASSWD_ENABLE);


    /**
     * Updates with a null selection, so which rows change is decided by the provider.
     */
    public static void setLockPasswd(Context context, String lockPasswd) {

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(LOCK_PASSWD, lockPasswd);

        cr.update(USER_LOCK_PASSWD_URI, values, null, null);
        // Sync runs after every write and blocks the calling thread until the command finishes.
        runSystemCmd("sync");
    }
    /**
     * Returns "" for an empty table, otherwise the first row's LOCK_PASSWD value.
     */
    public static String getLockPasswd(Context context) {
        String result = "";

        ContentResolver cr = context.getContentResolver();
        Cursor cusor = cr.query(USER_ALL_URI, null, null, null, null);

        // The cursor is closed on both branches before returning.
        if (!cusor.moveToFirst()) {
            result = "";
            cusor.close();
        } else {
            result = cusor.getString(cusor.getColumnIndex(LOCK_PASSWD));
            cusor.close();
        }

        return result;
    }

    public static void setLockPictruePath(Context context, String lockPictruePath) {

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(LOCK_PIC_PATH, lockPictruePath);

        cr.update(USER_LOCK_PIC_PATH_URI, values, null, null);
        runSystemCmd("sync");
    }
    /**
     * The returned string may hold several paths separated by "path:", which MainActivity splits.
     */
    public static String getLockPictruePath(Context context) {
        String result = "";

        ContentResolver cr = context.getContentResolver();
        Cursor cusor = cr.query(USER_ALL_URI, null, null, null, null);

        if (!cusor.moveToFirst()) {
            result = "";
            cusor.close();
        } else {
            result = cusor.getString(cusor.getColumnIndex(LOCK_PIC_PATH));
            cusor.close();
        }

        return result;
    }

    /**
     * Runs the command directly with Runtime.exec, without a shell, then waits for it to exit and
     * destroys the process. IOException and InterruptedException are printed and swallowed, so
     * callers never learn that it failed.
     */
    public static void runSystemCmd(String cmd) {
        try {
            //获取当前的进程
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(cmd);
            process.waitFor();
            process.destroy();
        } catch (IOException | InterruptedException e) {


            e.printStackTrace();
        }
    }

    public static void setLockPasswdEnable(Context context, String enablePasswd){

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(LOCK_PASSWD_ENABLE, enablePasswd);

        cr.update(USER_LOCK_PASSWD_ENABLE_URI, values, null, null);
        runSystemCmd("sync");
    }
    /**
     * Returns the raw string; MainActivity treats only "true" as enabled.
     */
    public static String getLockPasswdEnable(Context context) {
        String result = "";

        ContentResolver cr = context.getContentResolver();
        Cursor cusor = cr.query(USER_ALL_URI, null, null, null, null);

        if (!cusor.moveToFirst()) {
            result = "";
            cusor.close();
        } else {
            result = cusor.getString(cusor.getColumnIndex(LOCK_PASSWD_ENABLE));
            cusor.close();
        }

        return result;
    }

}
