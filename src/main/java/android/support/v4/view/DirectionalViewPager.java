package android.support.v4.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * The project's pager: pages horizontally (orientation 0) or vertically (1) through a
 * PagerAdapter's View-based methods, with itself as the container. The current item and its
 * neighbours stay instantiated. Listeners hear onPageSelected, onPageScrolled and
 * onPageScrollStateChanged; SCROLL_STATE_IDLE follows every settle and every non-smooth move to
 * another item, except that a pager held as an item of another reports only while it is that
 * pager's current item. A drag that a child under the finger can scroll that way is the child's.
 */
public class DirectionalViewPager extends ViewGroup {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	static class ItemInfo {
		Object object;
		int position;
	}

	private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private PagerAdapter mAdapter;
	private int mCurItem;
	private int mOrientation = HORIZONTAL;
	private Scroller mScroller;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

	/**
	 * True: the pager never pages by drag; its children still get the touches, and it takes a
	 * touch that none of them takes, so that the pagers around it see the whole gesture.
	 */
	public boolean mTouchDisabled = false;

	private boolean mIsBeingDragged;
	private boolean mIsUnableToDrag;
	private float mInitialMotion;
	private float mInitialOtherMotion;
	private float mLastMotion;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;

	private final Runnable mScrollStep = new Runnable() {
		public void run() {
			computeScroll();
		}
	};

