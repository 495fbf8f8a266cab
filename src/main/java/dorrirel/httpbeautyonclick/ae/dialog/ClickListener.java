/*
 * Callback for a single view tap forwarded out of a dialog.
 */
package dorrirel.httpbeautyonclick.ae.dialog;

import android.view.View;

public interface ClickListener {
    public void onViewClick(View v);
}
