// Stand-in for Umeng push's UmengNotificationClickHandler (com.umeng.message), written from this app's calls.
// The app overrides both methods; PushAgent.deliverNotificationClick calls launchApp.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    /** A click on a notification whose action is the app's own. */
    public void dealWithCustomAction(Context context, UMessage msg) {
    }

    /** A click on a notification that opens the app. */
    public void launchApp(Context context, UMessage msg) {
    }
}
