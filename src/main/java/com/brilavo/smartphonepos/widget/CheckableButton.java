/*
 * A Button that keeps its own checked flag, flips it on each click and adds state_checked to its
 * drawable state so selector backgrounds can show it. Each real change of the flag refreshes the
 * drawable state and then notifies two optional listeners in turn. A flag blocks nested
 * notification when a listener changes the state again.
 */
package com.brilavo.smartphonepos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

public class CheckableButton extends Button implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private OnCheckedChangeListener checkedChangeListener;
	private OnCheckedChangeListener widgetCheckedChangeListener;
	private boolean notifying;

	private boolean checked;

	public CheckableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so that merging the single state_checked entry has room in
		// the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (checked) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public boolean performClick() {
		// Toggling before super.performClick means any click listener already sees the new checked
		// value.
		toggle();
		return super.performClick();
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the current value again does nothing: no redraw and no callbacks.
		if (this.checked != checked) {
			this.checked = checked;
			// This makes the framework call onCreateDrawableState again, which adds or drops
			// state_checked.
			refreshDrawableState();
			// guard against re-entrant changes from within a listener
			if (notifying) {
				return;
			}
			notifying = true;
			if (checkedChangeListener != null) {
				checkedChangeListener.onCheckedChanged(this, this.checked);
			}
			// This reads this.checked when it runs, so it sees any change the first listener made
			// during its callback.
			if (widgetCheckedChangeListener != null) {
				widgetCheckedChangeListener.onCheckedChanged(this, this.checked);
			}
			notifying = false;
		}
	}

	public void setOnCheckedChangeWidgetListener(OnCheckedChangeListener onCheckedChangeWidgetListener) {
		widgetCheckedChangeListener = onCheckedChangeWidgetListener;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CheckableButton buttonView, boolean isChecked);
	}
}
