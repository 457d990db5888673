/*
 * Wraps a content view whose LinearLayout mParentLayout gets a pull-down header inserted above the
 * ListView mListView. The header is hidden by a negative top padding equal to its height.
 * onInterceptTouchEvent records the touch-down Y and whether the list is scrolled to its top, and
 * takes over the gesture once a downward drag passes pullThreshold. onTouchEvent then moves the
 * header's padding and switches its state. On release, releaseHead either starts a refresh,
 * showing the header and calling onRefresh, or animates it back out of view. finishRefresh shows
 * the outcome and hides the header. setContentView must run before touches or setUpdateTxt,
 * because it creates updateView.
 */
package com.brilavo.smartphonepos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilavo.smartphonepos.sxnx.R;

/**
 * 带刷新头的ListView
 * 
 */
public class MyScrollListView extends LinearLayout {

	// 刷新头高度
	private int headHeight;
	// 按下时的Y坐标
	private int touchDownY = 0;
	// 当前Y位置
	private int currentY = 0;
	// 是否拖动刷新头
	private boolean dragging;
	// 临时记录headView容器的Padding
	private int basePadding;
	//是否刷新
	private boolean readyToRefresh;
	// 开始拖动刷新头前需滑过的距离
	private int pullThreshold;
	/**
	 * Reused for every header move; animateHeadTo retargets it before each start.
	 */
	private MoveAnimation moveAnimation;

	/**
	 * True when the first list item is visible with its top at 0, or when the list has no
	 * children; it is recomputed on every down and move.
	 */
	private boolean atListTop;
	/**
	 * Set while a refresh started by releaseHead is showing the header; releaseHead uses it to
	 * choose between hiding and re-showing the header during an update.
	 */
	private boolean pendingRefresh;

	private ListView listView;
	// 顶部刷新头的容器
	private UpdateView updateView;
	// 刷新事件监听
	private HeadUpdateListener headListener;
	/**
	 * Pull-to-refresh can only begin while this is true; it defaults to false until
	 * setViewCanScroll is called.
	 */
	private boolean viewCanScroll;


	private void init(Context context) {
		moveAnimation = new MoveAnimation();
		// Every header slide takes 300 ms and eases in and out.
		moveAnimation.setDuration(300);
		Interpolator accelerator = AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
		moveAnimation.setInterpolator(accelerator);
	}
	/**
	 * 启动动画
	 * 
	 * @param offset
	 *            偏移量
	 */
	private void animateHeadTo(int offset) {
		// moveTo must capture the current padding before the animation starts, or it would
		// interpolate from a stale start.
		moveAnimation.moveTo(offset);
		startAnimation(moveAnimation);
		dragging = false;
	}

	
	/**
	 * 1 shows success and 2 shows failure; any other value leaves the header state as it is, but
	 * the header is still hidden.
	 */
	public void finishRefresh(int msg) {
		if(msg == 1) {
			updateView.setState(UpdateView.SUCCEED);
		} else if(msg == 2) {
			updateView.setState(UpdateView.FAIL);
		}
		
		pendingRefresh = false;
		atListTop = false;
		dragging = false;
		readyToRefresh = false;
		// 动画恢复刷新头位置
		animateHeadTo(-this.headHeight);
	}
	
