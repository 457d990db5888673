/*
 * Lets the user long-press an item in a set of GridView pages held by a ViewPager, drag a floating
 * snapshot of it, and reorder items, reporting each move to an OnPositionChangeListener. Touch
 * flows through dispatchTouchEvent, which records the press and schedules a 500 ms long-press
 * runnable. Once that fires, onInterceptTouchEvent claims the gesture and onTouchEvent handles
 * moves, either queuing a page turn near a screen edge or taking the item under the finger as the
 * new target. Positions are global: a GridView index times numColumns plus the index within that
 * grid. The pager, grids, data list and numColumns setters must be called before touches arrive,
 * since only a null pager makes dispatchTouchEvent fall through to default handling.
 */
package com.brilavo.smartphonepos.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class GridFrameLayout extends FrameLayout {

    /**
     * Runs the delayed long-press and page-turn runnables on the thread that created this view.
     */
    private Handler handler = new Handler();

    private ViewPager viewPager;
    private List<GridView> gridViews;
    private List dataList;
    private OnPositionChangeListener listener;

    /**
     * Milliseconds the finger must stay in an edge zone during a drag before the page turns;
     * static, so shared by every instance.
     */
    private static long pageTurnDelay = 1000;
    /**
     * 1 turns to the next page and 2 to the previous one; set by onTouchEvent and read by
     * pageTurnRunnable.
     */
    private int turnDirection;
    /**
     * A touch x beyond this pixel value counts as the right edge zone; set in init.
     */
    private int rightEdgeX;
    /**
     * Edge zone width in pixels (50 dp); a touch x below it counts as the left edge zone.
     */
    private int edgeWidth;

    private boolean pressed;
    private boolean scrolling;
    /**
     * True while a page turn is queued; while set, onTouchEvent picks no drop target.
     */
    private boolean pageTurnPending;
    private boolean dragging;

    /**
     * Global position of the pressed or dragged item, or -1 when the press hit no item.
     */
    private int dragPosition;
    /**
     * Global position under the finger on the latest move; a swap copies it into dragPosition.
     */
    private int targetPosition;
    /**
     * Pager page in use, refreshed on each down and stepped by pageTurnRunnable.
     */
    private int currentPage;

    private int downX;
    private int downY;

    /**
     * Latest finger coordinates in this layout; draw centres the snapshot on them.
     */
    private int touchX;
    private int touchY;

    /**
     * Items per GridView page: getRow divides a global position by it to find the grid, and
     * currentPage times it gives a page's first global position.
     */
    private int numColumns;
    private int statusBarHeight;
    /**
     * Visual column count the reorder animations use to tell which items wrap to another line;
     * fixed at 4 by init.
     */
    private int animColumns;

    /**
     * Copy of the dragged item's drawing cache, painted over the children; recycled and nulled on
     * up or cancel.
     */
    private Bitmap dragBitmap;
    private Paint paint;

    /**
     * Fires 500 ms after a down on an item unless a move off the item, an up or a cancel removes
     * it first. It notifies onDragStart, snapshots the item's view into dragBitmap, and sets
     * dragging so onInterceptTouchEvent takes over the rest of the gesture.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if(listener !=null){
                listener.onDragStart(currentPage,dragPosition);
            }
            invalidate();
            if (dragPosition != -1) {
                GridView gridView = gridViews.get(getRow(dragPosition));
                View view = gridView.getChildAt(getColumn(dragPosition));
                if (view != null) {
                    // Dropping any old cache makes getDrawingCache render the item's current look;
                    // the transparent background keeps the snapshot's empty areas see-through.
                    view.destroyDrawingCache();
                    view.setDrawingCacheEnabled(true);
                    view.setDrawingCacheBackgroundColor(Color.argb(0, 0, 0, 0));
                    Bitmap bm = view.getDrawingCache(true);
                    dragBitmap = Bitmap.createBitmap(bm);
                }
            }
            dragging = true;
            // Stops the parent, such as the pager, from intercepting later events, so a sideways
            // drag moves the item instead of swiping pages.
            getParent().requestDisallowInterceptTouchEvent(true);
            handler.removeCallbacks(longPressRunnable);
            pressed = false;
        }
    };

    /**
     * Moves the pager one page in turnDirection and keeps currentPage in step; at the first or
     * last page it changes nothing.
     */
    private Runnable pageTurnRunnable = new Runnable() {
        @Override
        public void run() {
            if (turnDirection == 1) {
                if (currentPage < gridViews.size() - 1) {
                    viewPager.setCurrentItem(currentPage + 1);
                    currentPage++;
                }
            } else if (turnDirection == 2) {
                if (currentPage > 0) {
                    viewPager.setCurrentItem(currentPage - 1);
                    currentPage--;
                }
            }
            pageTurnPending = false;
            // Each move in an edge zone posts this runnable again; removing callbacks here drops
            // the copies queued by earlier moves so they turn no further pages.
            handler.removeCallbacks(pageTurnRunnable);
        }
    };

    /**
     * Gets drag start and end with the page and global position, and onItemMoved each time the
     * dragged item is placed over a different item.
     */
    public interface OnPositionChangeListener {
        void onItemMoved(GridView viewContainer, int fromPosition, int toPosition,int currentPage);
        void onDragStart(int currentPage, int dragPosition);
        void onDragEnd(int currentPage, int dragPosition);
    }

    public GridFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Takes the top of the window's visible frame, which requires the context to be an Activity; a
     * zero there falls back to the system dimension, and a failed lookup leaves 0.
     */
    private static int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        if (statusBarHeight == 0) {
            // Fall back to the system status bar dimension looked up by reflection
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int sbar_id = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(sbar_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }


    private boolean animationIdle = true;

    /**
     * Plays an X and a Y translation together so the view slides from (fromX, fromY) to (toX,
     * toY).
     */
    private AnimatorSet createTranslateAnimator(View child, float fromX, float toX, float fromY, float toY) {
        ObjectAnimator go = ObjectAnimator.ofFloat(child, "translationX", fromX, toX);
        ObjectAnimator go2 = ObjectAnimator.ofFloat(child, "translationY", fromY, toY);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(go, go2);
        return set;
    }

    /**
     * Animates the items from from up to, but not including, to, each starting at its old slot's
     * offset and settling at zero. Moving forward, each item has shifted back one slot: with 4
     * columns, pos 3 came from pos 4 at the start of the next line, so it starts 3 widths left and
     * one height down, while the others start one width right. Backward mirrors this, with
     * first-column items coming from the end of the previous line.
     */
    private void animateReorder(final GridView gridView, int from, int to) {
        int columns = animColumns;
        boolean isForward = (to > from);
        List<Animator> resultList = new LinkedList<Animator>();
        if (isForward) {
            for (int pos = from; pos < to; pos++) {
                // Children are indexed from the first visible position, so the adapter position is
                // shifted by it.
                View view = gridView.getChildAt(pos - gridView.getFirstVisiblePosition());
                if ((pos + 1) % columns == 0) {
                    resultList.add(createTranslateAnimator(view, -view.getWidth() * (columns - 1), 0, view.getHeight(), 0));
                } else {
                    resultList.add(createTranslateAnimator(view, view.getWidth(), 0, 0, 0));
                }
            }
        } else {
            for (int pos = from; pos > to; pos--) {
                View view = gridView.getChildAt(pos - gridView.getFirstVisiblePosition());
                // (pos + columns) % columns equals pos % columns, so this matches items in the
                // first column.
                if ((pos + columns) % columns == 0) {
                    resultList.add(createTranslateAnimator(view, view.getWidth() * (columns - 1), 0, -view.getHeight(), 0));
                } else {
                    resultList.add(createTranslateAnimator(view, -view.getWidth(), 0, 0, 0));
                }
            }
        }

        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        resultSet.setDuration(300);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationIdle = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // While the set runs, animationIdle stays false, which makes both swap methods
                // ignore new targets.
                animationIdle = false;
                // Keep the target item invisible while the others shift
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 0f);
                alphaAnimation.setFillAfter(true);
                // Hides the item now at targetPosition with a zero-alpha animation held after it
                // ends; clearAnimation in the next swap or on up shows it again, and until then
                // the floating snapshot stands in for it.
                View view = gridViews.get(currentPage).getChildAt(targetPosition - currentPage * numColumns);
                view.startAnimation(alphaAnimation);
            }
        });
        resultSet.start();
    }

    /**
     * Works like animateReorder but animates from one end of the grid: forward it shifts every
     * item before to, and backward every item from the last one down to just after to.
     */
    private void animateReorderDirected(final GridView gridView, int from, int to, boolean isForward) {
        int columns = animColumns;
        List<Animator> resultList = new LinkedList<Animator>();
        if (isForward) {
            for (int pos = 0; pos < to; pos++) {
                View view = gridView.getChildAt(pos - gridView.getFirstVisiblePosition());
                if ((pos + 1) % columns == 0) {
                    resultList.add(createTranslateAnimator(view, -view.getWidth() * (columns - 1), 0, view.getHeight(), 0));
                } else {
                    resultList.add(createTranslateAnimator(view, view.getWidth(), 0, 0, 0));
                }
            }
        } else {
            int size = gridView.getCount();
            for (int pos = size - 1; pos > to; pos--) {
                View view = gridView.getChildAt(pos - gridView.getFirstVisiblePosition());
                if ((pos + columns) % columns == 0) {
                    resultList.add(createTranslateAnimator(view, view.getWidth() * (columns - 1), 0, -view.getHeight(), 0));
                } else {
                    resultList.add(createTranslateAnimator(view, -view.getWidth(), 0, 0, 0));
                }
            }
        }

        AnimatorSet resultSet = new AnimatorSet();
        resultSet.playTogether(resultList);
        resultSet.setDuration(300);
        resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
        resultSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationIdle = true;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animationIdle = false;
                // Keep the target item invisible while the others shift
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 0f);
                alphaAnimation.setFillAfter(true);
                View view = gridViews.get(currentPage).getChildAt(targetPosition - currentPage*numColumns);
                view.startAnimation(alphaAnimation);
            }
        });
        resultSet.start();
    }

    /**
     * Checks the point against the view's bounds in its parent's coordinates, edges included; a
     * null view contains no point.
     */
    private boolean isPointInView(final View view, int x, int y) {
        if (view == null) return false;
        int viewLocationLeft = view.getLeft();
        int viewLocationTop = view.getTop();

        return (x >= viewLocationLeft && x <= viewLocationLeft + view.getWidth() &&
                y >= viewLocationTop && y <= viewLocationTop + view.getHeight());
    }

    /**
     * Clears the will-not-draw flag a ViewGroup sets by default and gives the snapshot paint alpha
     * 200 of 255. It also sizes the edge zones: with density 2 and a 1080 px wide display,
     * edgeWidth is 100 and rightEdgeX is 980.
     */
    private void init(Context context) {
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(200);

        statusBarHeight = getStatusBarHeight(context);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        float mDensity = metrics.density;

        edgeWidth = (int) (50 * mDensity);
        rightEdgeX = wm.getDefaultDisplay().getWidth() - edgeWidth;

        animColumns = 4;
    }

    /**
     * Handles a target on the same line as the dragged item. While an animation runs it returns at
     * once, so quick moves are dropped until a later move tries again. Otherwise it reports the
     * move, makes the target the new drag position, and starts animateReorder on the next pre-draw
     * pass, after onItemMoved has returned.
     */
    synchronized private void swapItemsInRow(final GridView gridView, final int from, final int to) {
        if (to == from || to == -1 || !animationIdle) return;

        View animView = gridViews.get(currentPage).getChildAt(dragPosition - currentPage * numColumns);
        // Removes the zero-alpha hiding animation from the item at the old drag position before
        // the reorder.
        animView.clearAnimation();

        if (listener != null) {
            listener.onItemMoved(gridView, from, to,currentPage);
        }

        dragPosition = targetPosition;
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so the animation starts only once.
                observer.removeOnPreDrawListener(this);
                animateReorder(gridView, getColumn(from), getColumn(to));
                return true;
            }
        });
    }

    /**
     * Same flow as swapItemsInRow for a target on another line, but it animates with
     * animateReorderDirected, going forward when to is greater than from, and finds the hidden
     * view through getRow and getColumn.
     */
    private void swapItemsAcrossRows(final GridView gridView, final int from, final int to) {
        if (to == from || to == -1 || !animationIdle) return;

        View animView = gridViews.get(getRow(dragPosition)).getChildAt(getColumn(dragPosition));
        animView.clearAnimation();

        if (listener != null) {
            listener.onItemMoved(gridView, from, to,currentPage);
        }

        dragPosition = targetPosition;
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                observer.removeOnPreDrawListener(this);
                // By now dragPosition already equals targetPosition, so both column arguments are
                // the target's column.
                animateReorderDirected(gridView, getColumn(dragPosition), getColumn(targetPosition), to > from);
                return true;
            }
        });
    }

    /**
     * Position within its grid: with numColumns 8, position 13 is in grid 1 and gives 13 - 8 = 5;
     * -1 is returned unchanged.
     */
    public int getColumn(int position) {
        if (position == -1) return position;

        int _position = position;
        _position -= getRow(_position) * numColumns;
        return _position;
    }

    /**
     * Integer division maps a global position to the index of its GridView.
     */
    public int getRow(int position) {
        return position / numColumns;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a pager the drag handling is off and events take the default path.
        if (viewPager == null) return super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressed = true;
                dragPosition = -1;
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                currentPage = viewPager.getCurrentItem();
                // On the first page the parent may still intercept; on later pages it may not.
                if (currentPage == 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                int position = gridViews.get(currentPage).pointToPosition(downX, downY);
                if (position != -1) {
                    dragPosition = position + currentPage * numColumns;
                    touchX = downX;
                    touchY = downY;
                    // Items at the last index of dataList get no long press, so that item can
                    // never be dragged.
                    if (dragPosition < dataList.size() - 1) {
                        handler.postDelayed(longPressRunnable, 500);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Frees the floating snapshot; the redraw removes it from the screen.
                if (dragBitmap != null) {
                    dragBitmap.recycle();
                    dragBitmap = null;
                    invalidate();
                }

                if (dragPosition != -1) {
                    // Clearing the animation here undoes the zero-alpha hiding of the dragged
                    // item's view.
                    View animView = gridViews.get(getRow(dragPosition)).getChildAt(getColumn(dragPosition));
                    if (animView != null) {
                        animView.clearAnimation();
                    }
                }

                if (dragging) {
                    dragging = false;
                    if(listener!=null){
                        listener.onDragEnd(viewPager.getCurrentItem(),dragPosition);
                    }
                }

                // Cancels any queued page turn and any long press that has not fired.
                handler.removeCallbacks(pageTurnRunnable);
                handler.removeCallbacks(longPressRunnable);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touchX = (int) ev.getX();
                touchY = (int) ev.getY();
                // Cancel the pending long press once the finger leaves the pressed item
                if (!dragging && dragPosition != -1 &&
                        !isPointInView(gridViews.get(getRow(dragPosition)).getChildAt(getColumn(dragPosition)), touchX, touchY)) {
                    handler.removeCallbacks(longPressRunnable);
                }
                break;
            }
        }
        // The default dispatch runs for every event; during a drag onInterceptTouchEvent diverts
        // it to onTouchEvent.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Paints the snapshot after the children, centred on the finger, with the paint's alpha.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (dragging && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, touchX - dragBitmap.getWidth() / 2, touchY - dragBitmap.getHeight() / 2, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
            }
        }
        // Once a drag has started, every event is taken from the children and sent to
        // onTouchEvent.
        if (dragging) return true;
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Always returns true to keep receiving the gesture. During a drag each move first checks the
     * edge zones, then, if no page turn is queued, turns the item under the finger into a global
     * target and swaps toward it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    if (touchX > rightEdgeX) {
                        turnDirection = 1;
                        pageTurnPending = true;
                        handler.postDelayed(pageTurnRunnable, pageTurnDelay);
                    } else if (touchX < edgeWidth) {
                        turnDirection = 2;
                        pageTurnPending = true;
                        handler.postDelayed(pageTurnRunnable, pageTurnDelay);
                    } else {
                        pageTurnPending = false;
                        handler.removeCallbacks(pageTurnRunnable);
                    }

                    if (!scrolling && !pageTurnPending) {
                        int position = gridViews.get(currentPage).pointToPosition(touchX, touchY);
                        if (position != -1 && dragPosition != -1) {
                            targetPosition = currentPage * numColumns + position;
                            // Targets equal to the drag position or at the last dataList index are
                            // skipped.
                            if (targetPosition != dragPosition && targetPosition < dataList.size() - 1) {
                                // Equal quotients by numColumns choose the same-line swap;
                                // otherwise the cross-line swap is used.
                                if (targetPosition / numColumns == dragPosition / numColumns) {
                                    swapItemsInRow(gridViews.get(currentPage), dragPosition, targetPosition);
                                } else {
                                    swapItemsAcrossRows(gridViews.get(currentPage), dragPosition, targetPosition);
                                }
                            }
                        }
                    }
                    // Redraws so the snapshot follows the finger.
                    if (dragBitmap != null) {
                        invalidate();
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Only this list's size is read, to keep its last index out of dragging and dropping.
     */
    public void setDataList(List dataList){
        this.dataList = dataList;
    }

    /**
     * Grids in page order; getRow results index into this list.
     */
    public void setListContent(List<GridView> gridViews){
        this.gridViews = gridViews;
    }

    public void setListener(OnPositionChangeListener listener){
        this.listener = listener;
    }

    /**
     * Sets numColumns, the divisor behind getRow and getColumn.
     */
    public void setNum(int num){
        this.numColumns = num;
    }

    /**
     * While the pager is null, its default, the drag handling stays off.
     */
    public void setViewPager(ViewPager pager){
        this.viewPager = pager;
    }
}
