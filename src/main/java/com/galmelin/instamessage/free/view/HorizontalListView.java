/*
 * Implements a horizontally scrolling list that keeps attached only the children that fall inside
 * its width, builds them from a ListAdapter, and sends children that scroll off to a recycler. The
 * gesture detector's scroll and fling callbacks move nextX or start the Scroller, then request a
 * layout. onLayout turns currentX minus nextX into a shift dx, removes children that leave, fills
 * new ones at either end, and positions the set from displayOffset. fillListRight adds up measured
 * content widths to work out maxX, the scroll limit, once the last position is added. Scrolls to a
 * position start the Scroller with a fixed distance that onLayout adds to nextX. Taps, presses and
 * long presses find the child under the finger by its screen bounds and swap its background with
 * the selector.
 */
package com.galmelin.instamessage.free.view;

import static java.lang.Math.abs;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.tormerio.commons.utils.HSLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Children are kept contiguous and in adapter order, so child i always holds adapter position
 * leftViewIndex + 1 + i; the touch handlers rely on that mapping to turn a touched child into a
 * position.
 */
public class HorizontalListView extends AdapterView {

    /**
     * Sentinel for selectedPosition. No adapter position equals it, so while it is set the fill
     * loops put the selector on no child and take it off any recycled child that still carries it.
     */
    private static final int MAX_POSITION = -2147483647;

    protected ListAdapter adapter;
    /**
     * Offset at which the children are laid out now; onLayout sets it to nextX after positioning,
     * so currentX minus nextX is always the pending shift.
     */
    protected int currentX;
    /**
     * Target offset, written by onScroll, by the data-change path and by running scrolls; onLayout
     * clamps it to the range 0 to maxX before using it.
     */
    protected int nextX;

    private GestureDetector gestureDetector;
    protected Scroller scroller;

    /**
     * Set by onLongPress on an enabled child and cleared on ACTION_UP, which also restores that
     * child's saved background when a selector is in use.
     */
    protected boolean longPressed = false;
    protected View longPressedView = null;

    OnItemLongClickListener onItemLongClickListener;

    /**
     * Drawable shown as the background of the pressed or selected child; selectorEnabled is turned
     * on by either setSelector form or by setSelectorColor.
     */
    Drawable selector;
    boolean selectorEnabled = false;

    private PositionScroller positionScroller;

    public boolean active = true;

    /**
     * The gestureListener field initializer runs before this constructor body, so initView
     * receives a listener that is already built when it creates the GestureDetector.
     */
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    /**
     * Draws the drawable into a bitmap at its intrinsic size. Opaque drawables use RGB_565, which
     * has no alpha channel, and all others use ARGB_8888 so transparency is kept.
     * Bitmap.createBitmap throws for a width or height of zero or less, which is why scaleDrawable
     * screens out those sizes before calling this.
     */
    private Bitmap toBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a drawable of exactly width by height so the selector fills the child it is placed
     * on; setupSelector calls it with the child's measured width and the list's height.
     */
    private Drawable scaleDrawable(Drawable drawable, int width, int height) {
        int curWidth = drawable.getIntrinsicWidth();
        int curHeight = drawable.getIntrinsicHeight();
        HSLog.d("ihslog",
                "width=" + width + "  height=" + height + " curWidth=" + curWidth + "  curHeight=" + curHeight);
        // A drawable with no intrinsic size (a colour or a shape) fills any bounds it is given, so
        // it is used as it is.
        if (curWidth <= 0 || curHeight <= 0) {
            return drawable;
        }
        // Example: a 40 by 40 drawable scaled for a child 120 wide in a list 200 high gives a 120
        // by 200 filtered bitmap wrapped in a BitmapDrawable.
        Bitmap bitmap = toBitmap(drawable);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        bitmap.recycle();
        System.gc();
        return new BitmapDrawable(this.getResources(), scaledBitmap);
    }

    /**
     * Adapter position just before the first attached child, so -1 means position 0 is attached at
     * the left; fillListLeft stops once it drops below 0, and removeNonVisibleItems raises it for
     * each child removed on the left.
     */
    int leftViewIndex = -1;
    /**
     * Adapter position just after the last attached child; fillListRight stops when it reaches
     * itemCount, and removeNonVisibleItems lowers it for each child removed on the right.
     */
    private int rightViewIndex = 0;

    /**
     * Stays at Integer.MAX_VALUE after initView until fillListRight adds the last position, so
     * until then onLayout places no upper bound on scrolling.
     */
    private int maxX = Integer.MAX_VALUE; // Maximum scroll offset along X

    /**
     * Left coordinate that positionItems starts from. fillListLeft lowers it for each child added
     * at the front, removeNonVisibleItems raises it for each child dropped there, and
     * positionItems adds dx to it.
     */
    private int displayOffset = 0; //the location of leftViewIndex

    /**
     * Set by the data set observer and consumed by onLayout, which rebuilds the children and then
     * clears it.
     */
    boolean dataChanged = false;
    /**
     * Adapter position of the first attached child, as given to getFirstVisiblePosition, to
     * dispatchDraw and to the scroll listener.
     */
    int firstPosition = 0;
    private int spareCounter = 0;

    /**
     * Number of items in the adapter
     */
    int itemCount = 0;
    /**
     * Number of items in the adapter before the last data set change
     */
    int oldItemCount = 0;

    /**
     * Last scroll state passed to the listener: 0 idle, 1 touch scrolling, 2 flinging, following
     * the calls in onTouchEvent, onFling and onLayout.
     */
    private int touchState = 0;
    private boolean itemsCanFocus = false;

    // Padding of the list combined with the padding of its first child.
    // Populated by updateListPadding.
    private Rect listPadding = new Rect();

    /**
     * Set in onFling and cleared by onLayout once the scroller finishes. While it is false,
     * onLayout holds a running non-selection scroll at currentX instead of following the scroller.
     */
    boolean flinging = false;
    /**
     * Cleared the first time fillListRight runs with position 0 at the left, so list padding is
     * worked out once.
     */
    private boolean firstLayoutPending = true;

    /**
     * Position whose child gets the selector when the fill loops attach it; a tap or press on an
     * enabled child that has no background of its own sets it.
     */
    int selectedPosition = MAX_POSITION;

    /**
     * Set by setSelector so the next tap or press scales the selector to the touched child's size
     * exactly once.
     */
    boolean selectorNeedsInit = false;

    // Set when the list is reset
    private boolean resetPending = false;
    private boolean relayoutPending = false;

    OnItemSelectedListener onItemSelectedListener;
    OnItemClickListener onItemClickListener;
    private OnScrollListener scrollListener;

    private int touchSlop;
    private float downX;
    private float downY;

