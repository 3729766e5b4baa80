// Stand-in for Umeng share's UMShareConfig (com.umeng.socialize), written from this app's calls.
package com.umeng.socialize;

public class UMShareConfig {
    /**
     * Whether getting the user's profile signs in again each time. The app turns it on, and the
     * stand-in signs in on every UMShareAPI.getPlatformInfo anyway, so there is nothing to keep.
     */
    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
