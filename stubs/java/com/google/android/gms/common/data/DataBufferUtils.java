// Stand-in for Google Play services' DataBufferUtils (not served for the support library); only the members this app calls.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {

    private DataBufferUtils() {
    }

    /** Copies the buffer's items into a list and releases the buffer. */
    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        ArrayList<T> items = new ArrayList<>(buffer.getCount());
        for (int i = 0; i < buffer.getCount(); i++) {
            // Adds items as they are, while Play services freezes each item first.
            items.add(buffer.get(i));
        }
        buffer.release();
        return items;
    }
}