    private boolean xMoved = false;
    private boolean touchDown = false;
    private boolean touchStarted = false;
    /**
     * Cleared on ACTION_DOWN and set by onFling; dispatchTouchEvent reads it on ACTION_UP to
     * decide whether the drag ends in the idle state.
     */
    boolean flingRequested = false;

    // Holding the width of headers
    private int headersWidthCache = 0;
    // Holding the width of footers
    private int footersWidthCache = 0;

    /**
     * Children removed on scrolling are handed in through addScrapView, and obtainView asks it for
     * one by position; setAdapter clears it and gives it the new adapter's view type count.
     */
    final RecycleBin recycler = new RecycleBin(this);

    // Dividers
    private int dividerWidth = 0;
    /**
     * dispatchDraw draws dividers only when this is set and dividerWidth is above 0.
     */
    private Drawable divider = null;
    private boolean headerDividersEnabled = false;
    private boolean footerDividersEnabled = false;
    /**
     * Copied from the adapter in setAdapter; while true, dispatchDraw skips the isEnabled checks
     * for each position.
     */
    private boolean areAllItemsEnabled = true;

    /**
     * Background saved from the pressed child so it can be put back after the selector has been
     * shown; backgroundPending says that a restore is still due.
     */
    Drawable pressedBackground = null;
    boolean backgroundPending = false;
    View pressedView = null;

    // Positions whose measured width has already been added to the total width
    private HashMap measuredItems = new HashMap();

    // Total width of all measured content items
    private int contentItemsTotalWidth = 0;

    /**
     * True while a scroll started by scrollToPosition or scrollToPositionWithOffset runs, and
     * after a data change. onLayout then adds selectionScrollWidth to nextX instead of reading the
     * scroller, and skips its removal pass before filling.
     */
    private boolean selectionScrolling = false;

    /**
     * Distance handed to the scroller by the last position scroll; onLayout adds it to nextX on
     * each pass while the scroller runs.
     */
    private int selectionScrollWidth = 0;

    /**
     * When set, setupChild gives every child the list's height.
     */
    private boolean fillViewport = false;

    /**
     * Entries are FixedViewInfo objects and are cast on each read; their counts set which adapter
     * positions the width totals and recycling rules treat as headers or footers.
     */
    private ArrayList headerViews = new ArrayList();
    private ArrayList footerViews = new ArrayList();

    /**
     * onChanged records the old count before it reads the new one, so onLayout can shift the
     * offset back by the width of removed items; onInvalidated rebuilds everything through reset.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {

            // The flag is written under the view's lock, the same lock that the synchronized
            // onLayout holds while it reads and clears it.
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }

            HSLog.d("ihslog", "onChanged start...");
            oldItemCount = itemCount;
            itemCount = adapter.getCount(); //get the most recent value
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();

        }
    };

    /**
     * Returns the scroll window to its start: no children indexed, offset 0, maxX unbounded and
     * the content width totals cleared. reset and the data-change path in onLayout both call it.
     */
    private synchronized void initView() {
        HSLog.d("ihslog", "onLayout start...initView");
        this.leftViewIndex = -1;
        this.rightViewIndex = 0;
        this.displayOffset = 0;
        this.currentX = 0;
        this.nextX = 0;
        this.maxX = Integer.MAX_VALUE;
        this.contentItemsTotalWidth = 0;
        this.measuredItems.clear();

        // A new Scroller starts out finished, so any scroll or fling in progress is dropped and
        // computeScrollOffset returns false until another one starts.
        this.scroller = new Scroller(this.getContext());
        this.gestureDetector = new GestureDetector(this.getContext(), this.gestureListener);
        this.gestureDetector.setIsLongpressEnabled(true);

    }

    /**
     * Fills the right end from the last child's right edge first, then the left end from the first
     * child's left edge. The edges come from the children's last layout, before this pass's dx is
     * applied, which is why both fill loops test edge plus dx against the view bounds.
     */
    private void fillList(final int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        this.fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        this.fillListLeft(edge, dx);
    }

    /**
     * Adds earlier positions at the front while the shifted left edge is still inside the view.
     * Example: first child left at 0, dx 150 and children 100 wide gives two additions (150 > 0,
     * then -100 + 150 > 0) and stops at -200 + 150.
     */
    private void fillListLeft(int leftEdge, final int dx) {
        while (leftEdge + dx > 0 && this.leftViewIndex >= 0) {
            HSLog.d("ihslog", "fillListRight start..");
            View child = this.obtainView(this.leftViewIndex);
            Drawable bgDrawable = null;
            if (selectorEnabled) {
                bgDrawable = child.getBackground();
                // A recycled view can still carry the selector from another position, so the
                // selector is taken off unless this position is the selected one; a selected child
                // keeps any background it already has.
                if (selectedPosition == this.leftViewIndex) {
                    if (bgDrawable == null) {
                        child.setBackgroundDrawable(selector);
                    }
                } else {
                    if (bgDrawable == selector) {
                        child.setBackgroundDrawable(null);
                    }
                }
            }
            // Index 0 puts the child at the front of the child list, matching its place before the
            // current first child.
            setupChild(child, this.leftViewIndex, 0);
            leftEdge -= child.getMeasuredWidth();
            this.firstPosition = this.leftViewIndex;
            this.leftViewIndex--;
            // Now currentX is far from previous one, so the displayOffset has to be changed by the
            // width and the gap (right padding) that positionItems leaves after the child
            this.displayOffset -= child.getMeasuredWidth() + child.getPaddingRight();
            int diffX = abs(this.displayOffset);
            // Selection scrolls skip onLayout's removal pass, so children are removed here once dx
            // is larger than the size of displayOffset by more than the view width.
            if (this.selectionScrolling && dx - diffX > getWidth()) {
                this.removeNonVisibleItems(diffX);
            }

            // A normal scroll reports after each child added; a selection scroll reports once
            // after the loop.
            if (!this.selectionScrolling) {
                this.reportScroll();
            }

        }

        if (this.selectionScrolling) {
            this.reportScroll();
        }

    }

    /**
     * Fill the right end of screen
     *
     * @param rightEdge the edge of right side!
     * @param dx the scroll distance
     */

