// Stand-in for SwipeMenuListView's SwipeMenu (not on any registry); only the members this app calls.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The menu of one row: the items a SwipeMenuCreator added. */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    /**
     * Takes no Context and is package-private, unlike the library's SwipeMenu, whose public
     * constructor takes the Context.
     */
    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
