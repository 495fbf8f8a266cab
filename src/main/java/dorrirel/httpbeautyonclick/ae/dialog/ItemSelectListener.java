/*
 * Callback receiving the index of a list row chosen in a dialog.
 */
package dorrirel.httpbeautyonclick.ae.dialog;

public interface ItemSelectListener {
    public void onItemSelected(int index);
}