	public ListView getListView() {
		return listView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 手指按在屏幕上第一次生成的down事件中，记录当前y坐标
			touchDownY = (int) event.getY();
			// The drag moves the header relative to its padding at touch-down, so a drag that
			// starts while the header is shown continues from there.
			basePadding = updateView.getView().getPaddingTop();

			// 判断当前listView的滑动位置
			if (listView.getFirstVisiblePosition() == 0 && (listView.getChildCount() == 0 || (listView.getChildCount() > 0 && listView.getChildAt(0).getTop() == 0))) {
				this.atListTop = true;
			} else {
				this.atListTop = false;
			}
			
			// A finished success or failure message is cleared at the next touch, but a running
			// update keeps its progress display.
			if(updateView.getState() != UpdateView.UPDATING)
				updateView.reset();
			
			readyToRefresh = false;
			break;

		case MotionEvent.ACTION_MOVE:
			if (listView.getFirstVisiblePosition() == 0 && (listView.getChildCount() == 0 || (listView.getChildCount() > 0 && listView.getChildAt(0).getTop() == 0))) {
				this.atListTop = true;
			} else {
				this.atListTop = false;
			}
			// 获取当前手指滑动位置的Y坐标
			currentY = (int) event.getY();
			// 判断listView是否在顶部，并且是否有向下滑动的手势
			if (viewCanScroll && listView.getFirstVisiblePosition() == 0 && atListTop && (currentY - touchDownY > pullThreshold)) {
				// 手势头部回调
				if (this.headListener != null)
					this.headListener.onStateChanged(1);
				// 阻止父类的touch事件
				getParent().requestDisallowInterceptTouchEvent(true);
				// Returning true routes the rest of the gesture to onTouchEvent, which reuses
				// touchDownY from this down event.
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		currentY = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:

			if (viewCanScroll && listView.getFirstVisiblePosition() == 0 && atListTop && (currentY - touchDownY > pullThreshold)) {
				// 移动刷新头的容器
				dragging = true;
			}

			if (dragging) {
				// A third of the drag beyond the threshold moves the header. E.g. with a 60 px
				// header, so basePadding is -60, a 180 px extra drag gives offset 60 and padding
				// 0, which is still NORMAL; 210 px gives padding 10, which is RELEASE and arms the
				// refresh.
				int offset = (currentY - touchDownY - pullThreshold) / 3;
				if (offset >= -this.headHeight) {
					int padding = basePadding + offset;
					if(updateView.getState() != UpdateView.UPDATING) {
						if (padding <= 0){
							updateView.setState(UpdateView.NORMAL);
							readyToRefresh = false;
						}
						else{
							updateView.setState(UpdateView.RELEASE);
							readyToRefresh = true;
						}
					} else {
						// During an update the text stays as it is, but the pull distance still
						// decides whether releaseHead re-shows the header.
						if(padding <= 0)
							readyToRefresh = false;
						else
							readyToRefresh = true;
					}
					updateView.getView().setPadding(0, padding, 0, 0);
				} else if(offset < -this.headHeight) {
					// Dragging back up further than the header height pins the header fully
					// hidden.
					updateView.getView().setPadding(0, -this.headHeight, 0, 0);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			releaseHead();

			if (this.headListener != null)
				this.headListener.onStateChanged(2);
			break;
		case MotionEvent.ACTION_CANCEL:
			pendingRefresh = false;
			animateHeadTo(-this.headHeight);
			if (this.headListener != null)
				this.headListener.onStateChanged(2);
			break;
		}
		// Consuming every event keeps the whole gesture here once it has been intercepted.
		return true;
	}

	private void releaseHead() {
		//首先判断当前状态是否正在刷新
		//如果没有刷新，并且有拖动过，设置刷新为ture
		if (readyToRefresh && updateView.getState() != UpdateView.UPDATING) {
			readyToRefresh = !readyToRefresh;
			updateView.setState(UpdateView.UPDATING);
			pendingRefresh = true;
			animateHeadTo(0);
			if (this.headListener != null)
				this.headListener.onRefresh();
			return;
		} else if(updateView.getState() != UpdateView.UPDATING || !readyToRefresh || pendingRefresh) {
			//假如头部没有拖动,直接恢复
			pendingRefresh = false;
			animateHeadTo(-this.headHeight);
			return;
		}
		
		pendingRefresh = true;
		animateHeadTo(0);
	}

	/**
	 * 刷新头容器动画实体类
	 * 
	 */
	class MoveAnimation extends Animation {

		private int startPadding;
		private int targetPadding;

		/**
		 * Starts from the header's current padding, so an animation can begin mid-drag or
		 * mid-slide.
		 */
		public void moveTo(int target) {
			startPadding = updateView.getView().getPaddingTop();
			targetPadding = target;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation transformation) {
			// Linear in the interpolated time; e.g. from -60 to 0 at 0.5 gives -30.
			int top = startPadding + (int) ((targetPadding - startPadding) * interpolatedTime);
			updateView.getView().setPadding(0, top, 0, 0);
			super.applyTransformation(interpolatedTime, transformation);
		}

	}

	/**
	 * Header view holder; state holds one of the constants below, and each setState case returns
	 * early when that state is already set, so repeated move events do not restart the arrow
	 * animation.
	 */
	class UpdateView {
		public static final int NORMAL = 2;
		public static final int RELEASE = 1;
		public static final int UPDATING = 3;
		public static final int SUCCEED = 5;
		public static final int FAIL = 6;
		
		private int state;
		private Context context;
		private View view;
		private TextView tipView;
		private TextView dateView;
		private ProgressBar progressBar;
		private ImageView arrowView;

		public UpdateView(Context context) {

			this.context = context;
			view = View.inflate(context, R.layout.update_push_view, null);

			tipView = (TextView) view.findViewById(R.id.tipView);
			arrowView = (ImageView) view.findViewById(R.id.imageView1);
			dateView = (TextView) view.findViewById(R.id.dateView);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
			progressBar.setVisibility(View.GONE);
			dateView.setVisibility(View.GONE);
			dateView.setText("");
			reset();
		}
		
		public int getState() {
			return state;
		}
		
		public void setState (int aState) {
			switch (aState) {
			case NORMAL:
				if (state == NORMAL)
					return;

				state = NORMAL;
				RotateAnimation anim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(300);
				// getContext here is the enclosing layout's context.
				Interpolator accelerator = AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);
				anim.setInterpolator(accelerator);
				arrowView.startAnimation(anim);
				
				tipView.setText(context.getString(R.string.pull_down_update));
					
				if (progressBar.getVisibility() != View.GONE) {
					progressBar.setVisibility(View.GONE);
					arrowView.setVisibility(View.VISIBLE);
				}
				break;
			case RELEASE:
				if (state == RELEASE)
					return;

				state = RELEASE;
				RotateAnimation anim2 = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				anim2.setDuration(300);
				
				Interpolator accelerator2 = AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);
				anim2.setInterpolator(accelerator2);
				// Keeps the arrow flipped after RELEASE; the NORMAL rotation brings it back from
				// -180 to 0.
				anim2.setFillAfter(true);
				arrowView.startAnimation(anim2);
				tipView.setText(context.getString(R.string.touch_up_for_update));
					
				if (progressBar.getVisibility() != View.GONE) {
					progressBar.setVisibility(View.GONE);
				    arrowView.setVisibility(View.VISIBLE);
				}
				break;
				
			case UPDATING:
				if(state != UPDATING) {
					state = UPDATING;
					tipView.setText(context.getString(R.string.updateing));
					progressBar.setVisibility(View.VISIBLE);
					// Stops the arrow rotation before hiding it while the progress bar shows.
					arrowView.clearAnimation();
					arrowView.setVisibility(View.GONE);
				}
				break;
			case SUCCEED:
				if(state == SUCCEED) 
					return;
				
				state = SUCCEED;
				arrowView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				tipView.setText(context.getString(R.string.update_success));
				
				break;
			case FAIL:
				if(state == FAIL) 
					return;
				
				state = FAIL;
				arrowView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				tipView.setText(context.getString(R.string.update_fail));
				break;
			default:
				break;
			}
		}

		public void setDateText(String text) {
			dateView.setText(text);
			if (dateView.getVisibility() != View.VISIBLE)
				dateView.setVisibility(View.VISIBLE);
		}

		public final View getView() {
			return view;
		}

		public void reset() {
			// Returns to the prompt state without animating the arrow.
			state = NORMAL;
			tipView.setText(context.getString(R.string.pull_down_update));
			progressBar.setVisibility(View.GONE);
			arrowView.setVisibility(View.VISIBLE);
		}
		
	}


