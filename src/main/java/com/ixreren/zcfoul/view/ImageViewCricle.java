/*
 * Clips an ImageView's drawing to a circle: onDraw rebuilds the clip path from the current size on
 * every draw, then lets ImageView paint inside it.
 */
package com.ixreren.zcfoul.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

//ImageView that draws its picture inside the largest circle centred in the view
public class ImageViewCricle extends ImageView {
    private final Path circle = new Path();

    public ImageViewCricle(Context context) {
        super(context);
    }

    public ImageViewCricle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewCricle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        // The radius is half the shorter side, so a 200x120 view gets radius 60 centred at (100,
        // 60), leaving clear margins at the sides.
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
