// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, not on any registry); only the members this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows open a menu of buttons when swiped sideways. Each row is wrapped in a
 * horizontal layout holding the adapter's view and the row's menu, which is shown while open.
 */
public class SwipeMenuListView extends ListView {

    /** Swiping to the left opens the menu, which sits on the right. */
    public static final int DIRECTION_LEFT = 1;
    /** Swiping to the right opens the menu, which sits on the left. */
    public static final int DIRECTION_RIGHT = -1;

    public interface OnMenuItemClickListener {

        /** Returns true to keep the menu open. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private int openPosition = INVALID_POSITION;
    private int downPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startGesture(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipe(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (swiping || checkSwipe(event)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void startGesture(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
        swiping = false;
        if (openPosition != INVALID_POSITION && downPosition != openPosition) {
            setOpenPosition(INVALID_POSITION);
        }
    }

    /** Whether the gesture has become a sideways swipe on a row; if so, opens or closes its menu. */
    private boolean checkSwipe(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (swiping || downPosition == INVALID_POSITION || Math.abs(dx) <= touchSlop
                || Math.abs(dx) <= Math.abs(dy)) {
            return swiping;
        }
        swiping = true;
        // The list must not take the gesture for a tap or a scroll.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();

        // The menu opens or closes as soon as a sideways move passes the touch slop; the real
        // SwipeMenuListView instead drags the row with the finger and, on release, opens only past
        // half the menu's width or on a fling, else springs back.
        boolean opening = direction == DIRECTION_LEFT ? dx < 0 : dx > 0;
        if (opening) {
            setOpenPosition(downPosition);
        } else if (downPosition == openPosition) {
            setOpenPosition(INVALID_POSITION);
        }
        return true;
    }

    private void setOpenPosition(int position) {
        openPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RowLayout) {
                RowLayout row = (RowLayout) child;
                row.setOpen(row.position == openPosition);
            }
        }
    }

    private void onMenuButtonClick(RowLayout row, int index) {
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            setOpenPosition(INVALID_POSITION);
        }
    }

    /** One row: the adapter's view beside the row's menu buttons. */
    private class RowLayout extends LinearLayout {

        final SwipeMenu menu = new SwipeMenu();
        final LinearLayout menuView;
        View content;
        int position;

        RowLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            menuView.setOrientation(HORIZONTAL);
            for (int i = 0; i < menu.items.size(); i++) {
                menuView.addView(makeButton(context, menu.items.get(i), i),
                        new LinearLayout.LayoutParams(menu.items.get(i).width,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            menuView.setVisibility(GONE);
        }

        private TextView makeButton(Context context, SwipeMenuItem item, final int index) {
            TextView button = new TextView(context);
            button.setText(item.title);
            if (item.titleSize > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            }
            button.setTextColor(item.titleColor);
            button.setBackground(item.background);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(view -> onMenuButtonClick(this, index));
            return button;
        }

        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            addView(view, direction == DIRECTION_LEFT ? 0 : 1,
                    new LinearLayout.LayoutParams(0, height, 1.0f));
        }

        void setOpen(boolean open) {
            // The menu is simply shown or hidden here, with no sliding, whereas the real library
            // scrolls it in and out.
            menuView.setVisibility(open && !menu.items.isEmpty() ? VISIBLE : GONE);
        }
    }

    /** Wraps each of the app adapter's views in a RowLayout. */
    private class MenuAdapter implements ListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowLayout row;
            if (convertView instanceof RowLayout) {
                row = (RowLayout) convertView;
                row.setContent(adapter.getView(position, row.content, parent));
            } else {
                row = new RowLayout(getContext());
                row.setContent(adapter.getView(position, null, parent));
            }
            row.position = position;
            row.setOpen(position == openPosition);
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
