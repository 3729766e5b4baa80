// Stand-in for youth Banner 1.4's OnBannerListener (com.youth.banner.listener), written from this
// app's calls: told the position of the banner image that was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
