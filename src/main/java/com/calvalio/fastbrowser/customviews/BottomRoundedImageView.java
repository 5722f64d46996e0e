/*
 * Image view that clips its drawing to a rectangle whose two bottom corners are rounded and whose
 * top corners stay square. Each constructor calls init, which sets the bottom radii to 8dp
 * converted to pixels; onDraw then clips the canvas to that shape before the image is drawn.
 */
package com.calvalio.fastbrowser.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.calvalio.fastbrowser.utils.DensityUtils;

public class BottomRoundedImageView extends AppCompatImageView {
    public BottomRoundedImageView(Context context) {
        super(context);
        init(context);
    }

    public BottomRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Pairs of x/y radii for top-left, top-right, bottom-right and bottom-left, the order
     * Path.addRoundRect expects; indices 4 to 7 are the bottom corners, and init overwrites them.
     */
    private float[] cornerRadii = new float[]{ 0, 0,
            0, 0,
            20, 20,
            20, 20};
    public void init(Context context) {


        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        float radius = DensityUtils.dip2px(context, 8);
        cornerRadii[4] = radius;
        cornerRadii[5] = radius;
        cornerRadii[6] = radius;
        cornerRadii[7] = radius;
    }


    @Override
    public void onDraw(Canvas canvas) {

        Path path = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
