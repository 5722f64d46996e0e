/*
 * Image view whose content is clipped to a rectangle with all four corners rounded by quadratic
 * curves of 8dp radius. onLayout caches the view size, and onDraw builds the clip path from those
 * cached values, so before the first layout both sizes are zero and nothing is clipped.
 */
package com.calvalio.fastbrowser.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.calvalio.fastbrowser.utils.DensityUtils;

public class RoundImageView extends AppCompatImageView {

    /**
     * Chains through the other constructors, so init runs three times here and twice from the
     * two-argument constructor; every run sets the same values.
     */
    public RoundImageView(Context context) {
        this(context, null);
        init(context,null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Cached in onLayout so onDraw does not query the size on each frame; radius is replaced in
     * init by 8dp in pixels.
     */
    float width, height;
    float radius = 12;

    private void init(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        radius = DensityUtils.dip2px(context, 8);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();

    }

    @Override
    public void onDraw(Canvas canvas) {
        // Clipping is skipped when the view is smaller than a corner; for example, if the radius
        // works out to 16px, a 10px-tall view is drawn unclipped.
        if (width >= radius && height > radius) {
            Path path = new Path();
            path.moveTo(radius, 0);
            path.lineTo(width - radius, 0);
            path.quadTo(width, 0, width, radius);
            path.lineTo(width, height - radius);
            path.quadTo(width, height, width - radius, height);
            path.lineTo(radius, height);
            path.quadTo(0, height, 0, height - radius);
            path.lineTo(0, radius);
            path.quadTo(0, 0, radius, 0);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);


    }
}