    private void fillListRight(int rightEdge, final int dx) {
        // Appends later positions while the shifted right edge is still inside the view. Example:
        // last child right at 300, width 480 and dx -100 gives 200 < 480, so children are added
        // until rightEdge minus 100 reaches 480.
        final int absDx = abs(dx);
        int headerViewsCount = this.getHeaderViewsCount();
        int footerViewsCount = this.getFooterViewsCount();
        while (rightEdge + dx < this.getWidth() && this.rightViewIndex < this.itemCount) {
            HSLog.d("ihslog", "fillListRight start..");
            View child = this.obtainView(this.rightViewIndex);
            Drawable backgroundDrawable = child.getBackground();
            if (this.selectorEnabled) {
                if (selectedPosition == this.rightViewIndex) {
                    if (backgroundDrawable == null) {
                        child.setBackgroundDrawable(selector);
                    }
                } else {
                    if (backgroundDrawable == selector) {
                        child.setBackgroundDrawable(null);
                    }
                }
            }
            // Index -1 appends the child after the current last child.
            this.setupChild(child, this.rightViewIndex, -1);
            rightEdge += child.getMeasuredWidth();
            int childWidth = child.getMeasuredWidth();
            // Only content positions add to contentItemsTotalWidth, since headers and footers are
            // summed apart by getHeadersWidth and getFootersWidth. measuredItems keeps a position
            // from being counted again when it scrolls back into view.
            if (this.rightViewIndex >= headerViewsCount && this.rightViewIndex < this.itemCount - footerViewsCount) {
                if (measuredItems.get(rightViewIndex) == null || !((Boolean) measuredItems.get(rightViewIndex))) {
                    measuredItems.put(rightViewIndex, true);
                    contentItemsTotalWidth += childWidth;
                }

            }

            // During a selection scroll, children are removed from inside this loop because the
            // removal pass before filling was skipped.
            if (this.selectionScrolling && rightEdge < absDx) {
                this.removeNonVisibleItems(-rightEdge);
            }

            // The following block of code is used for calculate maxX
            HSLog.d("ihshori",
                    "mRightViewIndex=" + rightViewIndex + "   mCurrentX=" + currentX + "  rightEdge=" + rightEdge
                            + " mDisplayOffset=" + displayOffset + "  dx=" + dx);
            // Once the last position is attached, the full width is known and maxX can be set.
            // Example: content 1000, headers 100, footers 50, view 480 and last child's left
            // padding 8 gives 1000 + 100 + 50 - 480 + 8 + 10 = 688.
            if (this.rightViewIndex == this.itemCount - 1) {

                View last = getChildAt(getChildCount() - 1);
                int paddingLeft = (last != null ? last.getPaddingLeft() : 0);
                int newX = contentItemsTotalWidth + getHeadersWidth() + getFootersWidth() - getWidth()
                        + paddingLeft + 10;
                if (maxX != newX) {
                    maxX = newX;
                }

                HSLog.d("ihslog",
                        "mRightViewIndex=" + rightViewIndex + " mContentItemsTotalWidth=" + contentItemsTotalWidth
                                + "  mMaxX=" + maxX);
            }
            // Content narrower than the view gives a negative limit; clamping it to 0 keeps the
            // list from scrolling at all.
            if (maxX < 0) {
                this.maxX = 0;
            }

            // Padding is read from the first child, so it is computed in a posted task, after this
            // layout pass has placed that child.
            if (this.leftViewIndex == -1 && this.firstPosition == 0 && this.firstLayoutPending) {
                this.firstLayoutPending = false;
                post(new Runnable() {

                    @Override
                    public void run() {
                        HorizontalListView.this.updateListPadding();

                    }
                });

            }

            // Children are contiguous, so the first attached position is the one just added minus
            // the child count plus one; for example rightViewIndex 7 with 3 children gives 5.
            this.firstPosition = this.rightViewIndex - this.getChildCount() + 1;

            // notify changes
            if (!this.selectionScrolling) {
                this.reportScroll();
            }
            HSLog.d("ihslog",
                    "mRightViewIndex==" + this.rightViewIndex + " mLeftViewIndex==" + this.leftViewIndex
                            + " mFirstPosition==" + this.firstPosition + "  childCount==" + this.getChildCount()
                            + " mSelectedItemPosition=" + this.selectedPosition);

            // Advanced after reporting, so the listener and the log above see the position that
            // was just added.
            this.rightViewIndex++;
        }
        if (this.selectionScrolling) {
            this.reportScroll();
        }

    }

    /**
     * Scrolls so the given position ends up offset pixels short of where it would otherwise stop.
     * Every content item is taken to be as wide as one sample child, and the result is a distance
     * from startX, not an absolute offset.
     */
    private void scrollToPositionWithOffset(int position, int offset, boolean withHead) {
        int contentItemCount = getContentItemCount();

        int headerCount = getHeaderViewsCount();
        int footerCount = getFooterViewsCount();
        int allUsersCount = adapter.getCount();
        int childCount = this.getChildCount();
        // On-screen view
        View view;

        // The width sample must come from a content child. While headers are attached, the last
        // child is used, or a child ahead of the footers when footers are attached too. Example:
        // 12 positions, 1 footer, rightViewIndex 12 gives pos 12 - 10 = 2, so child childCount - 3
        // is taken.
        if (firstPosition < headerCount) {
            if (rightViewIndex < allUsersCount - footerCount) {
                view = this.getChildAt(childCount - 1);
            } else {
                int pos = rightViewIndex - (allUsersCount - footerCount - 1);
                view = this.getChildAt(childCount - pos - 1);
            }

        } else {
            view = this.getChildAt(0);
        }
        if (view == null) {
            return;
        }

        int viewWidth = view.getMeasuredWidth();

        // Content that fits within the view, at the sampled width, does not scroll.
        if (contentItemCount * viewWidth < getWidth()) {
            return;
        }

        // Positions past the end are clamped to the content item count.
        if (position >= contentItemCount) {
            position = contentItemCount;
        }

        int headerWidth = getHeadersWidth();
        int footerWidth = getFootersWidth();
        int lastX;
        // Starts from the scroller's position, but never from behind the laid-out offset, so a
        // scroll that begins while idle starts at currentX.
        int startX = scroller.getCurrX();

        if (startX < abs(currentX)) {
            startX = abs(currentX);
        }

        int x = 0;

        // With withHead, maxX is recomputed from the uniform-width estimate plus the sample
        // child's padding. Example: headers 100, items 90 wide, 1 header, position 5, startX 0,
        // offset 0 gives x = 100 + 5 * 90 = 550.
        if (withHead) {
            lastX = headerWidth + footerWidth + contentItemCount * viewWidth - getWidth() + view.getPaddingLeft();
            maxX = lastX + view.getPaddingRight();
            if (maxX < 0) {
                maxX = 0;
            }
            if (position > allUsersCount - footerCount) {
                x = headerWidth + contentItemCount * viewWidth - startX - offset;
            } else {
                x = headerWidth + (position - headerCount + 1) * viewWidth - startX - offset;
            }
        } else {
            x = headerWidth + (position - headerCount) * viewWidth - startX - offset;
        }

        // The distance is capped at maxX so the scroll does not aim past the end.
        if (x >= maxX) {
            x = maxX;
        }

        // The distance is also stored, because onLayout adds it to nextX on each pass instead of
        // reading the scroller.
        this.selectionScrolling = true;
        selectionScrollWidth = x;
        scroller.startScroll(startX, 0, x, 0);
        requestLayout();

    }

