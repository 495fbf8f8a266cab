// Stand-in for Google Play services' DataBuffer (not served for the support library); only the members this app calls.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

/** A list of answers that is emptied when released. */
public class DataBuffer<T> {

    private final List<T> items;

    public DataBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public T get(int position) {
        return items.get(position);
    }

    public void release() {
        items.clear();
    }
}
