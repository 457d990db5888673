/*
 * On the next frame, runs animateShiftRange from the layout's position toward its dragIndex, both
 * turned into page slots with getColumn.
 */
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

    public boolean onPreDraw()
    {
        this.observer.removeOnPreDrawListener(this);
        int fromColumn = this.layout.getColumn(this.layout.position);
        // shiftForward is true when the item moved from a later absolute position to an earlier
        // one (oldPosition > newPosition).
        this.layout.animateShiftRange(this.gridView, fromColumn, this.layout.getColumn(this.layout.dragIndex), this.oldPosition > this.newPosition);
        return true;
    }
}