    /**
     * Same uniform-width estimate as scrollToPositionWithOffset, with a footer walk when scrolling
     * to the end and optional centring.
     */
    private void scrollToPosition(int position, boolean scrollToEnd, boolean centered) {

        int contentItemCount = getContentItemCount();

        int headerCount = getHeaderViewsCount();
        int footerCount = getFooterViewsCount();

        int childCount = this.getChildCount();
        View view;
        if (firstPosition < headerCount) {
            if (rightViewIndex < itemCount - footerCount) {
                view = this.getChildAt(childCount - 1);
            } else {
                int pos = rightViewIndex - (itemCount - footerCount - 1);
                view = this.getChildAt(childCount - pos - 1);
            }

        } else {
            view = this.getChildAt(0);
        }
        if (view == null) {
            return;
        }

        int viewWidth = view.getMeasuredWidth();

        // Content that fits within the view, at the sampled width, does not scroll.
        if (contentItemCount * viewWidth < getWidth()) {
            return;
        }

        int headerWidth = getHeadersWidth();
        int footerWidth = getFootersWidth();

        if (position >= itemCount) {
            position = itemCount;
        }
        int lastX;
        // Always starts from the laid-out offset rather than from wherever the scroller stopped.
        int startX = scroller.getCurrX();
        if (startX != abs(currentX)) {
            startX = abs(currentX);
        }
        int x;
        // Scrolling to the end resets maxX to the estimated full width, including both paddings of
        // the sample child.
        if (scrollToEnd) {
            lastX = headerWidth + footerWidth + contentItemCount * viewWidth - getWidth() + view.getPaddingLeft()
                    + view.getPaddingRight();
            maxX = lastX;
            if (maxX < 0) {
                maxX = 0;
            }
            // For a footer position, the widths of the first footers are added after all content.
            // Example: 12 positions, 1 header, 2 footers, position 12 gives 12 - 11 = 1 footer
            // width added.
            if (position > itemCount - footerCount) {
                int footers = position - (itemCount - headerCount);
                int footersWidth = 0;
                for (int i = 0; i < footers; ++i) {
                    View footer = ((FixedViewInfo) footerViews.get(i)).view;
                    footersWidth += footer.getMeasuredWidth();
                }
                x = headerWidth + contentItemCount * viewWidth + footersWidth - startX;
            } else {
                x = headerWidth + (position - headerCount) * viewWidth - startX;
            }
        } else {
            x = headerWidth + (position - headerCount) * viewWidth - startX;
        }

        // Centring applies only below the cap. Example: width 480, items 120 wide, x 600 gives 600
        // - 240 + 60 = 420, so the item's middle sits at the view's middle; a negative x is only
        // shifted by half the width.
        if (x >= maxX) {
            x = maxX;
        } else if (centered) {
            if (x < 0) {
                x -= getWidth() / 2;
            } else {
                x = x - getWidth() / 2 + viewWidth / 2;
            }
        }
        this.selectionScrolling = true;
        this.selectionScrollWidth = x;
        scroller.startScroll(startX, 0, x, 0);
        requestLayout();
    }

