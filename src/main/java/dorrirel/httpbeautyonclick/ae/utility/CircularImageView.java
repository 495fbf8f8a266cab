/*
 * Narrows the inherited clip path to a centred circle, leaving the rest of the drawing to the
 * inherited class.
 */
package dorrirel.httpbeautyonclick.ae.utility;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

/* ImageView drawn clipped to the largest circle that fits the view. */
public class CircularImageView extends RoundedImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void addShape(int w, int h) {
        // The circle is centred and as wide as the shorter side. For example, w=200 and h=100 give
        // centre (100,50) and radius 50.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }
}
