/*
 * Lets the user enter a password by dragging across a 3x3 grid of point images. When measured, it
 * creates the nine points from the view width and the image size. Touches select points and append
 * their ids (1–9) to sequence, and link each point to the next one chosen so onDraw can follow the
 * chain from activePoint. On finger up the ids are joined into a string for OnPwdListener, and the
 * gesture state is reset. setPasswordImages must run before measuring and drawing, since the
 * layout uses imageHalfWidth and drawing uses both bitmaps.
 */
package com.brilavo.smartphonepos.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Pointed box
 */
public class PointLineView extends View {
    /**
     * Ids of the selected points in the order chosen; only the first sequenceLength entries are
     * valid.
     */
    private int sequence[];
    private PointInfo points[];
    private Context context;
    private int strokeWidth;
    /**
     * Filled only while a gesture ends and emptied again before onTouchEvent returns.
     */
    private StringBuffer password;

    // activation point
    private PointInfo activePoint = null;
    /**
     * Centre of the most recently selected point, where the line to the finger starts.
     */
    private int lastX;
    private int lastY;

    private int touchX;
    private int touchY;
    private int spacing;
    private int imageHalfWidth;
    private int measuredWidth, measuredHeight;
    private int topOffset;
    private View.OnClickListener clickListener;
    private Paint dotPaint;
    private Paint linePaint;
    private Bitmap selectedBitmap;
    private Bitmap normalBitmap;
    /**
     * Set once a gesture has selected a point; UP or CANCEL without it skip the reset.
     */
    private boolean touching;
    private int sequenceLength;
    private float density;
    private OnPwdListener pwdListener;
    public PointLineView(Context context) {
        super(context);
        init(context);
    }

    public PointLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Called on finger up before the password buffer is cleared, so the listener gets the full
     * string.
     */
    private void notifyPassword() {
        if (pwdListener != null) {
            pwdListener.onPwdComplete(password.toString());
        }
    }

    private void init(Context context) {
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        // Get screen density
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.rgb(153, 153, 153));

        // Sizes are given in dp and scaled to pixels, e.g. at density 2 the line is 20px and the
        // top offset 60px.
        strokeWidth = (int) (10 * density);
        topOffset = (int) (30 * density);

        // line
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(Color.GRAY);

        password = new StringBuffer();

