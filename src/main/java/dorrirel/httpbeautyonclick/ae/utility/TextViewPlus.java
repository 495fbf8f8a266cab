/*
 * Behaves as a plain TextView: each of its three constructors only forwards its arguments to the
 * matching TextView constructor, adding no state or behavior.
 */
package dorrirel.httpbeautyonclick.ae.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewPlus extends TextView {

    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
