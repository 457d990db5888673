/*
 * Lists cached trade records, each with a status label, order number, amounts and date, a delete
 * button on the right and a select button on the left that shows only in edit mode. Each record's
 * trade model is decrypted and parsed with Gson the first time it is shown, then kept in
 * modelCache by order id so later redraws skip that work. Turning edit mode on or off and then
 * redrawing slides the rows sideways. In edit mode, getView animates llLayout's scroll to 0 to
 * reveal the select button. Outside edit mode, it animates the scroll to the button's width to
 * hide it, using a fresh ScrollAnimationHandler for each animation.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.PayCancelModel;
import com.brilavo.smartphonepos.model.PayOrderModel;
import com.brilavo.smartphonepos.model.TradeCacheModel;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.CryptoUtil;
import com.brilavo.smartphonepos.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeErrRecordAdapter extends BaseAdapter {

	private Context context;

	private List<TradeCacheModel> trades;

	/**
	 * Read only by hasStableIds.
	 */
	private boolean needUpdate;

	private int rightButtonWidth;

	private boolean editMode;

	private Map<String, Boolean> selectedMap;

	private View.OnClickListener deleteListener;

	/**
	 * Holds a PayCancelModel for type "99" records and a PayOrderModel for all others, keyed by
	 * order id. Entries are never removed, so a changed trade model for the same order id is not
	 * read again.
	 */
	private Map<String, Object> modelCache;

	public TradeErrRecordAdapter(Context context,
			List<TradeCacheModel> trades, int rightButtonWidth,
			View.OnClickListener deleteListener,
			Map<String, Boolean> selectedMap) {
		this.context = context;
		this.trades = trades;
		this.modelCache = new HashMap<String, Object>();
		this.selectedMap = selectedMap;
		this.rightButtonWidth = rightButtonWidth;
		this.deleteListener = deleteListener;
	}

	/**
	 * Only stores the flag; rows slide on their next getView, e.g. after notifyDataSetChanged.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public int getCount() {
		return trades.size();
	}

	@Override
	public Object getItem(int position) {
		return trades.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// On inflation the content area is widened to the full screen width once, and recycled
			// views keep that width.
			view = View.inflate(context, R.layout.trade_err_record_item, null);
			((LinearLayout) view.findViewById(R.id.contentLayout)).getLayoutParams().width = AppData.screenWidth;
		}
		TextView orderTextView = (TextView) view
				.findViewById(R.id.orderTextView);
		TextView typeTextView = (TextView) view.findViewById(R.id.typeTextView);
		TextView amtTextView = (TextView) view.findViewById(R.id.amtTextView);
		TextView realAmtTextView = (TextView) view
				.findViewById(R.id.realAmtTextView);
		TextView dateTextView = (TextView) view.findViewById(R.id.dateTextView);
		View rightItemButton = view.findViewById(R.id.rightItemButton);
		TextView rightItemTextView = (TextView) view
				.findViewById(R.id.rightItemTextView);
		View leftItemButton = view.findViewById(R.id.leftItemButton);
		LinearLayout llLayout = (LinearLayout) view.findViewById(R.id.llLayout);
		View itemLeft = view.findViewById(R.id.item_left);

		// Both side button widths are reset on every bind: the right one to the caller's width and
		// the left one to 60 dp, e.g. 150 px at density 2.5.
		if (rightItemButton.getLayoutParams().width != rightButtonWidth) {
			rightItemButton.getLayoutParams().width = rightButtonWidth;
		}
		int itemLeftWidth = (int) (60 * AppData.screenDensity);
		if (leftItemButton.getLayoutParams().width != itemLeftWidth) {
			leftItemButton.getLayoutParams().width = itemLeftWidth;
		}

		final TradeCacheModel trade = trades.get(position);

		// A new TouchLogger bound to this adapter replaces the left part's touch listener on every
		// bind.
		itemLeft.setOnTouchListener(new TouchLogger(this));

		if (editMode) {
			// Reveals the select button: the button is made visible and the scroll jumps to the
			// button's width so it starts hidden, then the scroll is animated to 0.
			if (leftItemButton.getVisibility() == View.GONE) {
				leftItemButton.setVisibility(View.VISIBLE);
				llLayout.scrollTo(itemLeftWidth, 0);

			}
			ImageView leftImageView = (ImageView) view
					.findViewById(R.id.leftImageView);
			// The stored Boolean is unboxed here, so selectedMap needs an entry for every order id
			// shown while in edit mode.
			if (selectedMap.get(trade.getOrder_id())) {
				leftImageView.setSelected(true);
			} else {
				leftImageView.setSelected(false);
			}
			// A new handler for each message keeps each row's animation state separate; it runs on
			// the looper of the thread that calls getView.
			Message msg = new ScrollAnimationHandler().obtainMessage();
			msg.obj = llLayout;
			msg.arg1 = llLayout.getScrollX();
			msg.arg2 = 0;
			msg.sendToTarget();
		} else {

			// Outside edit mode, a visible select button is slid out by animating the scroll to
			// its width, and the button itself stays VISIBLE.
			if (leftItemButton.getVisibility() != View.GONE) {
				Message msg = new ScrollAnimationHandler().obtainMessage();
				msg.obj = llLayout;
				msg.arg1 = llLayout.getScrollX();
				msg.arg2 = itemLeftWidth;
				msg.sendToTarget();
			}

		}

		orderTextView.setText(context.getString(R.string.order_no) + ":"
				+ trade.getOrder_id());
		rightItemTextView.setText(context.getString(R.string.delete));

		// Type codes 3, 4, 1 and 99 choose the status label; any other code leaves the label the
		// recycled view last had.
		if ("3".equals(trade.getType())) {
			typeTextView.setText(context.getString(R.string.pay_wait));
		} else if ("4".equals(trade.getType())) {
			typeTextView.setText(context.getString(R.string.pay_err));
		} else if ("1".equals(trade.getType())) {
			typeTextView.setText(context.getString(R.string.pay_success));
		} else if ("99".equals(trade.getType())) {
			typeTextView.setText(context.getString(R.string.refund_err));
		}

		android.view.ViewGroup.MarginLayoutParams marginLayoutParams = (android.view.ViewGroup.MarginLayoutParams) dateTextView
				.getLayoutParams();
		// The margin and the date are cleared first so that a failed parse below does not keep
		// values from a recycled row.
		marginLayoutParams.leftMargin = 0;
		dateTextView.setText("");

		try {
			if ("99".equals(trade.getType())) {
				PayCancelModel cancelModel = null;
				// Type 99 records decrypt to a refund model, whose refund time is shown as the
				// date; other records use the trade's own date.
				if (modelCache.containsKey(trade.getOrder_id())) {
					cancelModel = (PayCancelModel) modelCache.get(trade
							.getOrder_id());
				} else {
					Logger.logInfo("item create", "");
					cancelModel = AppData.gson.fromJson(
							CryptoUtil.decrypt(trade
									.getTrade_model()),
							PayCancelModel.class);
					modelCache.put(trade.getOrder_id(), cancelModel);
				}
				dateTextView.setText(cancelModel.getRefund_time());
				// Amounts are stored in minor units and divided by 100 to two decimals, e.g.
				// "1250" shows as 12.50 after the currency sign.
				amtTextView
						.setText(String.format(
								context.getString(R.string.canclemoney) + "%s %.2f",
								cancelModel.getCurrency_sign(), Double
										.parseDouble(cancelModel
												.getTrade_amount()) / 100));

				String amtString = String.format(
						context.getString(R.string.canclemoney) + "%s %.2f",
						cancelModel.getCurrency_sign(), Double
								.parseDouble(cancelModel.getTrade_amount()
										) / 100);
				SpannableStringBuilder style = new SpannableStringBuilder(
						amtString);

				ForegroundColorSpan blueSpan = new ForegroundColorSpan(context
						.getResources().getColor(R.color.main_color));

				// The colour runs from the full-width colon to the end of the text, so the label
				// prefix stays uncoloured; text without such a colon stays plain.
				int begin = amtString.indexOf("：");
				if (begin != -1) {
					style.setSpan(blueSpan, begin, amtString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				realAmtTextView.setText(style);
				// The date is pushed to the right of the amount, by the amount's natural width
				// plus 10 dp.
				amtTextView.measure(0, 0);
				marginLayoutParams.leftMargin = amtTextView.getMeasuredWidth()
						+ (int) (10 * AppData.screenDensity);
			} else {
				PayOrderModel orderModel = null;
				if (modelCache.containsKey(trade.getOrder_id())) {
					orderModel = (PayOrderModel) modelCache.get(trade
							.getOrder_id());
				} else {
					Logger.logInfo("item create", "");
					// A record seen for the first time is decrypted and parsed, then cached by its
					// order id.
					orderModel = AppData.gson.fromJson(
							CryptoUtil.decrypt(trade
									.getTrade_model()),
							PayOrderModel.class);
					modelCache.put(trade.getOrder_id(), orderModel);
				}
				dateTextView.setText(trade.getTradeDate());
				// The plain line shows original_amount, and the highlighted line below shows
				// trade_amount.
				amtTextView
						.setText(String.format(context.getString(R.string.xfje1)
								+ "%s %.2f",
								orderModel.getCurrency_sign(), Double
										.parseDouble(orderModel
												.getOriginal_amount()) / 100));

				String amtString = String.format(
						context.getString(R.string.yfje1) + "%s %.2f",
						orderModel.getCurrency_sign(), Double
								.parseDouble(orderModel.getTrade_amount()
										) / 100);
				SpannableStringBuilder style = new SpannableStringBuilder(
						amtString);

				ForegroundColorSpan blueSpan = new ForegroundColorSpan(context
						.getResources().getColor(R.color.main_color));

				int begin = amtString.indexOf("：");
				if (begin != -1) {
					style.setSpan(blueSpan, begin, amtString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				realAmtTextView.setText(style);
				amtTextView.measure(0, 0);
				marginLayoutParams.leftMargin = amtTextView.getMeasuredWidth()
						+ (int) (10 * AppData.screenDensity);
			}
		} catch (Exception e) {
			// Any failure while decrypting, parsing or converting numbers blanks both amounts; the
			// date and margin keep whatever was set before the failure.
			amtTextView.setText("");
			realAmtTextView.setText("");
			e.printStackTrace();
		}

		// The delete listener reads the row index and its action (3, delete) from these tags.
		rightItemButton.setTag(R.id.message_button_position, position);
		rightItemButton.setTag(R.id.message_action_type, 3);
		rightItemButton.setOnClickListener(deleteListener);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		Logger.logInfo("needUpdate", "" + needUpdate);
		if (needUpdate) {
			return true;
		} else {
			return super.hasStableIds();
		}
	}

	// 每 10ms 移动一步，将目标视图滚动到 toX
	class ScrollAnimationHandler extends Handler {
		View target;
		int fromX;
		int toX;
		/**
		 * Zero means idle; a nonzero value is the change in pixels per tick of the running
		 * animation.
		 */
		int step = 0;
		private final int fullScale = 100;
		/**
		 * Moves shorter than this many pixels jump straight to the target without animating.
		 */
		private final int minDistance = 10;
		private boolean animating = false;

		private void reset() {

			animating = false;
			this.step = 0;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int newX = 0;
			boolean end = false;
			if (step == 0) {
				if (ScrollAnimationHandler.this.animating) {
					return;
				}
				ScrollAnimationHandler.this.animating = true;
				target = (View) msg.obj;
				fromX = msg.arg1;
				toX = msg.arg2;

				step = (int) (1.0 * (toX - fromX) * 10 / fullScale);
				if (step < 0 && step > -1) {
					step = -1;
				} else if (step > 0 && step < 1) {
					step = 1;
				}
				if (Math.abs(toX - fromX) < minDistance) {
					target.scrollTo(toX, 0);
					reset();
					return;
				}
			}
			newX = fromX + step;
			if ((step > 0 && newX > toX) || (step < 0 && newX < toX)) {
				end = true;
			}
			if (end) {
				newX = toX;
			}
			fromX = newX;
			target.scrollTo(newX, 0);
			target.invalidate();
			if (end) {
				// reset puts step back to 0 and clears animating, so the handler is idle again.
				reset();
			} else {

				// Follow-up ticks are empty messages that reuse the state stored by the first
				// message.
				sendEmptyMessageDelayed(0, 10);
			}

		}
	}
}