        // up to 9 points
        points = new PointInfo[9];
        // One slot per point.
        sequence = new int[9];
    }

    private void drawPoints(Canvas canvas) {
        for (int i = 0, len = points.length; i < len; i++) {
            if (points[i].isSelected()) {
                // Subtracting half the bitmap size centres the image on the point.
                canvas.drawBitmap(selectedBitmap, points[i].getX() - selectedBitmap.getWidth() / 2, points[i].getY() - selectedBitmap.getHeight() / 2, null);
            } else {
                canvas.drawBitmap(normalBitmap, points[i].getX() - normalBitmap.getWidth() / 2, points[i].getY() - normalBitmap.getHeight() / 2, null);
            }
        }
    }

    private void drawLineSegment(Canvas canvas, int sx, int sy, int ex, int ey) {
        canvas.drawLine(sx, sy, ex, ey, linePaint);
    }

    /**
     * Walks the chain recursively; linkedId is a 1-based id, hence the -1 for the array index. For
     * selections 1,5,9 it draws 1–5 and then 5–9, and stops at point 9 because its linkedId equals
     * its own id.
     */
    private void drawConnection(Canvas canvas, PointInfo point) {
        if (point.isLinked()) {
            drawLineSegment(canvas, point.getX(), point.getY(), points[point.getLinkedId() - 1].getX(), points[point.getLinkedId()
                    - 1].getY());
            drawConnection(canvas, points[point.getLinkedId() - 1]);
        }
    }

    public void setPasswordImages(int normalResId, int activationResId) {
        normalBitmap = BitmapFactory.decodeResource(getResources(), normalResId);
        selectedBitmap = BitmapFactory.decodeResource(getResources(), activationResId);
        // Taken from the selected image and used as both the hit-box half size and the grid cell
        // half size.
        imageHalfWidth = selectedBitmap.getWidth() / 2;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Stops a parent from taking over the gesture once the finger lands on this view.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // redraw line
        if (lastX != 0 && lastY != 0 && touchX != 0 && touchY != 0) {
            drawLineSegment(canvas, lastX, lastY, touchX, touchY);
        }
        if (activePoint != null) {
            drawConnection(canvas, activePoint);
        }
        drawPoints(canvas);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        // Points are laid out only once a width is known, and the computed grid height replaces
        // the measured height.
        if (measuredWidth != 0) {
            measuredHeight = layoutPoints();
        }

        // Save width, height
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = (int) event.getX();
        touchY = (int) event.getY();

        // Index of the previously selected point
        int tempLinkedId = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < points.length; i++) {
                    // Only the first point hit starts the chain; if none is hit, touching stays
                    // false.
                    if (points[i].hitTest(touchX, touchY)) {
                        touching = true;
                        points[i].setSelected(true);
                        activePoint = points[i];
                        // Save starting point (x, y)
                        lastX = points[i].getX();
                        lastY = points[i].getY();
                        sequence[sequenceLength++] = points[i].getId();
                        break;
                    }
                }

                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < points.length; i++) {
                    // Already selected points are skipped, so a drag adds each point once.
                    if (points[i].hitTest(touchX, touchY) && !points[i].isSelected()) {
                        points[i].setSelected(true);
                        lastX = points[i].getX();
                        lastY = points[i].getY();

                        // find next touchId, linked touchId
                        if (sequenceLength != 0) {
                            tempLinkedId = sequence[sequenceLength - 1] - 1;
                            points[tempLinkedId].setLinkedId(points[i].getId());
                        } else {
                            activePoint = points[i];
                            touching = true;
                        }
                        sequence[sequenceLength++] = points[i].getId();
                        invalidate();
                        return true;
                    }
                }
                // Redraws even without a hit so the line follows the finger.
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // no password touch
                if (!touching) {
                    invalidate();
                    return true;
                }
                for (int i = 0; i < points.length; i++) {
                    points[i].setSelected(false);
                    // Setting linkedId back to the point's own id removes its link.
                    points[i].setLinkedId(points[i].getId());
                }

                for (int i = 0; i < sequenceLength; i++) {
                    // Ids are joined as digits, e.g. selections 1,2,3,6 give "1236".
                    password.append(sequence[i]);
                }
                sequenceLength = 0;
                notifyPassword();
                break;
            // Same reset as UP, but the listener is not called and the built string is thrown away
            // below.
            case MotionEvent.ACTION_CANCEL:
                if (!touching) {
                    invalidate();
                    return true;
                }
                for (int i = 0; i < points.length; i++) {
                    points[i].setSelected(false);
                    points[i].setLinkedId(points[i].getId());
                }

                for (int i = 0; i < sequenceLength; i++) {
                    password.append(sequence[i]);
                }
                sequenceLength = 0;
                break;
            default:
                invalidate();
                return true;
        }
        // Shared reset after UP or CANCEL.
        password.delete(0, password.length());
        activePoint = null;
        lastX = lastY = touchX = touchY = 0;
        touching = false;

        invalidate();
        return true;
    }

    private int layoutPoints() {
        // Three images across with four equal gaps. For width 1080 and imageHalfWidth 60, spacing
        // is (1080 - 360) / 4 = 180, giving column centres at 240, 480 and 720.
        spacing = (measuredWidth - 2 * imageHalfWidth * 3) / 4;
        int currentX = spacing + imageHalfWidth;
        int currentY = topOffset + imageHalfWidth + (int) (density * 10);
        for (int i = 0, len = points.length; i < len; i++) {
            // Starts a new row after every third point.
            if (i != 0 && (i % 3 == 0)) {
                currentY += spacing + 2 * imageHalfWidth;
                currentX = spacing + imageHalfWidth;
            }
            // Ids run 1 to 9 row by row from the top left.
            points[i] = new PointInfo(i + 1, currentX, currentY);
            currentX += spacing + 2 * imageHalfWidth;
        }

        // The distance between the first and last row centres plus twice the margin above the
        // first centre. With spacing 180, half width 60 and density 3 (top offset 90): 300*2 +
        // (30+90+60)*2 = 960.
        return (spacing + imageHalfWidth * 2) * 2 + ((int) (density * 10) + topOffset + imageHalfWidth) * 2;
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
    }

    /**
     * Width is in pixels and replaces the 10dp default.
     */
    public void setLineWidth(int width) {
        linePaint.setStrokeWidth(width);
    }

    /**
     * Sets the click listener.
     */
    public void setListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * An inner class so that hitTest can read the view's imageHalfWidth.
     */
    class PointInfo {
        // touchId
        private int id;
        private int x, y;
        private boolean selected;
        private int linkedId;

        public PointInfo(int id, int x, int y) {
            this.id = id;
            // A point that links to itself has no outgoing link.
            this.linkedId = id;
            this.x = x;
            this.y = y;
        }

        public int getId() {
            return id;
        }

        public void setLinkedId(int id) {
            this.linkedId = id;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean hitTest(int x, int y) {
            // A square of side 2*imageHalfWidth around the centre; the strict comparisons leave
            // the edges outside.
            boolean isXHit = x > this.x - imageHalfWidth && x < this.x + imageHalfWidth;
            boolean isYHit = y > this.y - imageHalfWidth && y < this.y + imageHalfWidth;
            return isXHit && isYHit;
        }

        public int getLinkedId() {
            return this.linkedId;
        }

        public int getX() {
            return this.x;
        }

        public int getY() {
            return this.y;
        }

        /**
         * Whether this point is linked to another point.
         */
        public boolean isLinked() {
            return this.id != this.linkedId ? true : false;
        }

        public boolean isSelected() {
            return this.selected;
        }
    }

    /**
     * Receives the entered password.
     */
    public interface OnPwdListener {
        /**
         * Receives the selected ids joined in order, for example "1236".
         */
        void onPwdComplete(String pwd);
    }

    public void setOnPwdListener(OnPwdListener listener) {
        this.pwdListener = listener;
    }
}
