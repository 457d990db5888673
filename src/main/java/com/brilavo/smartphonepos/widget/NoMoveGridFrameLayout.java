/*
 * Draws a drag preview over a set of paged GridViews and animates the grid items that shift when a
 * dragged item moves. Callers first supply the grids, the ViewPager, the per-page item count and a
 * listener through the setters. After that, posting longPressRunnable notifies the listener,
 * snapshots the pressed item and starts the drag, and draw() paints that snapshot centred on
 * touchX/touchY. pageTurnRunnable moves the ViewPager one page per run. The two pre-draw listeners
 * call animateShift or animateShiftRange, which share position, dragIndex, currentPage and
 * itemsPerPage with the runnables and toggle animationIdle.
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
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class NoMoveGridFrameLayout extends FrameLayout {

    private OnPositionChangeListener positionListener;

    private Paint paint;
    /**
     * Absolute index of the pressed item across all pages, or -1 for none; getRow picks its
     * GridView and getColumn its child slot.
     */
    int position;
    /**
     * Absolute index of the dragged item; the animation listeners subtract currentPage *
     * itemsPerPage from it to find that item's child on the current page.
     */
    int dragIndex;
    private int touchX;
    private int touchY;
    private List<GridView> gridViews;
    private ViewPager viewPager;
    private int currentPage;
    private boolean pageScrolling;
    private int gridColumns;
    private boolean dragging;
    private Bitmap dragBitmap;
    private int maxScrollX;
    private int edgeWidth;
    /**
     * Set by setNum; it must be non-zero before getRow or getColumn runs, since both divide by it.
     */
    private int itemsPerPage;
    /**
     * In pageTurnRunnable, 1 turns to the next page and 2 to the previous one; any other value
     * turns nothing.
     */
    private int pageDirection;
    private List dataList;
    private boolean pressHandled;
    private Handler handler = new Handler();
    /**
     * Starts a drag: it reports the current page and position to the listener, snapshots the
     * pressed child when position is not -1, then sets dragging so draw() paints the snapshot.
     */
    private Runnable longPressRunnable = new Runnable() {
        public void run() {
            if (NoMoveGridFrameLayout.this.positionListener != null) {
                NoMoveGridFrameLayout.this.positionListener.onPositionChanged(NoMoveGridFrameLayout.this.currentPage, NoMoveGridFrameLayout.this.position);
            }
            NoMoveGridFrameLayout.this.invalidate();
            if (NoMoveGridFrameLayout.this.position != -1) {
                View view = ((GridView) NoMoveGridFrameLayout.this.gridViews.get(NoMoveGridFrameLayout.this.getRow(NoMoveGridFrameLayout.this.position))).getChildAt(NoMoveGridFrameLayout.this.getColumn(NoMoveGridFrameLayout.this.position));
                if (view != null) {
                    // Discarding the old cache before enabling it again makes the capture show the
                    // item as it looks now, on a transparent background.
                    view.destroyDrawingCache();
                    view.setDrawingCacheEnabled(true);
                    view.setDrawingCacheBackgroundColor(Color.argb(0, 0, 0, 0));
                    NoMoveGridFrameLayout.this.dragBitmap = Bitmap.createBitmap(view.getDrawingCache(true));
                }
            }
            NoMoveGridFrameLayout.this.dragging = true;
            // Asks the ancestors not to intercept the following touch events, so a parent such as
            // the ViewPager does not take over the drag.
            NoMoveGridFrameLayout.this.getParent().requestDisallowInterceptTouchEvent(true);
            NoMoveGridFrameLayout.this.handler.removeCallbacks(NoMoveGridFrameLayout.this.longPressRunnable);
            NoMoveGridFrameLayout.this.pressHandled = false;
        }
    };

    /**
     * Keeps currentPage in step with the ViewPager and only within 0 to gridViews.size() - 1, so a
     * turn at the first or last page is ignored.
     */
    private Runnable pageTurnRunnable = new Runnable() {
        public void run() {
            if ((NoMoveGridFrameLayout.this.pageDirection == 1) && (NoMoveGridFrameLayout.this.currentPage < NoMoveGridFrameLayout.this.gridViews.size() - 1)) {
                NoMoveGridFrameLayout.this.viewPager.setCurrentItem(NoMoveGridFrameLayout.this.currentPage + 1);
                NoMoveGridFrameLayout.this.currentPage += 1;
            } else if ((NoMoveGridFrameLayout.this.pageDirection == 2) && (NoMoveGridFrameLayout.this.currentPage > 0)) {
                NoMoveGridFrameLayout.this.viewPager.setCurrentItem(NoMoveGridFrameLayout.this.currentPage - 1);
                NoMoveGridFrameLayout.this.currentPage -= 1;
            }
            // Marks the page turn as finished whether or not a page actually changed.
            NoMoveGridFrameLayout.this.pageScrolling = false;
            NoMoveGridFrameLayout.this.handler.removeCallbacks(NoMoveGridFrameLayout.this.pageTurnRunnable);
        }
    };
    private int statusBarHeight;


    public NoMoveGridFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    /**
     * Takes the top of the window's visible frame as the status bar height; the context must be an
     * Activity or the cast throws.
     */
    private static int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            // fall back to the system dimension resource looked up by reflection
            try {
                // The internal dimen class stores the resource id in a field, and that id is then
                // resolved to pixels through the app's resources; any failure is printed and 0 is
                // returned.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(o).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * Same as index % itemsPerPage for non-negative index: with 20 items per page, index 23 gives
     * row 1 and column 3; -1 stays -1.
     */
    public int getColumn(int index) {
        if (index != -1) {
            return index - getRow(index) * this.itemsPerPage;
        }
        return -1;
    }

    public int getRow(int index) {
        return index / this.itemsPerPage;
    }

    /**
     * Paints the preview after the children so it sits on top of them: a 100x80 bitmap with the
     * touch at (300, 400) gets its top-left at (250, 360), and the paint's alpha of 200 leaves it
     * partly transparent.
     */
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (this.dragging&&this.dragBitmap!=null)
        {
            canvas.drawBitmap(this.dragBitmap, this.touchX - this.dragBitmap.getWidth() / 2, this.touchY - this.dragBitmap.getHeight() / 2, this.paint);
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    public void setListContent(List<GridView> gridViews) {
        this.gridViews = gridViews;
    }

    public void setListener(OnPositionChangeListener listener) {
        positionListener = listener;
    }

    public void setNum(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Runs both translations together; every caller here ends at 0, so each view slides from an
     * offset back to its laid-out spot.
     */
    private AnimatorSet createTranslateAnimator(View target, float startX, float endX, float startY, float endY) {
        ObjectAnimator transX = ObjectAnimator.ofFloat(target, "translationX", new float[]{startX, endX});
        ObjectAnimator transY = ObjectAnimator.ofFloat(target, "translationY", new float[]{startY, endY});

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(new Animator[]{transX, transY});
        return animSet;
    }


    /**
     * False while a shift animation runs and true again when it ends; the start and end listeners
     * of both animate methods set it.
     */
    private boolean animationIdle = true;

    /**
     * Animates the children between fromIndex and toIndex so they appear to slide one slot from
     * where they were: toward the start when toIndex is larger, toward the end otherwise. Indexes
     * are relative to the page and converted to child slots through getFirstVisiblePosition.
     */
    final void animateShift(final GridView gridView, int fromIndex, final int toIndex)
    {
        final int columns = this.gridColumns;
        final boolean success = toIndex > fromIndex;
        List<Animator> animations = new LinkedList<Animator>();
        if (success) {
            for (int j = fromIndex; j < toIndex; j++) {
                int childIndex = j - gridView.getFirstVisiblePosition();
                View child = gridView.getChildAt(childIndex);
                int next = j + 1;
                float wrapX;
                float wrapY;
                float startX;
                float startY;
                // an item at the row edge slides in from the neighbouring row
                if (next % columns == 0) {
                    // With 5 columns and j = 4, next is 5, so the child in the last column starts
                    // 4 widths left and one row down, the place of column 0 on the next row.
                    wrapX = -child.getWidth() * (columns - 1);
                    wrapY = child.getHeight();
                    startX = wrapX;
                    startY = wrapY;
                } else {
                    startX = child.getWidth();
                    startY = 0.0F;
                }
                AnimatorSet childAnimator = createTranslateAnimator(child, startX, 0.0F, startY, 0.0F);
                animations.add(childAnimator);
            }
        }else {
            for (int n = fromIndex; n > toIndex; n--) {
                int childIndex = n - gridView.getFirstVisiblePosition();
                View child = gridView.getChildAt(childIndex);
                float wrapX;
                float wrapY;
                float startX;
                float startY;
                // (n + columns) % columns equals n % columns for non-negative n, so a child in
                // column 0 starts at the end of the row above (4 widths right, one row up with 5
                // columns); other children start one width to the left.
                if ((n + columns) % columns == 0) {
                    wrapX = child.getWidth() * (columns - 1);
                    wrapY = -child.getHeight();
                    startX = wrapX;
                    startY = wrapY;
                } else {
                    startX = -child.getWidth();
                    startY = 0.0F;
                }
                AnimatorSet childAnimator = createTranslateAnimator(child, startX, 0.0F, startY, 0.0F);
                animations.add(childAnimator);
            }
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animations);
        // All child animations share one 300 ms duration and interpolator so the shift moves as a
        // single motion.
        animatorSet.setDuration(300L);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                NoMoveGridFrameLayout.this.animationIdle = true;
            }

            public void onAnimationStart(Animator animator) {
                animationIdle = false;
                // hide the dragged item while the others shift
                AlphaAnimation hideAnimation = new AlphaAnimation(0.0F, 0.0F);
                hideAnimation.setFillAfter(true);
                GridView pageGrid = (GridView) NoMoveGridFrameLayout.this.gridViews.get(currentPage);
                // Converts the absolute dragIndex into a child slot of the current page: dragIndex
                // 23 with 20 items per page on page 1 gives child 3. The 0-to-0 alpha with
                // fill-after keeps that child invisible after the animation.
                pageGrid.getChildAt(NoMoveGridFrameLayout.this.dragIndex - (NoMoveGridFrameLayout.this.currentPage * NoMoveGridFrameLayout.this.itemsPerPage)).startAnimation(hideAnimation);
            }
        });
        animatorSet.start();
    }

    /**
     * Like animateShift but over a whole side of the page: when shiftForward is true every child
     * before toIndex slides toward the start, otherwise every child after toIndex up to the grid's
     * last item slides toward the end.
     */
    final void animateShiftRange(final GridView gridView, int fromIndex, final int toIndex, boolean shiftForward) {
        final int columns = this.gridColumns;
        List<Animator> animations = new LinkedList<Animator>();
        int j;

        if (shiftForward)
            for (j = 0; j < toIndex; j++) {
                int childIndex = j - gridView.getFirstVisiblePosition();
                View child = gridView.getChildAt(childIndex);
                int next = j + 1;
                float wrapX;
                float wrapY;
                float startX;
                float startY;
                if (next % columns == 0) {
                    wrapX = -child.getWidth() * (columns - 1);
                    wrapY = child.getHeight();
                    startX = wrapX;
                    startY = wrapY;
                } else {
                    startX = child.getWidth();
                    startY = 0.0F;
                }
                AnimatorSet childAnimator = createTranslateAnimator(child, startX, 0.0F, startY, 0.0F);
                animations.add(childAnimator);
            }
        else
            for (int n = gridView.getCount() - 1; n > toIndex; n--) {
                int childIndex = n - gridView.getFirstVisiblePosition();
                View child = gridView.getChildAt(childIndex);
                float wrapX;
                float wrapY;
                float startX;
                float startY;
                if ((n + columns) % columns == 0) {
                    wrapX = child.getWidth() * (columns - 1);
                    wrapY = -child.getHeight();
                    startX = wrapX;
                    startY = wrapY;
                } else {
                    startX = -child.getWidth();
                    startY = 0.0F;
                }
                AnimatorSet childAnimator = createTranslateAnimator(child, startX, 0.0F, startY, 0.0F);
                animations.add(childAnimator);
            }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animations);
        animatorSet.setDuration(300L);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                animationIdle = true;
            }

            public void onAnimationStart(Animator animator) {
                animationIdle = false;
                AlphaAnimation hideAnimation = new AlphaAnimation(0.0F, 0.0F);
                hideAnimation.setFillAfter(true);
                GridView pageGrid = (GridView) NoMoveGridFrameLayout.this.gridViews.get(currentPage);
                pageGrid.getChildAt(NoMoveGridFrameLayout.this.dragIndex - (NoMoveGridFrameLayout.this.currentPage * NoMoveGridFrameLayout.this.itemsPerPage)).startAnimation(hideAnimation);
            }
        });
        animatorSet.start();
    }

    private void initView(Context context) {
        // A ViewGroup skips its own drawing by default; clearing that flag lets onDraw run for
        // this layout.
        setWillNotDraw(false);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setAlpha(200);
        this.statusBarHeight = getStatusBarHeight(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // 65 dp in pixels, e.g. 130 px at density 2.0; on a 1080 px wide display maxScrollX
        // becomes 950.
        this.edgeWidth = ((int) (65.0F * displayMetrics.density));
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        this.maxScrollX = (width - this.edgeWidth);
        // The shift animations compute row wrapping from this fixed count of 5 columns.
        this.gridColumns = 5;
    }


    /**
     * Called from longPressRunnable with the current page index and the absolute pressed position.
     */
    public static abstract interface OnPositionChangeListener
    {
        public abstract void onPositionChanged(int page, int position);
    }
}
