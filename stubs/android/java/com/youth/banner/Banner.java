// Stand-in for youth Banner 1.4 (com.youth.banner.Banner), written from this app's calls and
// layouts: a FrameLayout showing one image of a list at a time, through the given ImageLoader, with
// its title and a dot indicator in a bar at the bottom. With auto play it moves to the
// next image every delay time while it is on screen. A tap tells the OnBannerListener the position
// of the image shown.
// Banner styles: 0 no indicator, 1 dots, 4 dots and title (the app's). Indicator gravity: 5 left, 6 centre, 7 right.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView imageView;
    private final TextView titleView;
    private final LinearLayout indicator;
    private final float density;

    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private List<?> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private int style = 1;
    private boolean autoPlay = true;
    private int delayTime = 2000;
    private boolean started;
    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % images.size();
            show();
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#44000000"));
        int padding = dp(8);
        bar.setPadding(padding, padding / 2, padding, padding / 2);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        bar.addView(titleView);
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        bar.addView(indicator, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && current < images.size()) {
                    listener.OnBannerClick(current);
                }
            }
        });
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setBannerStyle(int style) {
        this.style = style;
    }

    public void setBannerTitles(List<String> titles) {
        this.titles = titles != null ? titles : new ArrayList<String>();
    }

    public void isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Milliseconds each image stays with auto play. */
    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setIndicatorGravity(int gravity) {
        indicator.setGravity(gravity == 5 ? Gravity.LEFT : gravity == 7 ? Gravity.RIGHT : Gravity.CENTER);
    }

    public void setImages(List<?> images) {
        this.images = images != null ? images : new ArrayList<>();
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    /** Shows the first image with the settings made so far, and starts auto play. */
    public void start() {
        started = true;
        current = 0;
        indicator.removeAllViews();
        if (style != 0 && images.size() > 1) {
            for (int i = 0; i < images.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
                lp.setMargins(dp(3), dp(3), dp(3), dp(3));
                indicator.addView(dot, lp);
            }
        }
        titleView.setVisibility(style >= 3 ? View.VISIBLE : View.GONE);
        ((View) titleView.getParent()).setVisibility(style == 0 ? View.GONE : View.VISIBLE);
        show();
        play();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        play();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private void play() {
        handler.removeCallbacks(next);
        if (started && autoPlay && images.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(next, delayTime);
        }
    }

    private void show() {
        if (images.isEmpty()) {
            imageView.setImageDrawable(null);
            titleView.setText("");
            return;
        }
        if (imageLoader != null) {
            imageLoader.displayImage(getContext(), images.get(current), imageView);
        }
        titleView.setText(current < titles.size() ? titles.get(current) : "");
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? Color.WHITE : Color.parseColor("#88ffffff"));
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int dp) {
        return (int) (dp * density);
    }
}
