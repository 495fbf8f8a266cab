/*
 * An ImageView subclass with no added behaviour; its three constructors only forward to
 * ImageView's.
 */
package dorrirel.httpbeautyonclick.ae.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The AttributeSet constructor is what lets layouts inflate it by class name.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