    /**
     * Called for a new adapter or invalidated data: sets both flags, puts the indexes and offsets
     * back through initView, detaches every child, and asks for a fresh layout.
     */
    final synchronized void reset() {
        resetPending = true;
        relayoutPending = true;
        initView();
        // Children are detached here without going to the recycler.
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Detaches children that a shift by dx would move entirely off either side. Each left removal
     * moves displayOffset right by that child's width and right padding, so the remaining children
     * keep their places. leftViewIndex and rightViewIndex move inward to keep the index invariant.
     */
    private void removeNonVisibleItems(final int dx) {
        HSLog.d("ihslog", "function: removeNonVisibleItems(dx=" + String.valueOf(dx) + ")");

        View leftView = this.getChildAt(0);
        int headerCount = this.getHeaderViewsCount();
        int footerCount = getFooterViewsCount();
        int count = this.adapter.getCount();

        // Example: with dx -120, a child whose right edge is 100 is removed because 100 - 120 <=
        // 0.
        while (leftView != null && leftView.getRight() + dx <= 0) {
            HSLog.d("ihslog", "child right=" + leftView.getRight() + " dx=" + dx);
            this.displayOffset += leftView.getMeasuredWidth() + leftView.getPaddingRight();

            HorizontalLayoutParams lp = (HorizontalLayoutParams) leftView.getLayoutParams();
            // With headers or footers present, only content positions are scrapped; leftViewIndex
            // + 1 is the position of the child being removed, and header or footer views are only
            // detached.
            if (headerCount > 0 || footerCount > 0) {
                if (this.leftViewIndex + 1 >= headerCount && this.leftViewIndex + 1 < count - footerCount) {
                    recycler.addScrapView(leftView);
                }
            } else {
                if (lp == null || lp.viewType != -10) {
                    recycler.addScrapView(leftView);
                }

            }

            this.removeViewInLayout(leftView);
            this.leftViewIndex++;
            leftView = this.getChildAt(0);
            HSLog.d("ihslog", "remove left child" + this.leftViewIndex);
        }

        // Removes from the right end while a child's shifted left edge is at or past the view
        // width.
        View rightView = this.getChildAt(this.getChildCount() - 1);
        int width = this.getWidth();
        while (rightView != null && rightView.getLeft() + dx >= width) {
            if (headerCount > 0 || footerCount > 0) {
                // rightViewIndex is one past the child being removed, so these bounds pick content
                // positions, shifted by one against the left loop.
                if (this.rightViewIndex > headerCount && this.rightViewIndex <= count - footerCount) {
                    recycler.addScrapView(rightView);
                }

            } else {
                recycler.addScrapView(rightView);

            }

            this.removeViewInLayout(rightView);
            this.rightViewIndex--;
            rightView = this.getChildAt(this.getChildCount() - 1);
            HSLog.d("ihslog", "remove right child" + this.rightViewIndex);
        }

    }

    /**
     * Adds the first child's padding to the list's own on each side; nothing changes while there
     * are no children.
     */
    final void updateListPadding() {
        final View firstView = this.getChildAt(0);
        if (firstView != null) {
            listPadding.left = this.getPaddingLeft() + firstView.getPaddingLeft();
            listPadding.right = this.getPaddingRight() + firstView.getPaddingRight();
            listPadding.top = this.getPaddingTop() + firstView.getPaddingTop();
            listPadding.bottom = this.getPaddingBottom() + firstView.getPaddingBottom();
        }
    }

    /**
     * Lays every child out again from displayOffset plus dx, each at its measured size, so
     * positions depend only on that offset and the widths, never on the previous layout.
     */
    private void positionItems(final int dx) {
        HSLog.d("ihslog", "function: positionItems(dx=" + String.valueOf(dx) + ")");
        int childCount = this.getChildCount();
        if (childCount > 0) {
            HSLog.d("ihslog", "mDisplayOffset=" + displayOffset);
            this.displayOffset += dx;
            int left = this.displayOffset;

            for (int i = 0; i < childCount; i++) {
                View child = this.getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                // The child's right padding is left as a gap before the next child. Example:
                // offset -30, children 100 wide with right padding 5 gives lefts -30, 75 and 180.
                left += childWidth + child.getPaddingRight();
            }
        }
    }

    /**
     * A scrap view for the position is passed to the adapter as the convert view so it can be
     * rebound; otherwise null is passed and the adapter supplies a new view.
     */
    private View obtainView(int position) {
        HSLog.i("ihscyc", "obtainView");
        View convertedView = recycler.getScrapView(position);
        return convertedView != null ? this.adapter.getView(position, convertedView, this) : this.adapter.getView(
                position, null, this);
    }

    /**
     * Positions that are neither header nor footer views.
     */
    private int getContentItemCount() {
        return this.adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    /**
     * Sums the widths of footers that are not GONE. With no footers, the cached total is returned,
     * which starts at 0.
     */
    private int getFootersWidth() {
        int count = getFooterViewsCount();
        if (count > 0) {
            int width = 0;
            View view;
            for (int i = 0; i < count; ++i) {
                view = ((FixedViewInfo) footerViews.get(i)).view;
                if (view != null && view.getVisibility() != View.GONE) {
                    width += view.getMeasuredWidth();
                }
            }
            footersWidthCache = width;
        }
        return footersWidthCache;
    }

    /**
     * Sums the widths of headers that are not GONE. With no headers, the cached total is returned,
     * which starts at 0.
     */
    private int getHeadersWidth() {
        int count = getHeaderViewsCount();
        if (count > 0) {
            int width = 0;
            View view;
            for (int i = 0; i < count; ++i) {
                view = ((FixedViewInfo) headerViews.get(i)).view;
                if (view != null && view.getVisibility() != View.GONE) {
                    width += view.getMeasuredWidth();
                }
            }
            headersWidthCache = width;
        }
        return headersWidthCache;
    }

    /**
     * Also refreshes itemCount from the adapter; 0 while no adapter is set.
     */
    private int getItemCount() {
        itemCount = adapter != null ? adapter.getCount() : 0;
        return itemCount;
    }

    public HorizontalLayoutParams createLayoutParams(AttributeSet attrs) {
        return new HorizontalLayoutParams(this.getContext(), attrs);
    }

    /**
     * Clamps firstPosition to 0 before reporting. onScrollChanged is called with zeros even when
     * no listener is set, so subclasses that override it are told of every report.
     */
    void reportScroll() {

        if (this.scrollListener != null) {
            if (this.firstPosition < 0) {
                this.firstPosition = 0;
            }
            this.scrollListener.onScroll(this, this.firstPosition, this.getChildCount(), this.getItemCount());
        }
        this.onScrollChanged(0, 0, 0, 0);
    }

    /**
     * touchState only changes when a listener is set, so with no listener the next call still
     * compares against the old state.
     */
    void setScrollState(int newState) {
        HSLog.i("ihslog", "newState=" + newState + " lastState=" + touchState);
        if (newState != this.touchState) {
            if (this.scrollListener != null) {
                touchState = newState;
                this.scrollListener.onScrollStateChanged(this, newState);
            }
        }
    }

    /**
     * The PositionScroller is made on first use and kept for later calls to this method and to
     * setSelection.
     */
    public void smoothScrollToPosition(int position, boolean animated) {
        if (this.positionScroller == null) {
            this.positionScroller = new PositionScroller(this);
        }
        this.positionScroller.start(position, animated);

    }

    /**
     * @param bounds Bounds of the divider
     * @param childIndex The index of the child the divider follows
     */
    void drawDivider(Canvas canvas, Rect bounds, int childIndex) {
        // This widget draws the same divider for all children
        Drawable divider = this.divider;

        divider.setBounds(bounds);
        divider.draw(canvas);
    }

    public void addFooterView(View v) {
        addFooterViewInfo(v, null, true);
    }

    /**
     * Add a fixed view to appear at the footer in Listview
     *
     * @param v The view to add!
     * @param data Data in Object
     * @param isSelectable isSelectable!
     */
    public void addFooterViewInfo(View v, Object data, boolean isSelectable) {
        // Appends the footer record. When an adapter is set, the observer's onChanged is called
        // directly, which reads the adapter count again and schedules a layout.
        FixedViewInfo info = new FixedViewInfo(this);
        info.view = v;
        info.data = data;
        info.isSelectable = isSelectable;
        footerViews.add(info);
        if (this.adapter != null && dataSetObserver != null) {
            dataSetObserver.onChanged();
        }
    }

    protected boolean handleDown(MotionEvent e) {
        HSLog.d("ihslog", "function: onDown");
        // Stopping the scroller halts a running fling or position scroll as soon as a finger goes
        // down.
        scroller.forceFinished(true);

        return true;
    }

    protected boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        HSLog.d("ihslog",
                "function: onFling mNextX=" + String.valueOf(nextX) + ", mMaxX=" + String.valueOf(maxX) + ", velocityX="
                        + velocityX);
        synchronized (HorizontalListView.this) {
            // The velocity is negated because a leftward fling has a negative velocity but must
            // raise the offset; the fling stays within 0 and maxX, and onLayout follows it while
            // flinging is true.
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);

        }
        requestLayout();
        HSLog.i("ihslog", "on fling finish");
        return true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        // Only HorizontalLayoutParams are accepted, which is what setupChild and
        // removeNonVisibleItems cast to.
        return lp instanceof HorizontalLayoutParams;
    }

