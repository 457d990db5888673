/*
 * Shows one trade summary row per TradeTotalData. The left side holds a date column or a payment
 * icon. The right side holds stacks of per-currency lines: income net of same-currency refunds,
 * the same income before refunds, and the refunds themselves. The constructor measures label and
 * date widths once so every row aligns its columns, and getView rebuilds the line stacks on each
 * call because row views are recycled. Amounts arrive as strings in hundredths and are shown with
 * two decimals after their discount is subtracted.
 */
package com.brilavo.smartphonepos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavo.smartphonepos.AppData;
import com.brilavo.smartphonepos.model.DataReportModel;
import com.brilavo.smartphonepos.model.TradeTotalData;
import com.brilavo.smartphonepos.sxnx.R;
import com.brilavo.smartphonepos.util.Logger;

import java.util.List;

public class TradeTotalAdapter extends BaseAdapter {
	private Context context;
	private List<TradeTotalData> tradeTotals;
	/**
	 * Width of a two-line date label. It becomes the left margin of the right-hand content so the
	 * content clears the date column; 0 means not yet measured.
	 */
	private int dateWidth = 0;
	/**
	 * Applied as the fixed label width in every income, real-amount and refund line.
	 */
	private int currencyWidth = 0;

	public TradeTotalAdapter(Context context,List<TradeTotalData> tradeTotals) {
		this.context = context;
		this.tradeTotals = tradeTotals;
		// Use the widest of the three labels so all rows line up
		TextView label = (TextView) View.inflate(context, R.layout.item_trade_total_itemview, null).findViewById(R.id.currencyTextView);
		label.setText(context.getString(R.string.ss));
		// measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth returns the text's natural
		// width without a parent.
		label.measure(0, 0);
		currencyWidth = label.getMeasuredWidth();

		label.setText(context.getString(R.string.tk));
		label.measure(0, 0);
		currencyWidth = currencyWidth > label.getMeasuredWidth() ? currencyWidth : label.getMeasuredWidth();

		label.setText(context.getString(R.string.sy));
		label.measure(0, 0);
		currencyWidth = currencyWidth>label.getMeasuredWidth()?currencyWidth:label.getMeasuredWidth();

		if (dateWidth==0) {
			try {
				TextView mTextView = (TextView) View.inflate(context, R.layout.item_trade_total_content, null).findViewById(R.id.dateTextView);
				// A fixed sample in year-month-day form is laid out exactly as getView lays out
				// real dates, so the width is known before any row is drawn.
				String[] dateArr = "2019-08-08".split("-",2);
				String dateStr = dateArr[1] + "\n" + dateArr[0];
				SpannableString ss = new SpannableString(dateStr);
				// Characters 0 to 5 are the month-day part, drawn at 60 px; the year on the next
				// line keeps the layout's text size.
				ss.setSpan(new AbsoluteSizeSpan(60), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mTextView.setText(ss);
				mTextView.measure(0,0);
				dateWidth = mTextView.getMeasuredWidth();
			} catch (Exception e) {
				Logger.logException("exception", e);
			}
		}
	}

	@Override
	public int getCount() {
		return tradeTotals.size();
	}

	@Override
	public Object getItem(int position) {
		return tradeTotals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_trade_total_content, null);
		}
		final TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
		final LinearLayout rightContentLayout = (LinearLayout) convertView.findViewById(R.id.rightContentLayout);
		TradeTotalData tradeTotal = (TradeTotalData) getItem(position);
		LinearLayout incomeLayout = (LinearLayout) convertView.findViewById(R.id.incomeLayout);
		LinearLayout refundLayout = (LinearLayout) convertView.findViewById(R.id.refundLayout);
		LinearLayout realAmtLayout = (LinearLayout) convertView.findViewById(R.id.realAmtLayout);
		final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);

		// The width is reset to WRAP_CONTENT because a recycled view may still carry the fixed
		// width set by the totalAmount branch below.
		if (tradeTotal.getTrade_date() != null) {
			dateTextView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			dateTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			dateTextView.setText(tradeTotal.getTrade_date());

			try {
				// A date YYYY-MM-DD splits at its first dash into YYYY and MM-DD and is shown as
				// MM-DD over YYYY. With no dash, dateArr[1] throws; with under five characters
				// after the dash, setSpan throws. Either way the catch shows the raw text.
				String[] dateArr = tradeTotal.getTrade_date().split("-", 2);
				String dateStr = dateArr[1] + "\n" + dateArr[0];
				SpannableString ss = new SpannableString(dateStr);
				ss.setSpan(new AbsoluteSizeSpan(60), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				dateTextView.setText(ss);
				if (dateWidth == 0) {
					dateTextView.measure(0, 0);
					dateWidth = dateTextView.getMeasuredWidth();
				}
			} catch (Exception e) {
				Logger.logException("exception", e);
				dateTextView.setText(tradeTotal.getTrade_date());
			}

			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) rightContentLayout.getLayoutParams();
			// Every dated row starts its content at the same x.
			margin.leftMargin = dateWidth;
		} else {
			dateTextView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);

			// Without a date the content sits right of the icon with no extra margin.
			RelativeLayout.LayoutParams margin = (RelativeLayout.LayoutParams) rightContentLayout.getLayoutParams();
			margin.leftMargin = 0;
			margin.addRule(RelativeLayout.RIGHT_OF, R.id.imageView1);
		}

		// The stacks are cleared first; otherwise a recycled row would keep the previous item's
		// lines.
		incomeLayout.removeAllViews();
		realAmtLayout.removeAllViews();
		if (tradeTotal.getIncomeList() != null) {
			for (int i = 0; i < tradeTotal.getIncomeList().size(); i++) {
				View incomeView = View.inflate(context, R.layout.item_trade_total_itemview, null);
				TextView currencyTextView = (TextView) incomeView.findViewById(R.id.currencyTextView);
				TextView contentTextView = (TextView) incomeView.findViewById(R.id.content);
				TextView countNumTV = (TextView) incomeView.findViewById(R.id.countNum);
				currencyTextView.setTextColor(context.getResources().getColor(R.color.main_color));
				contentTextView.setTextColor(context.getResources().getColor(R.color.main_color));

				currencyTextView.getLayoutParams().width = currencyWidth;
				// Only the first line shows the label. Later lines keep it INVISIBLE rather than
				// GONE, so they still take currencyWidth and stay aligned.
				if (i == 0) {
					currencyTextView.setText(context.getString(R.string.sy));
					currencyTextView.setVisibility(View.VISIBLE);
				} else {
					currencyTextView.setText(context.getString(R.string.sy));
					currencyTextView.setVisibility(View.INVISIBLE);
				}
				// Refund amount in the same currency, subtracted from the income
				double refundAmt = 0.0;
				// Only the first refund whose currency equals this income's counts, since the loop
				// breaks after it. An empty refund discount fails to parse and the catch leaves it
				// at 0.
				for (int j = 0; tradeTotal.getRefundList() != null && j < tradeTotal.getRefundList().size(); j++) {
					if (((DataReportModel.RefundBean) tradeTotal.getRefundList().get(j)).getCurrency()
							.equals(((DataReportModel.IncomeBean) tradeTotal.getIncomeList().get(i)).getCurrency())) {
						double trade_discout_amount = 0.0;

						try {
							if (((DataReportModel.RefundBean) tradeTotal.getRefundList().get(j)).getTrade_discout_amount() != null) {
								trade_discout_amount = Double.parseDouble(((DataReportModel.RefundBean) tradeTotal.getRefundList().get(j)).getTrade_discout_amount());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						refundAmt = (Double.parseDouble(((DataReportModel.RefundBean) tradeTotal.getRefundList().get(j)).getTrade_amount()) - trade_discout_amount) / 100;
						break;
					}
				}
				// The income discount counts only when it is present and non-empty; otherwise it
				// is 0.
				double trade_discout_amount = 0.0;

				try {
					if (((DataReportModel.IncomeBean) tradeTotal.getIncomeList().get(i)).getTrade_discout_amount() != null &&
							((DataReportModel.IncomeBean) tradeTotal.getIncomeList().get(i)).getTrade_discout_amount().length() > 0) {

						trade_discout_amount = Double.parseDouble(((DataReportModel.IncomeBean) tradeTotal.getIncomeList().get(i)).getTrade_discout_amount());
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Example: trade_amount 12500 with discount 500, and a same-currency refund of
				// 2000 with no discount, gives (12500 - 500) / 100 - 20.00 = 100.00. The trade
				// amount is parsed without a guard, so it must be numeric.
				contentTextView.setText(String.format("%s %.2f", ((DataReportModel.IncomeBean) tradeTotal.getIncomeList().get(i)).getCurrency_sign(),
						(Double.parseDouble(((DataReportModel.IncomeBean) tradeTotal.getIncomeList().get(i)).getTrade_amount()) - trade_discout_amount) / 100
								- refundAmt));
				// The count is filled in but hidden on income lines; real-amount and refund lines
				// show it.
				countNumTV.setVisibility(View.GONE);
				countNumTV.setText(String.format("%s" + context.getString(R.string.print_per), ((DataReportModel.IncomeBean) tradeTotal.getIncomeList().get(i)).getTrans_count()));
				incomeLayout.addView(incomeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

				View realAmtView = View.inflate(context, R.layout.item_trade_total_itemview, null);
				TextView realAmtCurrencyTextView = (TextView) realAmtView.findViewById(R.id.currencyTextView);
				TextView realAmtContentTextView = (TextView) realAmtView.findViewById(R.id.content);
				TextView realcountNumTV = (TextView) realAmtView.findViewById(R.id.countNum);

				realAmtCurrencyTextView.getLayoutParams().width = currencyWidth;
				if (i == 0) {
					realAmtCurrencyTextView.setText(context.getString(R.string.ss));
					realAmtCurrencyTextView.setVisibility(View.VISIBLE);
				} else {
					realAmtCurrencyTextView.setText(context.getString(R.string.ss));
					realAmtCurrencyTextView.setVisibility(View.INVISIBLE);
				}
				// The same amount without the refund subtraction; with the numbers above it reads
				// 120.00.
				realAmtContentTextView.setText(String.format("%s %.2f", ((DataReportModel.IncomeBean) tradeTotal.getIncomeList().get(i)).getCurrency_sign(),
						(Double.parseDouble(((DataReportModel.IncomeBean) tradeTotal.getIncomeList().get(i)).getTrade_amount()) - trade_discout_amount) / 100));
				realcountNumTV.setText(String.format("%s" + context.getString(R.string.print_per), ((DataReportModel.IncomeBean) tradeTotal.getIncomeList().get(i)).getTrans_count()));
				realAmtLayout.addView(realAmtView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

		refundLayout.removeAllViews();
		View refundLineView = convertView.findViewById(R.id.refundLineView);

		// The divider above the refunds shows only for a non-null, non-empty refund list.
		if (tradeTotal.getRefundList() != null) {
			for (int i = 0; i < tradeTotal.getRefundList().size(); i++) {
				View refundView = View.inflate(context, R.layout.item_trade_total_itemview, null);
				TextView currencyTextView = (TextView) refundView.findViewById(R.id.currencyTextView);
				TextView contentTextView = (TextView) refundView.findViewById(R.id.content);
				TextView countNumTV = (TextView) refundView.findViewById(R.id.countNum);

				currencyTextView.getLayoutParams().width = currencyWidth;
				if (i == 0) {
					currencyTextView.setText(context.getString(R.string.tk));
					currencyTextView.setVisibility(View.VISIBLE);
				} else {
					currencyTextView.setText(context.getString(R.string.tk));
					currencyTextView.setVisibility(View.INVISIBLE);
				}

				double trade_discout_amount = 0.0;
				try {
					if (((DataReportModel.RefundBean) tradeTotal.getRefundList().get(i)).getTrade_discout_amount() != null &&
							((DataReportModel.RefundBean) tradeTotal.getRefundList().get(i)).getTrade_discout_amount().length() > 0) {
						trade_discout_amount = Double.parseDouble(((DataReportModel.RefundBean) tradeTotal.getRefundList().get(i)).getTrade_discout_amount());

					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Each refund shows its own amount net of its own discount, so 2000 with no
				// discount reads 20.00.
				contentTextView.setText(String.format("%s %.2f", ((DataReportModel.RefundBean) tradeTotal.getRefundList().get(i)).getCurrency_sign(),
						(Double.parseDouble(((DataReportModel.RefundBean) tradeTotal.getRefundList().get(i)).getTrade_amount()) - trade_discout_amount) / 100));
				countNumTV.setText(String.format("%s" + context.getString(R.string.print_per), ((DataReportModel.RefundBean) tradeTotal.getRefundList().get(i)).getTrans_count()));
				refundLayout.addView(refundView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			if (tradeTotal.getRefundList().size() > 0) {
				refundLineView.setVisibility(View.VISIBLE);
			} else {
				refundLineView.setVisibility(View.GONE);
			}
		} else {
			refundLineView.setVisibility(View.GONE);
		}

		// This runs after the date branch and overrides it. The total row shows pmt_name in the
		// date view, sizes and offsets it to the icon's layout width, and hides the icon.
		if (tradeTotal.getPmt_tag() != null && "totalAmount".equals(tradeTotal.getPmt_tag())) {
			dateTextView.setVisibility(View.VISIBLE);
			dateTextView.setText(tradeTotal.getPmt_name());
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) rightContentLayout.getLayoutParams();
			margin.leftMargin = imageView.getLayoutParams().width;
			dateTextView.getLayoutParams().width = imageView.getLayoutParams().width;
			imageView.setVisibility(View.GONE);
		} else {
			if (tradeTotal.getPmt_tag() != null) {
				Bitmap bitmap = null;
				String url = "";
				// Takes the icon URL of the first pay tag whose pmt_tag matches; with no list or
				// no match the URL stays empty.
				if (AppData.getInstance().payTagList != null) {

					for (int i = 0; i < AppData.getInstance().payTagList.size(); i++) {
						if (tradeTotal.getPmt_tag().equals(AppData.getInstance().payTagList.get(i).getPmt_tag())) {
							url = AppData.getInstance().payTagList.get(i).getPmt_icon();
							break;
						}
					}
				}
				// The Diy tag uses a bundled drawable instead of a URL.
				if ("Diy".equals(tradeTotal.getPmt_tag())) {
					bitmap =BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_paytag_diy);
				} else {
					// display() receives the view, its position and a square target of 60 times
					// AppData.screenDensity pixels; a null result falls back to the launcher icon
					// below.
					imageView.setTag(Integer.valueOf(position));
					bitmap = AppData.deviceHelper.display(url, imageView, position, true,(int) (60 * AppData.screenDensity),
							(int) (60 * AppData.screenDensity));
				}
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(R.drawable.ic_launcher);
				}
			}
		}
		return convertView;
	}
}
