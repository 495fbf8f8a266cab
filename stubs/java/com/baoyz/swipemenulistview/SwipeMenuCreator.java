// Stand-in for SwipeMenuListView's SwipeMenuCreator (not on any registry); only the members this app calls.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    /** Fills the menu of one row. */
    void create(SwipeMenu menu);
}
