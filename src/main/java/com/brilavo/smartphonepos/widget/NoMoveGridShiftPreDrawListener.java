/*
 * Runs one animateShift on the next frame, turning the absolute from and to positions into page
 * slots with getColumn.
 */
package com.brilavo.smartphonepos.widget;

import android.view.ViewTreeObserver;
import android.widget.GridView;

class NoMoveGridShiftPreDrawListener
        implements ViewTreeObserver.OnPreDrawListener
{
    ViewTreeObserver observer;
    GridView gridView;
    int fromPosition;
    int toPosition;
    NoMoveGridFrameLayout layout;

    public boolean onPreDraw()
    {
        // Removing itself first makes the listener run once; returning true lets that frame draw.
        this.observer.removeOnPreDrawListener(this);
        this.layout.animateShift(this.gridView, this.layout.getColumn(this.fromPosition), this.layout.getColumn(this.toPosition));
        return true;
    }
}
