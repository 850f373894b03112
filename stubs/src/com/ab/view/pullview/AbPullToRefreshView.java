/*
 * Stand-in for AndBase's AbPullToRefreshView: a vertical LinearLayout around a list. When inflated it
 * puts the refresh_header layout above its children and the refresh_footer layout below them, both
 * hidden. A drag down while the list is at its top shows the header; let go at least the header's
 * height (never less than MIN_PULL px) below where it began, it shows the refreshing text and calls
 * OnHeaderRefreshListener. A drag up at the list's bottom does the same with the footer and
 * OnFooterRefreshListener. onHeaderRefreshComplete / onFooterRefreshComplete hide them again.
 * Distances count from the ACTION_DOWN point, so DOWN, MOVE(s), UP works whether or not the list
 * took the DOWN.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.R;

public class AbPullToRefreshView extends LinearLayout {

	/** The least pull in px that refreshes, for a header or footer not yet measured. */
	private static final int MIN_PULL = 60;

	private static final int NONE = 0;
	private static final int HEADER = 1;
	private static final int FOOTER = 2;

	private View mHeaderView;
	private View mFooterView;
	private View mContentView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private final int mTouchSlop;
	private float mDownY;
	private int mPulling = NONE;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContentView = getChildAt(0);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mContentView = getChildAt(i);
				break;
			}
		}
		// a list filling the parent would leave no room for the footer: let it take what is left
		if (mContentView != null && mContentView.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
			mContentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		addView(mHeaderView, 0);
		addView(mFooterView);
		onHeaderRefreshComplete();
		onFooterRefreshComplete();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/** Hides the header after a pull-down refresh. */
	public void onHeaderRefreshComplete() {
		mHeaderView.setVisibility(GONE);
	}

	/** Hides the footer after a pull-up load. */
	public void onFooterRefreshComplete() {
		mFooterView.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// take the gesture from the list once it becomes a pull
			return startPull(ev.getY() - mDownY);
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == NONE) {
				startPull(dy);
			}
			showPull(dy);
			break;
		case MotionEvent.ACTION_UP:
			if (mPulling == NONE) {
				startPull(dy);
			}
			release(dy);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mPulling == HEADER) {
				onHeaderRefreshComplete();
			} else if (mPulling == FOOTER) {
				onFooterRefreshComplete();
			}
			mPulling = NONE;
			break;
		default:
			break;
		}
		return true;
	}

	/** Begins a pull when dy is past the touch slop toward an end the list has reached. */
	private boolean startPull(float dy) {
		if (dy > mTouchSlop && isContentAtTop()) {
			mPulling = HEADER;
			mHeaderView.setVisibility(VISIBLE);
			setState(mHeaderView, R.id.pull_to_refresh_image, R.id.pull_to_refresh_progress,
					R.id.pull_to_refresh_text, R.string.pull_to_refresh_pull_label, false);
		} else if (-dy > mTouchSlop && isContentAtBottom()) {
			mPulling = FOOTER;
			mFooterView.setVisibility(VISIBLE);
			setState(mFooterView, R.id.pull_to_load_image, R.id.pull_to_load_progress,
					R.id.pull_to_load_text, R.string.pull_to_refresh_footer_pull_label, false);
		}
		return mPulling != NONE;
	}

	/** Tells whether letting go now would refresh. */
	private void showPull(float dy) {
		if (mPulling == HEADER) {
			setText(mHeaderView, R.id.pull_to_refresh_text, dy >= threshold(mHeaderView)
					? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
		} else if (mPulling == FOOTER) {
			setText(mFooterView, R.id.pull_to_load_text, -dy >= threshold(mFooterView)
					? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
		}
	}

	private void release(float dy) {
		if (mPulling == HEADER) {
			if (dy >= threshold(mHeaderView)) {
				setState(mHeaderView, R.id.pull_to_refresh_image, R.id.pull_to_refresh_progress,
						R.id.pull_to_refresh_text, R.string.pull_to_refresh_refreshing_label, true);
				if (mOnHeaderRefreshListener != null) {
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else {
				onHeaderRefreshComplete();
			}
		} else if (mPulling == FOOTER) {
			if (-dy >= threshold(mFooterView)) {
				setState(mFooterView, R.id.pull_to_load_image, R.id.pull_to_load_progress,
						R.id.pull_to_load_text, R.string.pull_to_refresh_footer_refreshing_label, true);
				if (mOnFooterRefreshListener != null) {
					mOnFooterRefreshListener.onFooterRefresh(this);
				}
			} else {
				onFooterRefreshComplete();
			}
		}
		mPulling = NONE;
	}

	private int threshold(View view) {
		return Math.max(view.getHeight(), MIN_PULL);
	}

	/** Shows the arrow while pulling, the progress while refreshing, and the text. */
	private void setState(View view, int imageId, int progressId, int textId, int labelId, boolean refreshing) {
		view.findViewById(imageId).setVisibility(refreshing ? GONE : VISIBLE);
		view.findViewById(progressId).setVisibility(refreshing ? VISIBLE : GONE);
		setText(view, textId, labelId);
	}

	private void setText(View view, int textId, int labelId) {
		((TextView) view.findViewById(textId)).setText(labelId);
	}

	/** True for a list with no rows or whose first row is fully in view. */
	private boolean isContentAtTop() {
		if (!(mContentView instanceof AdapterView)) {
			return true;
		}
		AdapterView<?> list = (AdapterView<?>) mContentView;
		return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	/** True for a list with no rows or whose last row is fully in view. */
	private boolean isContentAtBottom() {
		if (!(mContentView instanceof AdapterView)) {
			return true;
		}
		AdapterView<?> list = (AdapterView<?>) mContentView;
		int count = list.getChildCount();
		return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(AbPullToRefreshView view);
	}
}
