/*
 * Clips everything the ImageView draws to a rounded rectangle the size of the view, with an 8 dp
 * corner radius. The clip path is rebuilt in onSizeChanged and applied around each onDraw.
 */
package dorrirel.httpbeautyonclick.ae.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/* ImageView drawn with rounded corners. */
public class RoundedImageView extends ImageView {

    private static final float CORNER_RADIUS_DP = 8f;

    final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // hardware canvases clip to paths only from Android 4.3 on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // addRoundRect appends, so without this reset the outline for the old size would stay in
        // the path.
        clipPath.reset();
        addShape(w, h);
    }

    void addShape(int w, int h) {
        // Converts dp to pixels: at density 2.0 the radius is 16 px.
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the clip from affecting whatever is drawn after the image.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