    /*** Setup any attributes that depend on the layout/measure passes passed */
    private void setupChild(View child, int index, int flowDirection) {
        // A view with no layout params is given full-size HorizontalLayoutParams.
        HorizontalLayoutParams lp = (HorizontalLayoutParams) child.getLayoutParams();
        if (lp == null) {
            lp = new HorizontalLayoutParams(HorizontalLayoutParams.MATCH_PARENT, HorizontalLayoutParams.MATCH_PARENT, 0);
        }
        // Positions below the header count are marked as header or footer; all other positions
        // take the adapter's view type, which the recycler uses to match scrap views.
        if (index < getHeaderViewsCount()) {
            lp.viewType = ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        } else {
            lp.viewType = adapter.getItemViewType(index);
        }
        lp.forceAdd = false;

        if (lp.viewType == ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
            lp.headerOrFooter = true;
        }

        if (fillViewport) {
            lp.height = getHeight();
        }

        // The child is added without requesting a layout, since this already runs inside onLayout,
        // and is then measured to at most the list's width and height.
        addViewInLayout(child, flowDirection, lp, true);
        final int ws = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        final int hs = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
        child.measure(ws, hs);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Dividers are drawn at each child's right edge before the children, so the children paint
        // over any overlap.
        boolean dividers = dividerWidth > 0 && divider != null;

        if (dividers) {
            int headerCount = headerViews.size();
            // Positions from footerLimit on count as footers. Example: 10 positions with 1 footer
            // gives 8, so positions 8 and 9 both get no divider while footer dividers are off.
            int footerLimit = itemCount - footerViews.size() - 1;

            final boolean headerDividers = headerDividersEnabled;
            final boolean footerDividers = footerDividersEnabled;

            final int first = firstPosition;
            final boolean areAllItemsSelectable = areAllItemsEnabled;
            final ListAdapter adapter = this.adapter;

            Rect bounds = new Rect();

            int count = getChildCount();

            for (int i = 0; i < count; i++) {
                if (!headerDividers && first + i < headerCount) {
                    // Skip headers
                    continue;
                }

                if (!footerDividers && first + i >= footerLimit) {
                    // Skip footers
                    continue;
                }

                View child = getChildAt(i);
                int childLeft = child.getRight();

                // When not every item is enabled, a divider is drawn only if this position and the
                // next one are enabled; the last child checks only itself.
                if (areAllItemsSelectable
                        || adapter.isEnabled(first + i)
                        && (i == count - 1 || adapter.isEnabled(first + i + 1))) {
                    bounds.top = this.getPaddingTop();
                    bounds.bottom = this.getBottom() - this.getTop() - this.getPaddingBottom();
                    bounds.left = childLeft;
                    bounds.right = childLeft + dividerWidth;

                    drawDivider(canvas, bounds, i);
                }
            }
        }

        // Draw the rest
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        HSLog.d("ihshori", "function: dispatchTouchEvent");
        // Each event goes through normal dispatch and also to the gesture detector, so scroll and
        // fling callbacks fire even when a child consumes the touch.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        // The detector reports a fling on this release, so only now is it known that none came: a
        // drag that ends without one goes back to the idle state.
        if (ev.getAction() == MotionEvent.ACTION_UP && !flingRequested) {
            this.setScrollState(0);
        }

        return handled;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return this.createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new HorizontalLayoutParams(p);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getFirstVisiblePosition() {
        return this.firstPosition;
    }

    /**
     * @return The total number of fixed views
     * @see #addFooterView(View)
     */
    public int getFooterViewsCount() {
        return footerViews.size();
    }

    /**
     * @return The total number of header views
     */
    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    /**
     * Whether contained items can take focus in this list
     *
     */
    public boolean getItemsCanFocus() {
        return itemsCanFocus;
    }

    @Override
    public int getLastVisiblePosition() {
        // Children are contiguous, so the last visible position follows from the first position
        // and the child count.
        return this.firstPosition + this.getChildCount() - 1;
    }

    public int getListPaddingBottom() {
        return listPadding.bottom;
    }

    public int getListPaddingLeft() {
        return listPadding.left;
    }

    public int getListPaddingRight() {
        return listPadding.right;
    }

    public int getListPaddingTop() {
        return listPadding.top;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        HSLog.d("ihslog", "onLayout start...");
        if (this.adapter == null) {
            return;
        }

        // Rebuilds from scratch but keeps the scroll offset; when items were removed, it moves
        // back by their count times the first child's width. Example: offset 900, 3 fewer items
        // and children 120 wide gives nextX 540.
        if (this.dataChanged) {
            HSLog.d("ihslog", "onLayout start...mDataChanged");

            int oldCurrentX = this.currentX;
            this.initView();
            if (this.itemCount < oldItemCount) {
                View view = this.getChildAt(0);
                if (view != null) {
                    this.nextX = oldCurrentX - (view.getWidth() * (oldItemCount - this.itemCount));
                }

            } else {
                this.nextX = oldCurrentX;
            }
            this.removeAllViewsInLayout();
            this.dataChanged = false;
            // Marks the rebuild as a selection scroll, so the fill loops handle removal while the
            // children are laid out again at the kept offset.
            this.selectionScrolling = true;
        }

        // computeScrollOffset advances the scroller. A selection scroll adds its stored distance,
        // a fling takes the scroller's position, and any other running scroll is held at currentX.
        if (this.scroller.computeScrollOffset()) {
            int scrollx = this.scroller.getCurrX();

            if (this.selectionScrolling) {
                this.nextX += this.selectionScrollWidth;
                HSLog.i("ihslog", "scrollx=" + scrollx + "  mSelectionScrollWidth=" + this.selectionScrollWidth
                        + "  mNext=" + this.nextX);

            } else {
                this.nextX = scrollx;
                if (!this.flinging) {
                    this.nextX = this.currentX;
                }

            }

        }

        // Reaching either end stops the scroller, so a fling does not keep running against the
        // limit.
        if (this.nextX <= 0) {
            this.nextX = 0;
            this.scroller.forceFinished(true);
        }
        if (this.nextX >= this.maxX) {
            this.nextX = this.maxX;
            this.scroller.forceFinished(true);
        }

        // A positive dx moves content right. Example: currentX 200 and nextX 260 give dx -60,
        // which moves every child 60 pixels left.
        int dx = this.currentX - this.nextX;

        HSLog.d("ihslog", "mCurrentX=" + this.currentX + " mNextX=" + this.nextX + " dx=" + dx);

        // Normal scrolls drop off-screen children before filling; selection scrolls remove them
        // inside the fill loops instead.
        if (!this.selectionScrolling) {
            this.removeNonVisibleItems(dx);
        }
        this.fillList(dx);

        this.positionItems(dx);
        // The order matters: remove, fill, then position. fillList reads the edges of the children
        // that remain, and positionItems places the final set from displayOffset.
        this.currentX = this.nextX;

        // While the scroller runs, another layout is posted, so the animation goes on one step per
        // pass.
        if (!this.scroller.isFinished()) {
            post(new Runnable() {

                @Override
                public void run() {
                    requestLayout();
                    HSLog.d("ihslog", "post second time");

                }
            });

        }

        // When a fling ends, the state returns to idle.
        if (this.scroller.isFinished() && this.flinging) {
            this.flinging = false;
            // back to the idle state
            this.setScrollState(0);
        }

        // check if we should disable move smoothly
        if (this.selectionScrolling && Math.abs(dx) <= Math.abs(this.selectionScrollWidth)) {
            // The selection scroll ends on the first pass whose shift is no larger than the stored
            // distance.
            this.selectionScrolling = false;
        }

    }

    // Handles scroll, fling, tap and long-press gestures
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Scales the selector once for the current child size. It then takes the selector off the
        // first child to the right of index that holds it (children to the left are not searched),
        // and puts it on this view when the selector is enabled.
        private void setupSelector(View view, int index, int childCount) {
            if (selector != null && selectorNeedsInit) {
                selectorNeedsInit = false;
                selector = scaleDrawable(selector, view.getMeasuredWidth(), getHeight());
            }
            if (index < childCount) {
                for (int j = index + 1; j < childCount; j++) {
                    View child = getChildAt(j);
                    if (child != null && child.getBackground() == selector) {
                        child.setBackgroundDrawable(null);
                        break;
                    }
                }
            }
            if (selectorEnabled) {
                view.setBackgroundDrawable(selector);
            }
        }

        // Compares raw screen coordinates with the child's rectangle on screen, so the result does
        // not depend on the scroll offset or on where the list sits in the window.
        private boolean isTouchInView(MotionEvent e, View view) {
            Rect rect = new Rect();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int viewLeft = location[0];
            int viewRight = view.getWidth() + viewLeft;
            int viewTop = location[1];
            rect.set(viewLeft, viewTop, viewRight, view.getHeight() + viewTop);
            return rect.contains((int) e.getRawX(), (int) e.getRawY());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            HSLog.d("ihslog",
                    "function: OnGestureListener.onScroll mNextX=" + String.valueOf(nextX) + ", distanceX="
                            + String.valueOf(distanceX));
            synchronized (HorizontalListView.this) {
                // distanceX is the previous X minus the current X, so dragging left gives a
                // positive value that raises the offset; the change takes effect on the next
                // layout.
                nextX += (int) distanceX;
            }
            requestLayout();
            HSLog.i("ihslog", "on scroll " + e2.getAction());
            return true;
        }

        // handle the down event
        @Override
        public boolean onDown(MotionEvent e) {

            return handleDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Marks the gesture as a fling so dispatchTouchEvent does not set the idle state on
            // release.
            flingRequested = true;
            flinging = true;

            // fling state
            setScrollState(2);
            return handleFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            HSLog.i("ihslog", "on long press");
            // Only the first child under the touch is handled.
            int childCount = getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = getChildAt(i);
                if (!isTouchInView(e, child)) {
                    continue;
                }
                // Child i holds position leftViewIndex + 1 + i, so the position and item id passed
                // to the listener follow from the loop index.
                if (adapter.isEnabled(leftViewIndex + 1 + i)) {
                    // The sentinel makes the fill loops remove the selector from children attached
                    // after this.
                    selectedPosition = MAX_POSITION;
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemLongClick(HorizontalListView.this, child, leftViewIndex + 1 + i,
                                adapter.getItemId(i + (leftViewIndex + 1)));
                    }
                    longPressed = true;
                    longPressedView = child;
                }
                break;
            }
            HSLog.i("ihslog", "long press end...");
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Takes the selector off children that are not under the tap, and handles only the
            // first child that is.
            HSLog.d("ihslog", "onSingleTapConfirmed entrance...");
            int childCount = getChildCount();
            Drawable background;
            for (int i = 0; i < childCount; ++i) {
                final View child = getChildAt(i);
                background = child.getBackground();
                if (!isTouchInView(e, child)) {
                    if (selectorEnabled && background != null) {
                        if (background == selector) {
                            child.setBackgroundDrawable(null);
                            HSLog.i("ihslog", "set the backgound null");
                        }
                    }
                    continue;
                }

                // A child with its own background has it saved for a restore after a short delay.
                // A child without one becomes the selected position, so the fill loops keep the
                // selector on it after it scrolls away and back.
                if (adapter.isEnabled(leftViewIndex + 1 + i)) {
                    if (background != null) {
                        if (pressedBackground == null) {
                            pressedBackground = background;
                        }
                        backgroundPending = true;
                        pressedView = child;
                    } else {
                        selectedPosition = leftViewIndex + 1 + i;
                    }
                    setupSelector(child, i, childCount);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(HorizontalListView.this, child, leftViewIndex + 1 + i,
                                adapter.getItemId(leftViewIndex + 1 + i));
                    }
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(HorizontalListView.this, child, leftViewIndex + 1 + i,
                                adapter.getItemId(leftViewIndex + 1 + i));
                    }
                }
                // About 30 ms later, the saved background goes back on the child if
                // backgroundPending is still set; this is scheduled even for a disabled child.
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (backgroundPending) {
                            child.setBackgroundDrawable(pressedBackground);
                            backgroundPending = false;
                            pressedView = null;
                            pressedBackground = null;
                        }
                    }
                }, 30);
                break;
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // Runs when a press is held briefly, before a tap or long press is decided, so the
            // selector shows early and the background to restore is recorded.
            HSLog.i("ihslog", "on show press");
            int childCount = getChildCount();

            Drawable background;
            for (int i = 0; i < childCount; ++i) {
                final View child = getChildAt(i);
                background = child.getBackground();
                if (!isTouchInView(e, child)) {
                    if (selectorEnabled && background == selector) {
                        child.setBackgroundDrawable(null);
                    }
                    continue;
                }

                if (adapter.isEnabled(leftViewIndex + 1 + i)) {
                    if (background != null) {
                        // If the child already shows the selector, pressedBackground is left null
                        // instead of saving the selector as the background to restore.
                        if (selector == background) {
                            pressedBackground = null;
                        } else {
                            pressedBackground = background;
                        }

                        backgroundPending = true;
                        pressedView = child;
                    } else {
                        selectedPosition = leftViewIndex + 1 + i;
                    }
                    setupSelector(child, i, childCount);

                }
                break;
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        HSLog.d("ihshori", "function: onTouchEvent");
        // Only tracks direction and state here; the scrolling itself comes from the gesture
        // detector in dispatchTouchEvent.
        int action = ev.getAction();

        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                xMoved = false;
                touchDown = true;
                touchStarted = true;
                flingRequested = false;
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as horizontal when it passes touchSlop in X and the integer ratio
                // of dy to dx is 0, meaning |dy| < |dx|. Example: dx 30 and dy 20 give 20 / 30 =
                // 0, which is horizontal.
                int deltaX = (int) (downX - x);
                int deltaY = (int) (downY - y);
                // check if it's a horizontal scroll
                // will start the parent's scroll if it not
                xMoved = abs(deltaX) > touchSlop && abs(deltaY / deltaX) < 1;

                HSLog.d("ihshori", "xMoved=" + xMoved + "  mTouchSlop=" + touchSlop);
                if (xMoved) {
                    // Once the move is horizontal, the parent is told not to intercept, so an
                    // enclosing scroller does not take the gesture.
                    if (getParent() != null) {
                        // Prevent the parent's scroll
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    // scrolling started and this is the first move
                    // just set the status to the touch-scroll state
                    // we'll change the status to the fling state when
                    // handled
                    if (touchDown) {
                        // The touch-scroll state is set only on the first horizontal move of each
                        // gesture.
                        this.setScrollState(1);
                        touchDown = false;
                    }
                    HSLog.d("ihslog", "action move");
                    return true;
                }

                break;
            case MotionEvent.ACTION_UP:
                xMoved = false;
                touchDown = false;
                // On release the parent may intercept touches again.
                if (this.getParent() != null) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                }

                HSLog.d("ihslog", "duration--" + ev.getX() + "--" + scroller.getCurrX());

                // Ends a long press by restoring the saved background, which is null when none was
                // saved, and clearing the press state.
                if (longPressed) {
                    longPressed = false;
                    if (longPressedView != null) {
                        if (selectorEnabled) {
                            longPressedView.setBackgroundDrawable(pressedBackground);
                        }

                        backgroundPending = false;
                        longPressedView = null;
                        pressedBackground = null;
                    }
                }
                HSLog.i("ihslog", "action up");

                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * @param adapter set the new adapter to the HorizontalListView, and will
     *            clear the old adapter if it's not null
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // Every Adapter passed here must be a ListAdapter, because of the cast.
        setAdapter((ListAdapter) adapter);
    }

    /**
     * The observer is moved from the old adapter to the new one, and the recycler is cleared so no
     * scrap view from the old adapter is reused.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        recycler.clear();
        // The choice to wrap is made only here, from the header and footer lists as they are at
        // this call.
        if (headerViews.size() > 0 || footerViews.size() > 0) {
            this.adapter = new HeaderFooterListAdapter(headerViews, footerViews, adapter);
        } else {
            this.adapter = adapter;
        }

        if (this.adapter != null) {
            itemCount = this.adapter.getCount();
            this.adapter.registerDataSetObserver(dataSetObserver);
            // The recycler is sized to the view types of the adapter in use, including the
            // wrapper.
            recycler.setViewTypeCount(this.adapter.getViewTypeCount());
            areAllItemsEnabled = this.adapter.areAllItemsEnabled();
        }

        // reset drops all children and offsets, so the new data is laid out from its start.
        reset();
    }

    /**
     * Set divider drawable
     * 
     * @param divider The drawable to use
     */
    public void setDivider(Drawable divider) {
        // The width comes from the drawable's intrinsic width. A ColorDrawable reports -1, so
        // dispatchDraw draws no dividers until setDividerWidth gives a positive width.
        if (divider != null) {
            dividerWidth = divider.getIntrinsicWidth();
        } else {
            dividerWidth = 0;
        }
        this.divider = divider;
        requestLayout();
        invalidate();
    }

    /**
     * Sets the width of the divider that will be drawn between each columns.
     * This will trigger relayout.
     * 
     * @param dividerWidth Width to use as a divider
     */
    public void setDividerWidth(int dividerWidth) {
        // A width of 0 or less turns divider drawing off in dispatchDraw.
        this.dividerWidth = dividerWidth;
        requestLayout();
        invalidate();
    }

    /**
     * Only turning the option on changes existing children, which are given the list's height and
     * measured again; turning it off changes no child.
     */
    public void setFillViewport(boolean isFilled) {
        if (isFilled == fillViewport) {
            return;
        }
        this.fillViewport = isFilled;
        if (this.fillViewport) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = getChildAt(i);
                if (child != null) {
                    HorizontalLayoutParams lp = (HorizontalLayoutParams) child.getLayoutParams();
                    if (lp == null) {
                        lp = new HorizontalLayoutParams(HorizontalLayoutParams.MATCH_PARENT,
                                HorizontalLayoutParams.MATCH_PARENT, 0);
                    }
                    lp.height = getHeight();
                    child.setLayoutParams(lp);

                    final int width = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
                    final int hs = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
                    child.measure(width, hs);

                }
            }
        }
    }

    public void setFooterDividersEnabled(boolean headerDividersEnabled) {
        this.footerDividersEnabled = headerDividersEnabled;
        invalidate();
    }

    public void setHeaderDividersEnabled(boolean headerDividersEnabled) {
        this.headerDividersEnabled = headerDividersEnabled;
        invalidate();
    }

    /**
     * Set whether items in this list can take focus
     * 
     * @param itemsCanFocus The focus state of the list item
     */
    public void setItemsCanFocus(boolean itemsCanFocus) {
        // False blocks focus for all descendants; true leaves the current focusability as it is.
        this.itemsCanFocus = itemsCanFocus;
        if (!this.itemsCanFocus) {
            this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /**
     * Reports at once, so the new listener receives the current first position and counts.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
        this.reportScroll();
    }

    public void setRecyclerListener(RecyclerListener listener) {
        recycler.recyclerListener = listener;
    }

    /**
     * Set the position of the current selected item in this listview!
     * 
     * @param position The position of the item to select!
     */
    @Override
    public void setSelection(int position) {
        // Shares the lazily made PositionScroller with smoothScrollToPosition, but calls its
        // one-argument start.
        if (positionScroller == null) {
            positionScroller = new PositionScroller(this);
        }
        positionScroller.start(position);

    }

    /**
     * Set the selector drawable
     * 
     * @param resID The id of the selector resource
     * @see #setSelector(Drawable)
     */
    public void setSelector(int resID) {
        // Loads the resource and hands it to setSelector(Drawable).
        setSelector(this.getResources().getDrawable(resID));
    }

    /**
     * Set the selector drawable
     * 
     * @param sel The drawable to use as the selector
     */
    public void setSelector(Drawable sel) {
        // Flags the selector for scaling on the next tap or press. The old selector's callback is
        // detached and its scheduled frames are cancelled before the new one takes this view as
        // its callback.
        selectorEnabled = true;
        selectorNeedsInit = true;
        if (selector != null) {
            selector.setCallback(null);
            this.unscheduleDrawable(selector);
        }
        selector = sel;
        sel.setCallback(this);
    }

    public void setSelectorColor(int color) {
        // Leaves selectorNeedsInit as it is; a ColorDrawable has no intrinsic size, so
        // scaleDrawable would return it unchanged in any case.
        selector = new ColorDrawable(color);
        selectorEnabled = true;
    }
}
