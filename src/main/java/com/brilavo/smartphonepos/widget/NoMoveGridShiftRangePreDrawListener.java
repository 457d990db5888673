package com.brilavo.smartphonepos.widget;

import android.view.ViewTreeObserver;
import android.widget.GridView;

class NoMoveGridShiftRangePreDrawListener
        implements ViewTreeObserver.OnPreDrawListener
{
    ViewTreeObserver observer;
    GridView gridView;
    int oldPosition;
    int newPosition;
    NoMoveGridFrameLayout layout;

    /**
     * Runs once, before the frame after layout, and removes itself first. shiftForward is set when
     * oldPosition > newPosition. Returning true lets the frame draw.
     */
    public boolean onPreDraw()
    {
        this.observer.removeOnPreDrawListener(this);
        NoMoveGridFrameLayout target = this.layout;
        GridView grid = this.gridView;
        int fromColumn = this.layout.getColumn(this.layout.position);
        NoMoveGridFrameLayout source = this.layout;
        target.animateShiftRange(grid, fromColumn, source.getColumn(this.layout.dragIndex), this.oldPosition > this.newPosition);
        return true;
    }
}
