// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), with the member names
// its callers in this build use. A working side menu: the activity's content view slides right to
// show the menu view behind it. d(animate) shows the content again and e() shows the menu; the
// open/close listeners hear each change. Dragging by touch is not rebuilt.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** Told when the menu starts closing. */
    public interface OnCloseListener {
        void onClose();
    }

    /** Told when the menu has closed. */
    public interface c_2 {
        void a();
    }

    /** Told when the menu starts opening. */
    public interface d {
        void a();
    }

    /** Told when the menu has opened. */
    public interface e {
        void a();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private int touchModeAbove;
    private boolean menuShowing;
    private OnCloseListener closeListener;
    private c_2 closedListener;
    private d openListener;
    private e openedListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        behind.setVisibility(View.INVISIBLE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTouchModeAbove(int mode) {
        this.touchModeAbove = mode;
    }

    /**
     * Puts the menu into the activity: the activity's content view becomes the sliding content.
     * slideStyle and actionbarOverlay are kept as the library takes them; the whole content slides.
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildCount() > 0 ? contentParent.getChildAt(0) : null;
        if (content != null) {
            contentParent.removeView(content);
            above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The part of the content that stays visible while the menu is shown, in pixels. */
    public void setBehindOffset(int offset) {
        this.behindOffset = offset;
        requestLayout();
    }

    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void setOnClosedListener(c_2 listener) {
        this.closedListener = listener;
    }

    public void setOnOpenListener(d listener) {
        this.openListener = listener;
    }

    public void setOnOpenedListener(e listener) {
        this.openedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Shows the content (closes the menu). */
    public void d(boolean animate) {
        if (!menuShowing) {
            return;
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
        menuShowing = false;
        slide(0, animate, new Runnable() {
            @Override
            public void run() {
                behind.setVisibility(View.INVISIBLE);
                if (closedListener != null) {
                    closedListener.a();
                }
            }
        });
    }

    /** Shows the menu. */
    public void e() {
        if (menuShowing) {
            return;
        }
        if (openListener != null) {
            openListener.a();
        }
        menuShowing = true;
        behind.setVisibility(View.VISIBLE);
        slide(menuWidth(), true, new Runnable() {
            @Override
            public void run() {
                if (openedListener != null) {
                    openedListener.a();
                }
            }
        });
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slide(int x, boolean animate, Runnable end) {
        if (animate) {
            above.animate().translationX(x).setDuration(250).withEndAction(end).start();
        } else {
            above.setTranslationX(x);
            end.run();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        int menuWidth = Math.max(0, width - behindOffset);
        if (lp.width != menuWidth) {
            lp.width = menuWidth;
            behind.setLayoutParams(lp);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (menuShowing) {
            above.setTranslationX(menuWidth);
        }
    }
}
