/*
 * A static factory only: it builds no fragment of its own and returns the SupplierDetailFragment
 * that the supplier screen uses.
 */
package dorrirel.httpbeautyonclick.ae.fragment;

import android.support.v4.app.Fragment;

/**
 * Opens what a banner without a web link points at: its target is a supplier, shown with its
 * detail screen under the banner's title.
 */
public class BannerTargetFragment {

    public static Fragment newInstance(String targetId, String targetName) {
        return SupplierDetailFragment.newInstance(targetId, targetName);
    }
}