	private final Runnable mReportIdle = new Runnable() {
		public void run() {
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE && mOnPageChangeListener != null && isCurrentInParent()) {
				mOnPageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
			}
		}
	};

	public DirectionalViewPager(Context context) {
		super(context);
		mScroller = new Scroller(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.startUpdate((View) this);
			for (ItemInfo ii : mItems) {
				mAdapter.destroyItem((View) this, ii.position, ii.object);
			}
			mAdapter.finishUpdate((View) this);
			mItems.clear();
		}
		mAdapter = adapter;
		populate();
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
		scrollTo(0, 0);
		requestLayout();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItemInternal(item, false, false);
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		setCurrentItemInternal(item, smoothScroll, false);
	}

	/**
	 * Moves to item (clamped to the adapter's range). always = true scrolls there even when it
	 * is already the current item.
	 */
	public void setCurrentItemInternal(int item, boolean smoothScroll, boolean always) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		if (item < 0) {
			item = 0;
		} else if (item >= mAdapter.getCount()) {
			item = mAdapter.getCount() - 1;
		}
		if (!always && mCurItem == item && !mItems.isEmpty()) {
			return;
		}
		final boolean dispatchSelected = mCurItem != item;
		mCurItem = item;
		populate();
		if (dispatchSelected && mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item);
		}
		final int dest = item * pageSize();
		if (smoothScroll && pageSize() > 0) {
			smoothScrollTo(dest);
		} else {
			final boolean wasMoving = mScrollState != ViewPager.SCROLL_STATE_IDLE;
			mScroller.abortAnimation();
			scrollToOffset(dest);
			mScrollState = ViewPager.SCROLL_STATE_IDLE;
			if (dispatchSelected || wasMoving) {
				// Reported once the caller's own work is done, as a settle would be.
				removeCallbacks(mReportIdle);
				post(mReportIdle);
			}
		}
	}

	/** False while this pager is an item of another pager that shows another item. */
	private boolean isCurrentInParent() {
		if (!(getParent() instanceof DirectionalViewPager)) {
			return true;
		}
		final DirectionalViewPager parent = (DirectionalViewPager) getParent();
		return parent.getViewAtPosition(parent.getCurrentItem()) == this;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return isHorizontal() && canPage(direction);
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return !isHorizontal() && canPage(direction);
	}

	private boolean canPage(int direction) {
		return !mTouchDisabled && mAdapter != null && (direction < 0 ? mCurItem > 0 : mCurItem < mAdapter.getCount() - 1);
	}

	public int getNumMItems() {
		return mItems.size();
	}

	public int getNthMItemPosition(int n) {
		return mItems.get(n).position;
	}

	public Object getNthMItemObject(int n) {
		return mItems.get(n).object;
	}

	/**
	 * The child view of the item instantiated for position, or null when that position is not
	 * held.
	 */
	public View getViewAtPosition(int position) {
		ItemInfo ii = infoForPosition(position);
		if (ii == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (mAdapter.isViewFromObject(child, ii.object)) {
				return child;
			}
		}
		return null;
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : mItems) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			if (mAdapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	/**
	 * Destroys the items outside current ±1 and instantiates the missing ones in that range.
	 */
	void populate() {
		if (mAdapter == null) {
			return;
		}
		final int count = mAdapter.getCount();
		final int start = Math.max(0, mCurItem - 1);
		final int end = Math.min(count - 1, mCurItem + 1);
		mAdapter.startUpdate((View) this);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			if (ii.position < start || ii.position > end) {
				mItems.remove(i);
				mAdapter.destroyItem((View) this, ii.position, ii.object);
			}
		}
		for (int pos = start; pos <= end; pos++) {
			if (infoForPosition(pos) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = pos;
				ii.object = mAdapter.instantiateItem((View) this, pos);
				mItems.add(ii);
			}
		}
		mAdapter.finishUpdate((View) this);
	}

	private boolean isHorizontal() {
		return mOrientation == HORIZONTAL;
	}

	private int pageSize() {
		return isHorizontal() ? getWidth() : getHeight();
	}

	private int scrollOffset() {
		return isHorizontal() ? getScrollX() : getScrollY();
	}

	private void scrollToOffset(int offset) {
		if (isHorizontal()) {
			scrollTo(offset, 0);
		} else {
			scrollTo(0, offset);
		}
	}

	private void setScrollState(int newState) {
		if (mScrollState == newState) {
			return;
		}
		mScrollState = newState;
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(newState);
		}
	}

	private void smoothScrollTo(int dest) {
		final int from = scrollOffset();
		final int delta = dest - from;
		if (delta == 0) {
			completeScroll();
			return;
		}
		setScrollState(ViewPager.SCROLL_STATE_SETTLING);
		final int duration = Math.min(600, 100 + 400 * Math.abs(delta) / Math.max(1, pageSize()));
		if (isHorizontal()) {
			mScroller.startScroll(from, 0, delta, 0, duration);
		} else {
			mScroller.startScroll(0, from, 0, delta, duration);
		}
		invalidate();
		removeCallbacks(mScrollStep);
		postOnAnimation(mScrollStep);
	}

	private void completeScroll() {
		mScroller.abortAnimation();
		scrollToOffset(mCurItem * pageSize());
		if (isCurrentInParent()) {
			setScrollState(ViewPager.SCROLL_STATE_IDLE);
		} else {
			mScrollState = ViewPager.SCROLL_STATE_IDLE;
		}
	}

	@Override
	public void computeScroll() {
		if (mScrollState != ViewPager.SCROLL_STATE_SETTLING) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			invalidate();
			removeCallbacks(mScrollStep);
			postOnAnimation(mScrollStep);
			return;
		}
		completeScroll();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		final int size = pageSize();
		if (mOnPageChangeListener != null && size > 0) {
			final int offset = scrollOffset();
			mOnPageChangeListener.onPageScrolled(offset / size, (float) (offset % size) / size, offset % size);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		final int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			final ItemInfo ii = infoForChild(child);
			if (child.getVisibility() != GONE && ii != null) {
				final int left = isHorizontal() ? ii.position * width : 0;
				final int top = isHorizontal() ? 0 : ii.position * height;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			scrollToOffset(mCurItem * pageSize());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mTouchDisabled || mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			endDrag();
			return false;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			startMotion(ev);
		} else if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged && !mIsUnableToDrag) {
			checkStartDrag(ev, true);
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		if (mTouchDisabled) {
			return true;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startMotion(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkStartDrag(ev, false);
			}
			if (mIsBeingDragged) {
				final float pos = primary(ev);
				final int size = pageSize();
				final int min = Math.max(0, mCurItem - 1) * size;
				final int max = Math.min(mAdapter.getCount() - 1, mCurItem + 1) * size;
				final int offset = Math.max(min, Math.min(max, scrollOffset() + (int) (mLastMotion - pos)));
				mLastMotion = pos;
				scrollToOffset(offset);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				final int velocity = (int) (isHorizontal() ? mVelocityTracker.getXVelocity() : mVelocityTracker.getYVelocity());
				final int size = Math.max(1, pageSize());
				final int page = scrollOffset() / size;
				final float fraction = (float) (scrollOffset() - page * size) / size;
				int next;
				if (Math.abs(velocity) > mMinimumVelocity) {
					next = velocity > 0 ? page : page + 1;
				} else {
					next = fraction > 0.5f ? page + 1 : page;
				}
				endDrag();
				setCurrentItemInternal(Math.max(mCurItem - 1, Math.min(mCurItem + 1, next)), true, true);
			} else {
				endDrag();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				endDrag();
				setCurrentItemInternal(mCurItem, true, true);
			} else {
				endDrag();
			}
			break;
		}
		return true;
	}

	private float primary(MotionEvent ev) {
		return isHorizontal() ? ev.getX() : ev.getY();
	}

	private void startMotion(MotionEvent ev) {
		mInitialMotion = mLastMotion = primary(ev);
		mInitialOtherMotion = isHorizontal() ? ev.getY() : ev.getX();
		mIsUnableToDrag = false;
		if (mScrollState == ViewPager.SCROLL_STATE_SETTLING) {
			// A touch during a settle catches the page where it is.
			mScroller.abortAnimation();
			setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
		}
		mIsBeingDragged = mScrollState == ViewPager.SCROLL_STATE_DRAGGING;
	}

	/**
	 * Starts a drag once the motion along the paging axis passes the touch slop and outweighs
	 * the motion across it, unless (when asked, as the children's parent) a child under the
	 * finger can scroll that way; motion mostly across it, or a child that scrolls, leaves the
	 * gesture to the children.
	 */
	private void checkStartDrag(MotionEvent ev, boolean askChildren) {
		final float delta = Math.abs(primary(ev) - mInitialMotion);
		final float otherDelta = Math.abs((isHorizontal() ? ev.getY() : ev.getX()) - mInitialOtherMotion);
		if (delta > mTouchSlop && delta > otherDelta && askChildren
				&& canScroll(this, false, (int) (primary(ev) - mInitialMotion), (int) ev.getX(), (int) ev.getY())) {
			mIsUnableToDrag = true;
		} else if (delta > mTouchSlop && delta > otherDelta) {
			mIsBeingDragged = true;
			mLastMotion = primary(ev);
			setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		} else if (otherDelta > mTouchSlop) {
			mIsUnableToDrag = true;
		}
	}

	/**
	 * True when v (if checkV) or a view under (x, y) inside it, in v's coordinates, can scroll
	 * its content by a finger's move of delta along this pager's axis.
	 */
	private boolean canScroll(View v, boolean checkV, int delta, int x, int y) {
		if (v instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) v;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				final View child = group.getChildAt(i);
				final int cx = x + v.getScrollX() - child.getLeft();
				final int cy = y + v.getScrollY() - child.getTop();
				if (child.getVisibility() == VISIBLE && cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight()
						&& canScroll(child, true, delta, cx, cy)) {
					return true;
				}
			}
		}
		return checkV && (isHorizontal() ? v.canScrollHorizontally(-delta) : v.canScrollVertically(-delta));
	}

	private void endDrag() {
		mIsBeingDragged = false;
		mIsUnableToDrag = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
