/*
 * Wraps the stream that MultipartEntity writes into and counts bytes as they pass. After every
 * write it calls the listener with the running total, on whatever thread performs the upload.
 */
package dorrirel.httpbeautyonclick.ae.utility;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/* Multipart entity that reports how many bytes have been written so far. */
public class ProgressHttpEntity extends MultipartEntity {

    private final ProgressListener listener;

    public ProgressHttpEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(new FilterOutputStream(outstream) {

            // The counter lives in the wrapper, so each writeTo call counts from zero again.
            private long transferred = 0;

            @Override
            public void write(byte[] buffer, int offset, int length) throws IOException {
                // Overriding the array write forwards each chunk in one call; otherwise
                // FilterOutputStream would feed it byte by byte through write(int).
                out.write(buffer, offset, length);
                transferred += length;
                listener.onProgress(transferred);
            }

            @Override
            public void write(int oneByte) throws IOException {
                out.write(oneByte);
                transferred++;
                listener.onProgress(transferred);
            }
        });
    }

    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }
}
