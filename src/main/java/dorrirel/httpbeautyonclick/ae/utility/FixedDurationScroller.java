/*
 * Forces every page-settle scroll to last 600 ms, whatever the distance, by replacing the duration
 * in both startScroll overloads.
 */
package dorrirel.httpbeautyonclick.ae.utility;

import android.content.Context;
import android.widget.Scroller;

/* Scroller that always takes the same time to settle a page, whatever the distance. */
public class FixedDurationScroller extends Scroller {

    private static final int SCROLL_DURATION = 600;

    public FixedDurationScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the caller asks for is ignored here as well.
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }
}
