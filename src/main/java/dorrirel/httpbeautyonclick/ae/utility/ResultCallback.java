/*
 * One-method callback; ImageUploadTask passes success together with either the stored file name or
 * an error message.
 */
package dorrirel.httpbeautyonclick.ae.utility;

public interface ResultCallback {

    void onResult(boolean success, Object result);
}
