// Stand-in for Umeng share's ShareAction (com.umeng.socialize), written from this app's calls.
// open() shows the share board: a list dialog of the display list's platforms (android.app.AlertDialog;
// a test picks one with ShadowAlertDialog's clickOnItem). Picking one shares the web page: the callback
// hears onStart, then onResult (or onError when the app configured no app id for the platform) on the
// main looper. The last share is kept for tests: getLastPlatform(), getLastWeb().
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static SHARE_MEDIA lastPlatform;
    private static UMWeb lastWeb;

    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Shows the share board; items are the display list's platforms, in order, by name. */
    public void open() {
        final SHARE_MEDIA[] platforms = displayList;
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].name();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(platforms[which]);
                    }
                })
                .show();
    }

    private void share(final SHARE_MEDIA platform) {
        final UMWeb shared = web;
        final UMShareListener listener = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(platform);
                }
                if (!PlatformConfig.isConfigured(platform)) {
                    if (listener != null) {
                        listener.onError(platform, new IllegalStateException(platform + " is not configured"));
                    }
                    return;
                }
                lastPlatform = platform;
                lastWeb = shared;
                if (listener != null) {
                    listener.onResult(platform);
                }
            }
        });
    }

    /** Stand-in only, for tests: the platform of the last completed share, or null. */
    public static SHARE_MEDIA getLastPlatform() {
        return lastPlatform;
    }

    /** Stand-in only, for tests: the web page (url, title, description, thumb) of the last completed share. */
    public static UMWeb getLastWeb() {
        return lastWeb;
    }
}