	/**
	 * 设置内容视图,需包含mParentLayout和mListView
	 * 
	 * @param contentView
	 * @throws Exception
	 */
	public void setContentView(View contentView) throws Exception {
		LinearLayout parent = (LinearLayout) contentView.findViewById(R.id.mParentLayout);
		listView = (ListView) contentView.findViewById(R.id.mListView);
		if (parent != null && listView != null) {

			// 顶部刷新头
			updateView = new UpdateView(getContext());

			// 设置默认高度
			updateView.getView().measure(0, 0);
			headHeight = updateView.getView().getMeasuredHeight();
			updateView.getView().setPadding(0, -headHeight, 0, 0);
			// Index 0 places the header above the list inside the parent; -1 is MATCH_PARENT.
			parent.addView(updateView.getView(), 0, new LayoutParams(-1, LayoutParams.WRAP_CONTENT));

			// 直接插入新的父视图
			addView(contentView, new LayoutParams(-1, -1));
		} else {
			// The message names the first view that is missing: the parent layout is checked
			// before the list.
			throw new Exception(parent == null ? "no parent LinearLayout" : "no mListView");
		}
	}

	/**
	 * 更新监听器
	 * 
	 */
	public interface HeadUpdateListener {
		/**
		 * 列表头状态 1:开始下拉 2:手指抬起或取消
		 * 
		 * @param state
		 */
		public void onStateChanged(int state);

		// 刷新事件
		public void onRefresh();
	}

	/**
	 * 设置刷新事件监听器
	 * 
	 * @param headListener
	 */
	public void setHeadListener(HeadUpdateListener headListener) {
		this.headListener = headListener;
	}
	
	/**
	 * 更新刷新头时间信息
	 * @param text
	 */
	public void setUpdateTxt(String text) {
		// updateView exists only after setContentView has run.
		updateView.setDateText(text);
	}
	
	
	/**
	 * 设置listView是否滑动
	 * @param viewCanScroll
	 */
	public void setViewCanScroll(boolean viewCanScroll) {
		this.viewCanScroll = viewCanScroll;
	}

	public MyScrollListView(Context context, AttributeSet att) {
		super(context, att);

		init(context);
	}
}
