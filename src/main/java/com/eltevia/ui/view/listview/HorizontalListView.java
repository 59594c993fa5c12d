/*
 * Implements a horizontally scrolling AdapterView that builds item views from a ListAdapter, keeps
 * attached only the ones overlapping the view, and recycles the rest by view type. Touch input
 * passes through dispatchTouchEvent into a GestureDetector whose listener either adds drag
 * distances to mNextX or starts a Scroller fling, then requests layout. onLayout turns the gap
 * between mCurrentX and mNextX into dx, drops children that leave the view, appends and prepends
 * new ones, shifts all children by dx, and reposts itself while the Scroller runs. mLeftViewIndex
 * and mRightViewIndex bracket the adapter positions of the attached children, and mMaxX caps the
 * scroll once the last item has been measured. Programmatic scrolling goes through a posted
 * PositionScroller, and taps, presses and long presses swap a selector drawable into item
 * backgrounds and call the item listeners.
 */
package com.eltevia.ui.view.listview;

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
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A view that shows items in a horizontal scrolling list. The items come from
 * the ListAdapter associated with this view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public boolean                mAreAllItemsSelectable = true;

    protected ListAdapter         mAdapter;

    /**
     * Adapter position just left of the first attached child; fillListLeft builds this position
     * and then decrements it, and -1 means there is nothing further left to add.
     */
    private int                   mLeftViewIndex         = -1;
    /**
     * Next adapter position to append on the right, one past the last attached child;
     * fillListRight builds it and then increments it, and removeNonVisibleItems decrements it when
     * a right child is dropped.
     */
    private int                   mRightViewIndex        = 0;
    /**
     * Scroll offset in pixels that the last onLayout applied; it only becomes equal to mNextX at
     * the end of a layout pass.
     */
    protected int                 mCurrentX;
    /**
     * Target scroll offset for the next layout, moved by drags, flings, selection scrolls and data
     * changes and clamped to the range 0 to mMaxX in onLayout.
     */
    protected int                 mNextX;
    /**
     * Upper scroll bound; it stays at Integer.MAX_VALUE until the last adapter item is laid out or
     * a right-to-left position scroll recomputes it, and it is floored at 0.
     */
    private int                   mMaxX                  = Integer.MAX_VALUE;
    /**
     * Left coordinate of the first attached child; it goes negative as content scrolls, removing a
     * left child adds its width back, and prepending one subtracts it.
     */
    private int                   mDisplayOffset         = 0;
    /**
     * Drives flings and selection scrolls; initView replaces it, which drops any scroll still in
     * progress.
     */
    protected Scroller            mScroller;
    private GestureDetector       mGesture;

    /**
     * Set by the data observer and consumed by the next onLayout, which rebuilds every child while
     * keeping the scroll position.
     */
    private boolean               mDataChanged           = false;

    /**
     * Scroll states reported through OnScrollListener.onScrollStateChanged; setScrollState passes
     * only transitions to the listener.
     */
    private static final int      SCROLL_STATE_IDLE         = 0;
    private static final int      SCROLL_STATE_TOUCH_SCROLL = 1;
    private static final int      SCROLL_STATE_FLING        = 2;

    /**
     * Adapter position of the leftmost attached child, returned by getFirstVisiblePosition and
     * used as the base position for dividers and for PositionScroller.
     */
    private int                   mFirstPosition         = 0;
    private int                   mLastPosition          = 0;
    /**
     * Adapter count including any header and footer views, refreshed by setAdapter, the observer
     * and getItemCount.
     */
    private int                   mItemCount             = 0;
    /**
     * Count seen before the latest onChanged, so onLayout can move the scroll back by the width of
     * the removed items.
     */
    private int                   mOldItemCount          = 0;
    private int                   mLastScrollState       = SCROLL_STATE_IDLE;

    // Item can receive the focus
    private boolean               mItemsCanFocus         = false;

    /**
     * Padding of the first child plus this view's own padding, filled once by updateListPadding
     * after the first layout.
     */
    private Rect                  mListPadding           = new Rect();
    private boolean               mFlinging              = false;

    /**
     * Lets fillListRight post updateListPadding only once, on the first fill that starts at
     * position 0.
     */
    private boolean               mFirstLayout           = true;

    private OnItemSelectedListener mOnItemSelected;
    // Position whose child gets the selector background; -2147483647 means none
    private int                   mSelectedPosition      = -2147483647;

    private OnItemClickListener   mOnItemClicked;
    /**
     * Drawable put into the background of the tapped, pressed or selected item;
     * setPressedBackground may replace it with a bitmap scaled to item size.
     */
    private Drawable              mSelector;
    private boolean               mSelectorNeedsUpdate   = false;
    /**
     * Raised by onLongPress together with mPressedView; ACTION_UP clears both and puts
     * mSavedBackground back on that view.
     */
    protected boolean             mLongPressActive       = false;
    protected View                mPressedView           = null;
    private OnItemLongClickListener mOnItemLongClick;

    /**
     * Raised by either selector setter; while false, selector backgrounds are neither applied to
     * nor removed from children.
     */
    private boolean               mDrawSelector          = false;
    private boolean               mResetPending          = false;
    private boolean               mClearPending          = false;

    /**
     * Cached sums from getHeadersWidth and getFootersWidth; they keep their last value while the
     * lists are empty.
     */
    private int                   mHeadersWidth          = 0;
    private int                   mFootersWidth          = 0;

    private OnScrollListener      mScrollListener;

    /**
     * Scrap views by adapter view type; removeNonVisibleItems feeds it and obtainView hands its
     * views back to the adapter as convertView.
     */
    final RecycleBin              mRecycler              = new RecycleBin();

    /**
     * A width of 0 or less, or a null divider, turns off divider drawing in dispatchDraw.
     */
    private int                   mDividerWidth          = 0;
    private Drawable              mDivider               = null;
    private boolean               mHeaderDividersEnabled = false;
    private boolean               mFooterDividersEnabled = false;
    private boolean               mAreAllItemsEnabled    = true;

    /**
     * Background a pressed child had before the selector replaced it; it is restored after a tap,
     * at ACTION_UP after a long press, and stays null when the child already showed the selector.
     */
    private Drawable              mSavedBackground       = null;
    private boolean               mPressedPending        = false;
    private View                  mPendingPressedView    = null;

    /**
     * Marks content positions whose width is already included in mContentItemsWidth, so scrolling
     * the same item in and out does not add its width twice; initView clears it.
     */
    private HashMap<Integer, Boolean> mCountedPositions  = new HashMap<Integer, Boolean>();

    /**
     * Sum of measured widths of the content items laid out so far, excluding headers and footers;
     * fillListRight derives mMaxX from it when the last position is built.
     */
    private int                   mContentItemsWidth     = 0;

    /**
     * True while a programmatic scroll is applied; onLayout then adds mSelectionScrollWidth to
     * mNextX and the fill methods trim children themselves instead of removeNonVisibleItems doing
     * it.
     */
    private boolean               mSelectionScrolling    = false;
    private int                   mSelectionScrollWidth  = 0;

    /**
     * Created lazily on the first setSelection or animateToPosition call and reused afterwards.
     */
    private PositionScroller      mPositionScroller;

    /**
     * When true, setUpChild and setFillViewport give each child this view's height in its layout
     * params.
     */
    private boolean               mFillViewport          = false;

    /**
     * Header and footer entries; when either list is non-empty, setAdapter wraps the given adapter
     * with them and treats the first getHeaderViewsCount positions as headers.
     */
    private ArrayList<HeaderFooterInfo> mHeaderViews     = new ArrayList<HeaderFooterInfo>();
    private ArrayList<HeaderFooterInfo> mFooterViews     = new ArrayList<HeaderFooterInfo>();


    /**
     * Only the XML inflation constructor exists; initView runs first, and the touch slop in pixels
     * comes from the platform's ViewConfiguration for this context.
     */
    public HorizontalListView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        initView();
        mTouchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();
    }

    /**
     * Resets scroll offsets, the scroll bound and the width bookkeeping to a list scrolled to the
     * start, and replaces the Scroller and GestureDetector; it locks the same monitor as onLayout,
     * so it cannot run halfway through a layout pass.
     */
    private synchronized void initView() {
        Logger.debug( "hlvlog", "onLayout start...initView" );
        mLeftViewIndex = -1;
        mRightViewIndex = 0;
        mDisplayOffset = 0;
        mCurrentX = 0;
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mContentItemsWidth = 0;
        mCountedPositions.clear();
        mScroller = new Scroller( getContext() );
        // Field initializers run before the constructor body, so mOnGesture is already set even
        // though it is declared further down.
        mGesture = new GestureDetector( getContext(), mOnGesture );
        // Needed so the GestureDetector delivers onLongPress to the listener below.
        mGesture.setIsLongpressEnabled( true );
    }

    @Override
    public void setOnItemSelectedListener( AdapterView.OnItemSelectedListener listener ) {
        mOnItemSelected = listener;
    }

    @Override
    public void setOnItemClickListener( AdapterView.OnItemClickListener listener ) {
        mOnItemClicked = listener;
    }

    @Override
    public void setOnItemLongClickListener( AdapterView.OnItemLongClickListener listener ) {
        mOnItemLongClick = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setAdapter( ListAdapter adapter ) {
        if( mAdapter != null && mDataObserver != null ) {
            // The old adapter must stop notifying, or its changes would keep marking this list
            // dirty.
            mAdapter.unregisterDataSetObserver( mDataObserver );
        }

        // Scrap views belong to the old adapter and are dropped first; on the very first call
        // mViewTypeCount is 0, so the per-type loop runs zero times and never reads the still-null
        // lists.
        mRecycler.clearScrap();

        if( mHeaderViews.size() > 0 || mFooterViews.size() > 0 ) {
            mAdapter = new HeaderFooterListAdapter( mHeaderViews, mFooterViews, adapter );
        } else {
            mAdapter = adapter;
        }

        if( mAdapter != null ) {
            mItemCount = mAdapter.getCount();
            mAdapter.registerDataSetObserver( mDataObserver );
            // Throws IllegalArgumentException when the adapter reports fewer than one view type,
            // and replaces every scrap list.
            mRecycler.setViewTypeCount( mAdapter.getViewTypeCount() );
            mAreAllItemsEnabled = mAdapter.areAllItemsEnabled();
        }

        resetList();
    }

    /**
     * Detaches every child, resets the scroll state through initView and schedules a fresh layout;
     * setAdapter and onInvalidated call it.
     */
    private synchronized void resetList() {
        mResetPending = true;
        mClearPending = true;
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public void setSelection( int position ) {
        if( mPositionScroller == null ) {
            mPositionScroller = new PositionScroller();
        }
        mPositionScroller.scrollToPosition( position );
    }

    /**
     * The second argument reaches scrollToPositionInternal as scrollToTheMiddle, which shifts the
     * target toward the view's center instead of its left edge.
     */
    public void animateToPosition( int position, boolean animateToNearestEdge ) {
        if( mPositionScroller == null ) {
            mPositionScroller = new PositionScroller();
        }
        mPositionScroller.scrollToPositionAnimated( position, animateToNearestEdge );

    }

    /**
     * Turns a target adapter position into a pixel distance from the current scroll, assuming
     * every content item is as wide as one sample child, then starts the Scroller and flags a
     * selection scroll that onLayout applies. Example: position 5, one header, item width 100,
     * headers 50 wide and current X 200 give 4 * 100 + 50 - 200 = 250; with scrollToTheMiddle in a
     * 600 wide view that becomes 250 - 300 + 50 = 0.
     */
    private void scrollToPositionInternal( int position, boolean usePositionAsMaxX, boolean scrollToTheMiddle ) {
        int itemCount = getContentItemCount();
        int headerCount = getHeaderViewsCount();
        int footerCount = getFooterViewsCount();

        final View singleChild;
        int childCount = getChildCount();
        // When the first visible child is a header, the sample is the last child, or, once footers
        // are attached, one before the last content child: with 10 items, 2 footers,
        // mRightViewIndex 10 and 5 children (positions 5 to 9) the index is 5 - 3 - 1 = 1,
        // position 6.
        if( mFirstPosition < headerCount ) {
            if( mRightViewIndex < mItemCount - footerCount ) {
                singleChild = getChildAt( childCount - 1 );
            } else {
                singleChild = getChildAt( childCount - (mRightViewIndex - (mItemCount - footerCount - 1)) - 1 );
            }
        } else {
            singleChild = getChildAt( 0 );
        }
        // With no attached children there is nothing to measure, so the request is dropped.
        if( singleChild == null ) {
            return;
        }
        int singleChildWidth = singleChild.getMeasuredWidth();
        // If all content items together are narrower than the view, nothing can scroll and the
        // request is dropped.
        if( itemCount * singleChildWidth < getWidth() ) {
            return;
        }
        int headersWidth = getHeadersWidth();
        int footersWidth = getFootersWidth();

        if( position >= mItemCount ) {
            position = mItemCount;
        }

        // The starting X is the absolute value of mCurrentX whenever the Scroller reports
        // something else, so a finished or replaced Scroller does not start the scroll from a
        // stale point.
        int currentX = mScroller.getCurrX();
        if( currentX != Math.abs( mCurrentX ) ) {
            currentX = Math.abs( mCurrentX );
        }
        int distance;
        // Only the right-to-left mode recomputes mMaxX from the sample width, the headers and
        // footers, the view width and the sample's horizontal padding, floored at 0.
        if( usePositionAsMaxX ) {
            mMaxX = singleChildWidth * itemCount + headersWidth + footersWidth - getWidth() +
                    singleChild.getPaddingLeft() + singleChild.getPaddingRight();
            if( mMaxX < 0 ) {
                mMaxX = 0;
            }
            // A target beyond the content lands on the footers: the distance covers all content
            // plus the widths of the first footerPosition footer views.
            if( position > mItemCount - footerCount ) {
                int footerPosition = position - (mItemCount - footerCount);
                int footerWidths = 0;
                for( int i = 0; i < footerPosition; i++ ) {
                    HeaderFooterInfo item = mFooterViews.get( i );
                    footerWidths += item.view.getMeasuredWidth();
                }
                distance = singleChildWidth * itemCount + headersWidth + footerWidths - currentX;
            } else {
                distance = (position - headerCount) * singleChildWidth + headersWidth - currentX;
            }
        } else {
            distance = (position - headerCount) * singleChildWidth + headersWidth - currentX;
        }
        // Any distance of at least mMaxX is replaced by mMaxX; only smaller distances get the
        // centering shift, where a negative distance subtracts half the view width and a positive
        // one also adds half the item width.
        if( distance >= mMaxX ) {
            distance = mMaxX;
        } else if( scrollToTheMiddle ) {
            if( distance < 0 ) {
                distance = distance - getWidth() / 2;
            } else {
                distance = distance - getWidth() / 2 + singleChildWidth / 2;
            }
        }

        // onLayout adds this width to mNextX in one step while the Scroller is active, instead of
        // following the Scroller's X frame by frame.
        mSelectionScrolling = true;
        mSelectionScrollWidth = distance;

        mScroller.startScroll( currentX, 0, distance, 0 );
        requestLayout();
    }

    /**
     * Same pixel estimate as scrollToPositionInternal, but it subtracts a caller offset, clamps
     * the position to the content count, starts from the larger of the Scroller X and the absolute
     * value of mCurrentX, and applies no centering. Example for the right-to-left branch: position
     * 3, one header, width 100, headers 50, current X 0, offset 20 give (3 - 1 + 1) * 100 + 50 - 0
     * - 20 = 330.
     */
    private void scrollToPositionWithOffset( int position, int offset, boolean usePositionAsMaxX ) {
        int itemCount = getContentItemCount();
        int headerCount = getHeaderViewsCount();
        int footerCount = getFooterViewsCount();
        int totalItemCount = mAdapter.getCount();

        final View singleChild;
        int childCount = getChildCount();
        if( mFirstPosition < headerCount ) {
            if( mRightViewIndex < totalItemCount - footerCount ) {
                singleChild = getChildAt( childCount - 1 );
            } else {
                singleChild = getChildAt( childCount - (mRightViewIndex - (totalItemCount - footerCount - 1)) - 1 );
            }
        } else {
            singleChild = getChildAt( 0 );
        }

        if( singleChild == null ) {
            return;
        }
        int singleChildWidth = singleChild.getMeasuredWidth();
        if( itemCount * singleChildWidth < getWidth() ) {
            return;
        }
        int headersWidth = getHeadersWidth();
        int footersWidth = getFootersWidth();

        if( position >= itemCount ) {
            position = itemCount;
        }

        int currentX = mScroller.getCurrX();
        if( currentX < Math.abs( mCurrentX ) ) {
            currentX = Math.abs( mCurrentX );
        }
        int distance;
        if( usePositionAsMaxX ) {
            mMaxX = footersWidth + singleChildWidth * itemCount + headersWidth - getWidth() +
                    singleChild.getPaddingLeft() + singleChild.getPaddingRight();
            if( mMaxX < 0 ) {
                mMaxX = 0;
            }
            // Past the content the distance stops at the end of the content items; footer widths
            // are not added here.
            if( position > totalItemCount - footerCount ) {
                distance = singleChildWidth * itemCount + headersWidth - currentX - offset;
            } else {
                distance = (position - headerCount + 1) * singleChildWidth + headersWidth - currentX - offset;
            }
        } else {
            distance = (position - headerCount) * singleChildWidth + headersWidth - currentX - offset;
        }
        if( distance >= mMaxX ) {
            distance = mMaxX;
        }

        mSelectionScrolling = true;
        mSelectionScrollWidth = distance;

        mScroller.startScroll( currentX, 0, distance, 0 );
        requestLayout();
    }

    /**
     * onChanged keeps the scroll position and lets onLayout rebuild the children, while
     * onInvalidated resets the list to the start.
     */
    private DataSetObserver mDataObserver = new DataSetObserver() {

                                              @Override
                                              public void onChanged() {
                                                  // The flag is written under the view's monitor
                                                  // because onLayout reads and clears it while holding
                                                  // the same lock.
                                                  synchronized( HorizontalListView.this ) {
                                                      mDataChanged = true;
                                                  }
                                                  Logger.debug( "hlvlog", "onChanged start..." );
                                                  // The previous count must be saved before the
                                                  // refresh so onLayout can tell how many items
                                                  // disappeared.
                                                  mOldItemCount = mItemCount;
                                                  mItemCount = mAdapter.getCount();
                                                  invalidate();
                                                  requestLayout();

                                              }

                                              @Override
                                              public void onInvalidated() {
                                                  resetList();
                                                  invalidate();
                                                  requestLayout();

                                              }

                                          };

    /**
     * Adds a child at layoutMode (-1 appends, 0 inserts at the front), records its view type for
     * recycling and measures it; any layout params the child already has must be
     * ListItemLayoutParams for the cast to succeed.
     */
    private void setUpChild( View child, int index, int layoutMode ) {
        ListItemLayoutParams lp = (ListItemLayoutParams) child.getLayoutParams();
        if( lp == null ) {
            // Children without params get FILL_PARENT params whose view type 0 is overwritten just
            // below.
            lp = new ListItemLayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0 );
        }

        // Positions below the header count get the header/footer type, which addScrapView refuses
        // to recycle; every other position, footers included, uses the adapter's type.
        if( index < getHeaderViewsCount() ) {
            lp.viewType = ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        } else {
            lp.viewType = mAdapter.getItemViewType( index );
        }
        lp.needsMeasure = false;

        if( lp.viewType == ITEM_VIEW_TYPE_HEADER_OR_FOOTER ) {
            lp.isHeaderOrFooter = true;
        }

        if( mFillViewport ) {
            lp.height = this.getHeight();
        }

        // Passing true for preventRequestLayout keeps the insertion from scheduling another layout
        // while onLayout is already running.
        addViewInLayout( child, layoutMode, lp, true );

        // AT_MOST specs cap each child at this view's size; the resulting measured width is what
        // the fill loops add to their edges.
        child.measure( MeasureSpec.makeMeasureSpec( getWidth(), MeasureSpec.AT_MOST ),
                MeasureSpec.makeMeasureSpec( getHeight(), MeasureSpec.AT_MOST ) );
    }

    @Override
    protected synchronized void onLayout( boolean changed, int l, int t, int r, int b ) {
        super.onLayout( changed, l, t, r, b );
        Logger.debug( "hlvlog", "onLayout start..." );

        if( mAdapter == null ) {
            return;
        }

        // A data change rebuilds every child from the kept scroll offset; when items were removed
        // it backs up by the first child's width per removed item, e.g. X 500, width 100, 10 items
        // down to 8 gives 300.
        if( mDataChanged ) {
            Logger.debug( "hlvlog", "onLayout start...mDataChanged" );
            int oldCurrentX = mCurrentX;
            // initView resets mNextX to 0 and replaces the Scroller, so the old offset is saved
            // above and any running fling stops here.
            initView();
            if( mItemCount < mOldItemCount ) {
                View child = getChildAt( 0 );
                if( child != null ) {
                    mNextX = oldCurrentX -
                            (child.getWidth() * (mOldItemCount - mItemCount));
                }
            } else {
                mNextX = oldCurrentX;
            }

            removeAllViewsInLayout();
            mDataChanged = false;
            // Marking a selection scroll makes the fill loops trim children themselves while the
            // list is rebuilt from an empty state.
            mSelectionScrolling = true;
        }

        // During a selection scroll the whole mSelectionScrollWidth is added at once; otherwise a
        // fling follows the Scroller's X, and a non-fling scroll keeps the current offset.
        if( mScroller.computeScrollOffset() ) {
            int scrollx = mScroller.getCurrX();
            if( mSelectionScrolling ) {
                mNextX = mNextX + mSelectionScrollWidth;

                Logger.info( "hlvlog", "scrollx=" + scrollx + "  mSelectionScrollWidth=" +
                        mSelectionScrollWidth + "  mNext=" + mNextX );
            } else {
                mNextX = scrollx;
                if( !mFlinging ) {
                    mNextX = mCurrentX;
                }
            }
        }

        // Reaching either bound stops the Scroller, so a fling past an edge ends there instead of
        // continuing.
        if( mNextX <= 0 ) {
            mNextX = 0;
            mScroller.forceFinished( true );
        }
        if( mNextX >= mMaxX ) {
            mNextX = mMaxX;
            mScroller.forceFinished( true );
        }

        // Positive dx shifts children right (back toward the start): going from X 300 to 350 gives
        // dx -50, moving every child 50 pixels left.
        int dx = (mCurrentX - mNextX);

        Logger.debug( "hlvlog", "mCurrentX=" + mCurrentX + " mNextX=" + mNextX + " dx=" + dx );
        // Children are trimmed against the shifted positions before filling, so recycled views are
        // free for the new items on the other side.
        if( !mSelectionScrolling ) {
            removeNonVisibleItems( dx );
        }
        fillList( dx );
        positionItems( dx );

        // Committed only after the children are placed, so the next pass measures dx from what is
        // now on screen.
        mCurrentX = mNextX;

        // Posting another layout request is what animates a fling or selection scroll, one
        // Scroller step per pass.
        if( !mScroller.isFinished() ) {
            post( new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                    Logger.debug( "hlvlog", "post second time" );
                }
            } );
        }
        // A fling ends here once the Scroller is done, and the idle state is reported to the
        // scroll listener.
        if( mScroller.isFinished() && mFlinging ) {
            mFlinging = false;
            setScrollState( SCROLL_STATE_IDLE );
        }

        if( mSelectionScrolling ) {
            // The selection scroll ends once a pass moves no further than the requested width.
            if( Math.abs( dx ) <= Math.abs( mSelectionScrollWidth ) ) {
                mSelectionScrolling = false;
            }
        }

    }

    /**
     * The right side is filled first from the last child's right edge, then the left side from the
     * first child's left edge; with no children both edges start at 0.
     */
    private void fillList( int dx ) {
        View edge = getChildAt( getChildCount() - 1 );
        int rightEdge = (edge != null ? edge.getRight() : 0);
        fillListRight( rightEdge, dx );

        edge = getChildAt( 0 );
        int leftEdge = (edge != null ? edge.getLeft() : 0);
        fillListLeft( leftEdge, dx );

    }

    /**
     * Appends adapter views at mRightViewIndex while the row's right edge, shifted by dx, is still
     * left of the view's right side, keeping selector backgrounds in line with mSelectedPosition.
     */
    private void fillListRight( int rightEdge, int dx ) {
        int movex = Math.abs( dx );
        int headerCount = getHeaderViewsCount();
        int footerCount = getFooterViewsCount();
        while( rightEdge + dx < getWidth() && mRightViewIndex < mItemCount ) {
            Logger.debug( "hlvlog", "fillListRight start.." );
            View child = obtainView( mRightViewIndex );
            Drawable selector = child.getBackground();
            // Recycled views may still carry the selector from another position, so it is removed
            // from every child except the selected one, which gets it only when it has no
            // background of its own.
            if( mDrawSelector ) {
                if( mSelectedPosition == mRightViewIndex ) {
                    if( selector == null ) {
                        child.setBackgroundDrawable( mSelector );
                    }
                } else {
                    if( selector == mSelector ) {
                        child.setBackgroundDrawable( null );
                    }
                }
            }

            setUpChild( child, mRightViewIndex, -1 );

            int cw = child.getMeasuredWidth();
            rightEdge += cw;

            // Only content positions add to the content width, and the map keeps each position
            // from counting twice.
            if( mRightViewIndex >= headerCount && mRightViewIndex < mItemCount - footerCount ) {
                if( mCountedPositions.get( mRightViewIndex ) == null ||
                        !mCountedPositions.get( mRightViewIndex ) ) {
                    mCountedPositions.put( mRightViewIndex, true );
                    mContentItemsWidth += cw;
                }

            }

            // During a selection scroll, leading children whose right coordinate does not exceed
            // the accumulated edge are dropped, so a long jump does not leave every crossed item
            // attached.
            if( mSelectionScrolling && rightEdge < movex ) {
                removeNonVisibleItems( -rightEdge );
            }
            Logger.debug( "hlvhori", "mRightViewIndex=" + mRightViewIndex + "   mCurrentX=" + mCurrentX +
                    "  rightEdge=" + rightEdge + " mDisplayOffset=" + mDisplayOffset + "  dx=" + dx );

            // Once the last position is built, mMaxX becomes content width plus headers and
            // footers minus the view width, plus 10 and the last child's left padding: 1200 of
            // content, no headers or footers, an 800 wide view and padding 5 give 415.
            if( mRightViewIndex == mItemCount - 1 ) {
                View last = getChildAt( getChildCount() - 1 );
                int paddingleft = 10;
                int lastpaddingleft = last != null ? last.getPaddingLeft() : 0;
                int maxX = mContentItemsWidth + getHeadersWidth() + getFootersWidth() - getWidth() + paddingleft +
                        lastpaddingleft;
                if( mMaxX != maxX ) {
                    mMaxX = maxX;
                }

                Logger.debug( "hlvlog",
                        "mRightViewIndex=" + mRightViewIndex + " mContentItemsTotalWidth=" + mContentItemsWidth +
                                "  mMaxX=" + mMaxX );

            }
            if( mMaxX < 0 ) {
                mMaxX = 0;
            }

            // Only the first fill from position 0 posts updateListPadding, which runs after this
            // layout so the first child is attached when its padding is read.
            if( mLeftViewIndex == -1 && mFirstPosition == 0 ) {
                // On the first layout the list padding is read from the first child once it is laid out.
                if( mFirstLayout ) {
                    mFirstLayout = false;
                    post( new Runnable() {

                        @Override
                        public void run() {
                            updateListPadding();
                        }
                    } );
                }
            }
            // The first visible position follows from the position just appended and the child
            // count: position 7 with 4 children gives 4.
            mFirstPosition = mRightViewIndex - getChildCount() + 1;

            // Normal scrolling reports after every appended item, while a selection scroll reports
            // once after the loop.
            if( !mSelectionScrolling ) {
                reportScroll();
            }
            Logger.debug( "hlvlog",
                    "mRightViewIndex==" + mRightViewIndex + " mLeftViewIndex==" + mLeftViewIndex +
                            " mFirstPosition==" + mFirstPosition + "  childCount==" + getChildCount() +
                            " mSelectedItemPosition=" + mSelectedPosition );

            mRightViewIndex++;

        }
        if( mSelectionScrolling ) {
            reportScroll();
        }
    }

    @Override
    protected void dispatchDraw( Canvas canvas ) {
        boolean drawDividers = (mDividerWidth > 0 && mDivider != null);

        if( drawDividers ) {
            final int headerCount = mHeaderViews.size();
            final int itemCount = mItemCount;
            final int footerLimit = (itemCount - mFooterViews.size() - 1);
            final boolean headerDividers = mHeaderDividersEnabled;
            final boolean footerDividers = mFooterDividersEnabled;
            final int first = mFirstPosition;
            final boolean areAllItemsEnabled = mAreAllItemsEnabled;
            final ListAdapter adapter = mAdapter;

            final Rect bounds = new Rect();

            int count = getChildCount();
            for( int i = 0; i < count; i++ ) {
                // Header positions get a divider only when header dividers are on, and positions
                // from footerLimit on only when footer dividers are on: 10 items with 2 footers
                // give footerLimit 7, so positions 0 to 6 qualify.
                if( ( headerDividers || first + i >= headerCount ) &&
                        (footerDividers || first + i < footerLimit)) {
                    final View child = getChildAt( i );
                    int right = child.getRight();
                    // With some items disabled, a divider is drawn only when both this item and
                    // the next are enabled, or this is the last child.
                    if( areAllItemsEnabled || (adapter.isEnabled( first + i ) && (i == count - 1 ||
                            adapter.isEnabled( first + i + 1 ))) ) {
                        bounds.top = this.getPaddingTop();
                        bounds.bottom = this.getBottom() - this.getTop() - this.getPaddingBottom();

                        bounds.left = right;
                        bounds.right = right + mDividerWidth;
                        drawDivider( canvas, bounds, i );
                    }
                }
            }
        }

        super.dispatchDraw( canvas );
    }

    /**
     * The divider drawable is shared, so its bounds are reset before each draw.
     */
    void drawDivider( Canvas canvas, Rect bounds, int childIndex ) {
        final Drawable divider = mDivider;
        divider.setBounds( bounds );
        divider.draw( canvas );
    }

    /**
     * Prepends views at mLeftViewIndex while the left edge, shifted by dx, is still right of 0,
     * moving mDisplayOffset left by each new child's width so positionItems places them before the
     * existing ones.
     */
    private void fillListLeft( int leftEdge, int dx ) {
        while( leftEdge + dx > 0 && mLeftViewIndex >= 0 ) {
            Logger.debug( "hlvlog", "fillListRight start.." );
            View child = obtainView( mLeftViewIndex );
            if( mDrawSelector ) {
                Drawable selector = child.getBackground();
                if( mSelectedPosition == mLeftViewIndex ) {
                    if( selector == null ) {
                        child.setBackgroundDrawable( mSelector );
                    }
                } else {
                    if( selector == mSelector ) {
                        child.setBackgroundDrawable( null );
                    }
                }

            }
            setUpChild( child, mLeftViewIndex, 0 );
            leftEdge -= child.getMeasuredWidth();
            mFirstPosition = mLeftViewIndex;
            mLeftViewIndex--;
            mDisplayOffset -= child.getMeasuredWidth();
            int movex = Math.abs( mDisplayOffset );
            // During a selection scroll, once dx exceeds the view width plus the accumulated
            // offset, children made invisible by that offset are trimmed.
            if( mSelectionScrolling && (dx - movex) > getWidth() ) {
                removeNonVisibleItems( movex );
            }

            if( !mSelectionScrolling ) {
                reportScroll();
            }
        }
        if( mSelectionScrolling ) {
            reportScroll();
        }
    }

    /**
     * Drops children that would be completely outside the view after shifting by dx, first from
     * the left and then from the right, handing eligible ones to the recycler.
     */
    private void removeNonVisibleItems( int dx ) {
        Logger.debug( "hlvlog", "function: removeNonVisibleItems(dx=" + String.valueOf( dx ) + ")" );

        View child = getChildAt( 0 );
        int headerCount = getHeaderViewsCount();
        int footerCount = getFooterViewsCount();
        int count = mAdapter.getCount();

        while( child != null && child.getRight() + dx <= 0 ) {
            Logger.debug( "hlvlog", "child right=" + child.getRight() + " dx=" + dx );
            // Adding the removed width keeps the remaining children at the same on-screen
            // position.
            mDisplayOffset += child.getMeasuredWidth();

            ListItemLayoutParams lp = (ListItemLayoutParams) child.getLayoutParams();
            // With headers or footers, a left child is recycled only when mLeftViewIndex, checked
            // before it advances, lies in the content range; without them any view type other than
            // -10 is passed on.
            if( headerCount > 0 || footerCount > 0 ) {
                if( mLeftViewIndex >= headerCount && mLeftViewIndex < count - footerCount ) {
                    mRecycler.addScrapView( child );
                }
            } else {
                if( ((lp == null) || lp.viewType != -10) ) {
                    mRecycler.addScrapView( child );
                }
            }

            // removeViewInLayout avoids a new layout request while this pass is running.
            removeViewInLayout( child );

            mLeftViewIndex++;
            child = getChildAt( 0 );

            Logger.debug( "hlvlog", "remove left child" + mLeftViewIndex );

        }

        child = getChildAt( getChildCount() - 1 );

        int screenWidth = getWidth();

        // Right children are dropped once their left edge would be at or beyond the view width;
        // the recycle check uses mRightViewIndex before it is decremented.
        while( child != null && child.getLeft() + dx >= screenWidth ) {
            if( headerCount > 0 || footerCount > 0 ) {
                if( mRightViewIndex > headerCount && mRightViewIndex < count - footerCount ) {
                    mRecycler.addScrapView( child );
                }
            } else {
                mRecycler.addScrapView( child );
            }

            removeViewInLayout( child );
            mRightViewIndex--;
            child = getChildAt( getChildCount() - 1 );
            Logger.debug( "hlvlog", "remove right child" + mRightViewIndex );
        }
    }

    /**
     * Adds dx to mDisplayOffset and lays the children out left to right from it, each at its
     * measured size and top 0, the next one starting after the width plus right padding: offset
     * -30, widths 100 and right padding 10 give lefts -30, 80 and 190.
     */
    private void positionItems( int dx ) {

        Logger.debug( "hlvlog", "function: positionItems(dx=" + String.valueOf( dx ) + ")" );

        int count = getChildCount();
        if( count > 0 ) {
            Logger.debug( "hlvlog", "mDisplayOffset=" + mDisplayOffset );

            mDisplayOffset += dx;

            int left = mDisplayOffset;
            for( int i = 0; i < count; i++ ) {
                View child = getChildAt( i );
                int childWidth = child.getMeasuredWidth();
                child.layout( left, 0, left + childWidth, child.getMeasuredHeight() );
                left += childWidth + child.getPaddingRight();
            }

        }

    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        Logger.debug( "hlvhori", "function: dispatchTouchEvent" );

        boolean handled = super.dispatchTouchEvent( ev );
        handled |= mGesture.onTouchEvent( ev );
        return handled;
    }

    @Override
    public boolean onTouchEvent( MotionEvent ev ) {
        Logger.debug( "hlvhori", "function: onTouchEvent" );
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        switch( action ) {
        case MotionEvent.ACTION_DOWN:
            mXMoved = false;
            mTouchStarted = true;
            mTouchDown = true;
            mFlingOccurred = false;
            mDownX = x;
            mDownY = y;
            break;
        case MotionEvent.ACTION_UP:
            mXMoved = false;
            mTouchStarted = false;
            if( getParent() != null ) {
                getParent().requestDisallowInterceptTouchEvent( false );
            }
            Logger.debug( "hlvlog", "duration--" + ev.getX() + "--" + mScroller.getCurrX() );
            if( mLongPressActive ) {
                mLongPressActive = false;
                if( mPressedView != null ) {
                    if( mDrawSelector ) {
                        mPressedView.setBackgroundDrawable( mSavedBackground );
                    }
                    mPressedPending = false;
                    mPressedView = null;
                    mSavedBackground = null;
                }
            }
            Logger.info( "hlvlog", "action up" );
            break;
        case MotionEvent.ACTION_MOVE: {
            int deltaX = (int) (mDownX - x);
            int deltaY = (int) (mDownY - y);
            // Integer division makes the ratio 0 exactly when the vertical move is smaller than
            // the horizontal one: deltaX 30 with deltaY 20 passes, deltaY 40 gives 1 and fails; a
            // deltaX of 0 fails the slop test first, so the division never runs with it.
            mXMoved = Math.abs( deltaX ) > mTouchSlop && Math.abs( deltaY / deltaX ) < 1;
            Logger.debug( "hlvhori", "xMoved=" + mXMoved + "  mTouchSlop=" + mTouchSlop );
            if( mXMoved ) {
                if( getParent() != null ) {
                    getParent().requestDisallowInterceptTouchEvent( true );
                }
                if( mTouchStarted ) {
                    setScrollState( SCROLL_STATE_TOUCH_SCROLL );
                    mTouchStarted = false;
                }
                Logger.debug( "hlvlog", "action move" );
                // Returning true skips the superclass for horizontal moves; scrolling itself comes
                // from the gesture listener's onScroll.
                return true;
            }
            break;
        }
        default:
            break;
        }
        return super.onTouchEvent( ev );
    }

    /**
     * Starts a fling from mNextX bounded by 0 and mMaxX; the velocity is negated so a leftward
     * swipe, which reports negative velocity, increases the scroll X.
     */
    protected boolean handleFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
        Logger.debug( "hlvlog", "function: onFling mNextX=" + String.valueOf( mNextX ) + ", mMaxX=" + String.valueOf
                        ( mMaxX ) + ", velocityX=" + velocityX );
        synchronized( HorizontalListView.this ) {
            mScroller.fling( mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0 );
        }

        requestLayout();

        Logger.info( "hlvlog", "on fling finish" );
        return true;
    }

    /**
     * Stopping the Scroller on touch-down lets a finger catch a running fling or selection scroll.
     */
    protected boolean handleDown( MotionEvent e ) {
        Logger.debug( "hlvlog", "function: onDown" );
        mScroller.forceFinished( true );
        return true;
    }

    private boolean mXMoved        = false;
    private boolean mTouchStarted  = false;
    private boolean mTouchDown     = false;
    private boolean mFlingOccurred = false;
    private float   mDownX;
    private float   mDownY;
    /**
     * Scaled touch slop in pixels, set in the constructor and compared with the horizontal drag in
     * onTouchEvent.
     */
    private int     mTouchSlop;

    /**
     * Maps gestures to scrolling and item callbacks; every item index is the child index i plus
     * mLeftViewIndex + 1, so with mLeftViewIndex 3 the third child (i 2) is position 6.
     */
    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

                                             @Override
                                             public boolean onDown( MotionEvent e ) {
                                                 return HorizontalListView.this.handleDown( e );
                                             }

                                             @Override
                                             public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX,
                                                                     float velocityY ) {
                                                 // Flags are raised before the fling starts so
                                                 // onLayout follows the Scroller's X instead of
                                                 // keeping the current offset.
                                                 mFlingOccurred = true;
                                                 mFlinging = true;
                                                 setScrollState( SCROLL_STATE_FLING );
                                                 return HorizontalListView.this.handleFling( e1, e2, velocityX,
                                                         velocityY );
                                             }

                                             @Override
                                             public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX,
                                                                      float distanceY ) {
                                                 Logger.debug( "hlvlog", "function: OnGestureListener.onScroll mNextX=" +
                                                                 String.valueOf( mNextX ) + ", distanceX=" +
                                                                 String.valueOf( distanceX ) );
                                                 // distanceX is positive when the finger moves left,
                                                 // which moves the content forward; the lock matches
                                                 // onLayout, which reads mNextX.
                                                 synchronized( HorizontalListView.this ) {
                                                     mNextX += (int) distanceX;
                                                 }
                                                 requestLayout();

                                                 Logger.info( "hlvlog",
                                                         "on scroll " + e2.getAction() );
                                                 return true;
                                             }

                                             @Override
                                             public boolean onSingleTapConfirmed( MotionEvent e ) {
                                                 Logger.debug( "hlvlog",
                                                         "onSingleTapConfirmed entrance..." );
                                                 int count = HorizontalListView.this.getChildCount();
                                                 for( int i = 0; i < count; i++ ) {
                                                     final View child = HorizontalListView.this.getChildAt( i );
                                                     Drawable dr = child.getBackground();
                                                     if( !isInsideView( e, child ) ) {
                                                         if( mDrawSelector ) {
                                                             if( dr != null && dr == mSelector ) {
                                                                 child.setBackgroundDrawable( null );
                                                                 Logger.info( "hlvlog",
                                                                         "set the backgound null" );
                                                             }
                                                         }
                                                     } else {
                                                         if( mAdapter.isEnabled( mLeftViewIndex + 1 + i ) ) {
                                                             if( dr != null ) {
                                                                 // An earlier onShowPress may already have saved the
                                                                 // original background, so it is kept rather than
                                                                 // replaced by the selector that now shows.
                                                                 if( mSavedBackground == null ) {
                                                                     mSavedBackground = dr;

                                                                 }
                                                                 mPressedPending = true;
                                                                 mPendingPressedView = child;
                                                             } else {
                                                                 // A child without a background becomes the selected
                                                                 // position, so later fills keep the selector on it.
                                                                 mSelectedPosition = mLeftViewIndex + 1 + i;
                                                             }

                                                             setPressedBackground( child, i, count );
                                                             if( HorizontalListView.this.mOnItemClicked != null ) {
                                                                 HorizontalListView.this.mOnItemClicked
                                                                         .onItemClick( HorizontalListView.this, child,
                                                                                 mLeftViewIndex + 1 + i,
                                                                                 mAdapter.getItemId(
                                                                                         mLeftViewIndex + 1 + i ) );
                                                             }
                                                             if( HorizontalListView.this.mOnItemSelected != null ) {
                                                                 HorizontalListView.this.mOnItemSelected
                                                                         .onItemSelected( HorizontalListView.this,
                                                                                 child,
                                                                                 mLeftViewIndex + 1 + i,
                                                                                 mAdapter.getItemId( mLeftViewIndex +
                                                                                         1 + i ) );
                                                             }

                                                         }

                                                         // The restore checks mPressedPending when it runs,
                                                         // so it does nothing if the pressed state was
                                                         // already cleared.
                                                         HorizontalListView.this.postDelayed( new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 if( mPressedPending ) {
                                                                     child.setBackgroundDrawable( mSavedBackground );
                                                                     mPressedPending = false;
                                                                     mPendingPressedView = null;
                                                                     mSavedBackground = null;
                                                                 }
                                                             }
                                                         }, 30 );
                                                         break;
                                                     }
                                                 }
                                                 return true;
                                             }

                                             @Override
                                             public void onShowPress( MotionEvent e ) {
                                                 Logger.info( "hlvlog", "on show press" );
                                                 int count = HorizontalListView.this.getChildCount();
                                                 for( int i = 0; i < count; i++ ) {

                                                     View child = HorizontalListView.this.getChildAt( i );
                                                     Drawable dr = child.getBackground();
                                                     if( !isInsideView( e, child ) ) {
                                                         if( mDrawSelector && dr == mSelector ) {
                                                             child.setBackgroundDrawable( null );
                                                         }
                                                     } else {
                                                         if( mAdapter.isEnabled( mLeftViewIndex + 1 + i ) ) {

                                                             if( dr != null ) {
                                                                 if( HorizontalListView.this.mSelector == dr ) {
                                                                     mSavedBackground = null;
                                                                 } else {
                                                                     mSavedBackground = dr;
                                                                 }
                                                                 mPressedPending = true;
                                                                 mPendingPressedView = child;

                                                             } else {
                                                                 mSelectedPosition = mLeftViewIndex + 1 + i;

                                                             }

                                                             setPressedBackground( child, i, count );
                                                         }
                                                         break;
                                                     }
                                                 }
                                             }

                                             @Override
                                             public void onLongPress( MotionEvent e ) {
                                                 Logger.info( "hlvlog", "on long press" );
                                                 int count = HorizontalListView.this.getChildCount();
                                                 for( int i = 0; i < count; i++ ) {
                                                     View child = HorizontalListView.this.getChildAt( i );
                                                     if( !isInsideView( e, child ) ) {
                                                         continue;
                                                     } else {
                                                         if( mAdapter.isEnabled( mLeftViewIndex + 1 + i ) ) {
                                                             mSelectedPosition = -2147483647;
                                                             if( mOnItemLongClick != null ) {
                                                                 mOnItemLongClick
                                                                         .onItemLongClick( HorizontalListView.this,
                                                                                 child, mLeftViewIndex + 1 + i,
                                                                                 mAdapter.getItemId( i +
                                                                                         (mLeftViewIndex + 1) ) );
                                                             }
                                                             mLongPressActive = true;
                                                             mPressedView = child;
                                                         }
                                                         break;
                                                     }
                                                 }
                                                 Logger.info( "hlvlog", "long press end..." );
                                             }

                                             // Uses screen coordinates on both sides, so the hit
                                             // test stays correct whatever the scroll offset and
                                             // nesting of the child.
                                             private boolean isInsideView( MotionEvent ev, View v ) {
                                                 Rect rect = new Rect();
                                                 int[] location = new int[2];
                                                 v.getLocationOnScreen( location );
                                                 rect.set( location[0], location[1],
                                                         location[0] + v.getWidth(), location[1] + v.getHeight() );
                                                 return rect.contains( (int) ev.getRawX(), (int) ev.getRawY() );
                                             }

                                             // On the first press after setSelector, the selector
                                             // is rescaled to the child's width and this view's
                                             // height; then the first later child still showing it
                                             // loses it, and the pressed child gets it.
                                             private void setPressedBackground( View child, int i, int count ) {
                                                 // setSelectorColor does not raise
                                                 // mSelectorNeedsUpdate, so a color selector is never
                                                 // scaled here.
                                                 if( mSelector != null && mSelectorNeedsUpdate ) {
                                                     mSelectorNeedsUpdate = false;
                                                     mSelector = scaleDrawable( mSelector, child.getMeasuredWidth(),
                                                             getHeight() );

                                                 }

                                                 if( i < count ) {
                                                     for( int j = (i + 1); j < count; j++ ) {
                                                         final View pressedChild = getChildAt( j );
                                                         if( pressedChild != null ) {

                                                             if( pressedChild.getBackground() == mSelector ) {
                                                                 pressedChild.setBackgroundDrawable( null );
                                                                 break;
                                                             }
                                                         }
                                                     }
                                                 }

                                                 if( mDrawSelector ) {
                                                     child.setBackgroundDrawable( mSelector );
                                                 }
                                             }

                                         };

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    /**
     * Sums the measured widths of header views that are not GONE and caches the result; with no
     * headers it returns the cache, 0 unless headers were summed before.
     */
    private int getHeadersWidth() {
        int count = getHeaderViewsCount();
        if( count > 0 ) {
            int width = 0;
            for( int i = 0; i < count; i++ ) {
                View child = mHeaderViews.get( i ).view;
                if( child != null && child.getVisibility() != View.GONE ) {
                    width += child.getMeasuredWidth();
                }
            }
            mHeadersWidth = width;
        }
        return mHeadersWidth;
    }

    private int getFootersWidth() {
        int count = getFooterViewsCount();
        if( count > 0 ) {
            int width = 0;
            for( int i = 0; i < count; i++ ) {
                View child = mFooterViews.get( i ).view;
                if( child != null && child.getVisibility() != View.GONE ) {
                    width += child.getMeasuredWidth();
                }
            }
            mFootersWidth = width;
        }
        return mFootersWidth;
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    /**
     * This also refreshes mItemCount from the adapter; 0 while there is none.
     */
    private int getItemCount() {
        mItemCount = mAdapter != null ? mAdapter.getCount() : 0;
        return mItemCount;
    }

    /**
     * Needs a non-null adapter; it counts only the positions between headers and footers.
     */
    private int getContentItemCount() {
        return mAdapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    public int getListPaddingLeft() {
        return mListPadding.left;
    }

    public int getListPaddingRight() {
        return mListPadding.right;
    }

    public int getListPaddingTop() {
        return mListPadding.top;
    }

    public int getListPaddingBottom() {
        return mListPadding.bottom;
    }

    /**
     * Combines the first child's padding with this view's own, one side at a time; it leaves the
     * values as they were when no child is attached.
     */
    private void updateListPadding() {
        View child = getChildAt( 0 );
        if( child != null ) {
            mListPadding.left = child.getPaddingLeft() + getPaddingLeft();
            mListPadding.right = child.getPaddingRight() + getPaddingRight();
            mListPadding.top = child.getPaddingTop() + getPaddingTop();
            mListPadding.bottom = child.getPaddingBottom() + getPaddingBottom();
        }

    }

    /**
     * Passing true only records the flag; descendant focusability set by an earlier false stays
     * blocked.
     */
    public void setItemsCanFocus( boolean itemsCanFocus ) {
        mItemsCanFocus = itemsCanFocus;
        if( !itemsCanFocus ) {
            setDescendantFocusability( FOCUS_BLOCK_DESCENDANTS );
        }
    }

    public boolean getItemsCanFocus() {
        return mItemsCanFocus;
    }

    /**
     * Replaces the selector without detaching the previous drawable's callback and turns selector
     * drawing on.
     */
    public void setSelectorColor( int color ) {
        mSelector = new ColorDrawable( color );
        mDrawSelector = true;
    }

    public void setSelector( int resID ) {
        Drawable drawable = getResources().getDrawable( resID );
        setSelector( drawable );
    }

    /**
     * The selector must be non-null, as its callback is set; the old one is detached so it no
     * longer invalidates this view, and the new one is scaled on the next press.
     */
    public void setSelector( Drawable selector ) {
        mDrawSelector = true;
        mSelectorNeedsUpdate = true;
        if( mSelector != null ) {
            mSelector.setCallback( null );
            unscheduleDrawable( mSelector );
        }
        mSelector = selector;
        selector.setCallback( this );
    }

    /**
     * The width alone decides whether dividers are drawn, as long as a divider drawable is also
     * set.
     */
    public void setDividerWidth( int widthPixel ) {
        mDividerWidth = widthPixel;
        requestLayout();
        invalidate();
    }

    /**
     * A drawable without an intrinsic width reports -1, which leaves divider drawing off because
     * dispatchDraw needs a width above 0.
     */
    public void setDivider( Drawable drawable ) {
        if( drawable != null ) {
            mDividerWidth = drawable.getIntrinsicWidth();
        } else {
            mDividerWidth = 0;
        }
        mDivider = drawable;
        requestLayout();
        invalidate();
    }

    public void setHeaderDividersEnabled( boolean headerDividersEnabled ) {
        mHeaderDividersEnabled = headerDividersEnabled;
        invalidate();
    }

    public void setFooterDividersEnabled( boolean footerDividersEnabled ) {
        mFooterDividersEnabled = footerDividersEnabled;
        invalidate();
    }

    /**
     * Turning the option on re-measures the attached children at this view's height; turning it
     * off changes only the flag, and heights already written to children's params remain.
     */
    public void setFillViewport( boolean fillViewport ) {
        if( fillViewport == mFillViewport ) {
            return;
        }
        mFillViewport = fillViewport;
        if( mFillViewport ) {
            int count = getChildCount();
            for( int i = 0; i < count; i++ ) {
                View child = getChildAt( i );
                if( child != null ) {
                    ListItemLayoutParams lp = (ListItemLayoutParams) child.getLayoutParams();
                    if( lp == null ) {
                        lp = new ListItemLayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT, 0 );
                    }
                    lp.height = this.getHeight();
                    child.setLayoutParams( lp );
                    child.measure( MeasureSpec.makeMeasureSpec( getWidth(), MeasureSpec.AT_MOST ),
                            MeasureSpec.makeMeasureSpec( getHeight(), MeasureSpec.AT_MOST ) );
                }
            }
        }

    }

    /**
     * Keeps detached item views per adapter view type for reuse; with a single type mScrapViews is
     * the same list as mTypedViews[0].
     */
    private class RecycleBin {

        private ArrayList<View>[] mTypedViews;
        private int               mViewTypeCount;
        private ArrayList<View>   mScrapViews;
        private RecycleListener   mListener;

        /**
         * Replaces every scrap list; the views in the old lists are not detached here, which is
         * why setAdapter calls clearScrap first.
         */
        public void setViewTypeCount( int viewTypeCount ) {
            if( viewTypeCount < 1 ) {
                throw new IllegalArgumentException( "Can't have a viewTypeCount < 1" );
            }
            //noinspection unchecked
            ArrayList<View>[] scrapViews = new ArrayList[viewTypeCount];
            for( int i = 0; i < viewTypeCount; i++ ) {
                scrapViews[i] = new ArrayList<View>();
            }
            mViewTypeCount = viewTypeCount;
            mScrapViews = scrapViews[0];
            mTypedViews = scrapViews;

        }

        /**
         * Only negative types are refused; addScrapView indexes mTypedViews with the type, so
         * adapter types must stay below getViewTypeCount.
         */
        public boolean isValidViewType( int viewType ) {
            return viewType >= 0;
        }

        /**
         * Empties every list from the end, releasing each view with removeDetachedView.
         */
        void clearScrap() {
            if( mViewTypeCount == 1 ) {
                final ArrayList<View> scrap = mScrapViews;
                final int scrapCount = scrap.size();
                for( int i = 0; i < scrapCount; i++ ) {
                    removeDetachedView( scrap.remove( scrapCount - 1 - i ), false );
                    Logger.info( "hlvlog", "remove scrap view" );
                }
            } else {
                final int typeCount = mViewTypeCount;
                for( int i = 0; i < typeCount; i++ ) {
                    final ArrayList<View> scrap = mTypedViews[i];
                    final int scrapCount = scrap.size();
                    for( int j = 0; j < scrapCount; j++ ) {
                        removeDetachedView( scrap.remove( scrapCount - 1 - j ), false );
                    }
                }
            }
        }

        /**
         * With one type it returns the most recently scrapped view regardless of position;
         * otherwise it looks in the list for the adapter's type at that position, and an
         * out-of-range type or an empty list gives null.
         */
        View getScrapView( int position ) {
            Logger.info( "hlvcyc", "getScrapView" );
            if( mViewTypeCount == 1 ) {
                final ArrayList<View> scrap = mScrapViews;
                final int size = scrap.size();
                if( size > 0 ) {
                    return scrap.remove( size - 1 );
                } else {
                    return null;
                }
            } else {
                final int whichScrap = mAdapter.getItemViewType( position );
                if( whichScrap >= 0 && whichScrap < mTypedViews.length ) {
                    final ArrayList<View> scrap = mTypedViews[whichScrap];
                    final int size = scrap.size();
                    if( size > 0 ) {
                        return scrap.remove( size - 1 );
                    } else {
                        return null;
                    }
                }
            }
            return null;
        }

        /**
         * Stores a view for reuse under its recorded type and notifies the recycle listener;
         * header/footer views are skipped, and views of other negative types are released.
         */
        void addScrapView( View scrap ) {
            Logger.info( "hlvcyc", "addScrapView" );
            ListItemLayoutParams lp = (ListItemLayoutParams) scrap.getLayoutParams();
            if( lp == null ) {
                // Views without list layout params are not recycled.
                return;
            }

            final int viewType = lp.viewType;

            if( !isValidViewType( viewType ) ) { // Can't recycle header/footer views
                // Views of other negative types are detached instead.
                if( viewType != ITEM_VIEW_TYPE_HEADER_OR_FOOTER ) {
                    removeDetachedView( scrap, false );
                }
                return;
            }

            if( mViewTypeCount == 1 ) {
                mScrapViews.add( scrap );
            } else {
                mTypedViews[viewType].add( scrap );
            }

            if( mListener != null ) {
                mListener.onMovedToScrapHeap( scrap );
            }
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams( AttributeSet attrs ) {
        return createLayoutParams( attrs );
    }

    /**
     * The listener is called for each view accepted into a scrap list.
     */
    public void setRecyclerListener( RecycleListener recyclerListener ) {
        mRecycler.mListener = recyclerListener;
    }

    public interface RecycleListener {

        void onMovedToScrapHeap( View view );
    }

    /**
     * Reports the current visible range right away, so a new listener starts with the present
     * state.
     */
    public void setOnScrollListener( OnScrollListener l ) {
        mScrollListener = l;
        reportScroll();
    }

    /**
     * Negative first positions are clamped to 0 before the visible child count and the freshly
     * read adapter count go to the listener; onScrollChanged runs even without a listener.
     */
    void reportScroll() {
        if( mScrollListener != null ) {
            if( mFirstPosition < 0 )
                mFirstPosition = 0;
            int count = getChildCount();
            mScrollListener.onScroll( this, mFirstPosition, count, getItemCount() );
        }
        onScrollChanged( 0, 0, 0, 0 );
    }

    /**
     * The stored state changes only when a listener is set, so a listener attached later still
     * hears the next real transition.
     */
    void setScrollState( int newState ) {
        Logger.info( "hlvlog", "newState=" + newState + " lastState=" + mLastScrollState );
        if( newState != mLastScrollState && mScrollListener != null ) {

            mLastScrollState = newState;
            mScrollListener.onScrollStateChanged( this, newState );
        }
    }

    /**
     * Renders the drawable to a bitmap at its intrinsic size, scales it with filtering to the
     * given size and recycles the intermediate bitmap; the intrinsic size must be positive for
     * Bitmap.createBitmap to succeed.
     */
    private Drawable scaleDrawable( Drawable drawable, int width, int height ) {

        Logger.debug( "hlvlog",
                "width=" + width + "  height=" + height +
                        " curWidth=" + drawable.getIntrinsicWidth() +
                        "  curHeight=" + drawable.getIntrinsicHeight() );

        Bitmap bm = drawableToBitmap( drawable );
        Bitmap scaled = Bitmap.createScaledBitmap( bm, width, height, true );
        bm.recycle();
        System.gc();
        return new BitmapDrawable( getResources(), scaled );
    }

    /**
     * Opaque drawables get RGB_565, which uses half the memory per pixel of ARGB_8888; anything
     * with transparency keeps its alpha channel.
     */
    private Bitmap drawableToBitmap( Drawable drawable ) {
        final int intrinsicWidth = drawable.getIntrinsicWidth();
        final int intrinsicHeight = drawable.getIntrinsicHeight();
        final Bitmap bitmap = Bitmap.createBitmap( intrinsicWidth, intrinsicHeight,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565 );
        final Canvas canvas = new Canvas( bitmap );
        drawable.setBounds( 0, 0, intrinsicWidth, intrinsicHeight );
        drawable.draw( canvas );
        return bitmap;
    }

    /**
     * Receives scroll state transitions and the visible range: first position, attached child
     * count and total adapter count.
     */
    public interface OnScrollListener {

        void onScrollStateChanged( HorizontalListView view, int scrollState );

        void onScroll( HorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount );
    }

    /**
     * Layout params for item views, carrying the view type that decides which scrap list a view
     * returns to.
     */
    public static class ListItemLayoutParams extends ViewGroup.LayoutParams {

        @ViewDebug.ExportedProperty( category = "list" )
        boolean isHeaderOrFooter;

        @ViewDebug.ExportedProperty( category = "list" )
        boolean needsMeasure;

        /**
         * Type of this view as reported by the adapter
         */
        @ViewDebug.ExportedProperty( category = "list", mapping = {
                @ViewDebug.IntToString( from = ITEM_VIEW_TYPE_IGNORE, to = "ITEM_VIEW_TYPE_IGNORE" ),
                @ViewDebug.IntToString( from = ITEM_VIEW_TYPE_HEADER_OR_FOOTER, to = "ITEM_VIEW_TYPE_HEADER_OR_FOOTER" ) } )
        int viewType;

        /**
         * Params inflated from XML keep view type 0 until setUpChild assigns the real one.
         */
        public ListItemLayoutParams( Context c, AttributeSet attrs ) {
            super( c, attrs );
        }

        public ListItemLayoutParams( int w, int h, int viewType ) {
            super( w, h );
            this.viewType = viewType;
        }

        public ListItemLayoutParams( ViewGroup.LayoutParams source ) {
            super( source );
        }

    }

    /**
     * Items inflated with this view as parent get ListItemLayoutParams, which the cast in
     * setUpChild requires.
     */
    public ListItemLayoutParams createLayoutParams( AttributeSet attrs ) {
        return new ListItemLayoutParams( getContext(), attrs );
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams( ViewGroup.LayoutParams p ) {
        return new ListItemLayoutParams( p );
    }

    /**
     * Params of other classes are rejected, so the ViewGroup converts them through
     * generateLayoutParams when a child is added.
     */
    @Override
    protected boolean checkLayoutParams( ViewGroup.LayoutParams p ) {
        return p instanceof ListItemLayoutParams;
    }

    /**
     * Offers the adapter a scrap view matching the position's type as convertView; the adapter
     * decides whether to reuse it.
     */
    private View obtainView( int position ) {
        Logger.info( "hlvcyc", "obtainView" );
        View scrapView = mRecycler.getScrapView( position );

        View child;
        if( scrapView != null ) {
            child = mAdapter.getView( position, scrapView, this );
        } else {
            child = mAdapter.getView( position, null, this );
        }

        return child;
    }

    /**
     * Posted to the view's message queue so the target is resolved against the children attached
     * after the pending layout; run dispatches on mMode to the two scroll helpers.
     */
    private class PositionScroller implements Runnable {

        private static final int RIGHT_TO_LEFT        = 1;
        private static final int LEFT_TO_RIGHT        = 2;
        private static final int OFFSET_RIGHT_TO_LEFT = 3;
        private static final int OFFSET_LEFT_TO_RIGHT = 4;

        private int              mTargetPosition;

        private int              mOffset;
        private boolean          mAnimate      = false;
        private boolean          mStarted      = false;
        private int              mLastTarget;
        private int              mMode;
        private final int        mExtraScroll;

        PositionScroller() {
            mExtraScroll = ViewConfiguration.get( getContext() ).getScaledFadingEdgeLength();
        }

        /**
         * Estimates the first visible position as the larger of mFirstPosition and the Scroller X
         * divided by the first child's width, then picks a direction; a target strictly inside the
         * visible range returns without scrolling. Example: first 2 with 5 children gives last 6,
         * so target 8 scrolls right to left and target 4 does nothing.
         */
        public void scrollToPosition( int position ) {
            removeCallbacks( this );

            int scrollTo = mFirstPosition;

            View child = getChildAt( 0 );
            if( child != null ) {
                int estimatedFirst = mScroller.getCurrX() / child.getMeasuredWidth();
                if( scrollTo < estimatedFirst ) {
                    scrollTo = estimatedFirst;
                }
            }

            int lastVisible = getChildCount() + scrollTo - 1;
            if( position <= scrollTo || (child != null &&
                    mScroller.getCurrX() > (child.getMeasuredWidth() * position)) ) {
                mMode = LEFT_TO_RIGHT;
            } else if( position >= lastVisible ) {
                mMode = RIGHT_TO_LEFT;
            } else {
                return;
            }

            mTargetPosition = position;
            mAnimate = false;

            mLastTarget = -1;
            mStarted = false;
            HorizontalListView.this.post( this );
        }

        /**
         * Compares the target with the middle of the visible range: first 2 and last 6 give center
         * 4, so 3 scrolls left to right, 5 right to left, and 4 does nothing.
         */
        public void scrollToPositionAnimated( int position, boolean animate ) {
            removeCallbacks( this );

            final int firstVisible = mFirstPosition;
            final int lastVisible = firstVisible + getChildCount() - 1;

            int centerPosition = (firstVisible + lastVisible) / 2;

            if( position < centerPosition ) {
                mMode = LEFT_TO_RIGHT;
            } else if( position > centerPosition ) {
                mMode = RIGHT_TO_LEFT;

            } else {
                return;
            }

            mTargetPosition = position;
            mAnimate = animate;

            HorizontalListView.this.post( this );
        }

        void cancel() {
            removeCallbacks( this );
        }

        @Override
        public void run() {
            switch( mMode ) {

            case RIGHT_TO_LEFT:
                scrollToPositionInternal( mTargetPosition, true, mAnimate );
                break;

            case LEFT_TO_RIGHT:
                scrollToPositionInternal( mTargetPosition, false, mAnimate );
                break;

            case OFFSET_RIGHT_TO_LEFT:
                scrollToPositionWithOffset( mTargetPosition, mOffset, true );
                break;
            case OFFSET_LEFT_TO_RIGHT:
                scrollToPositionWithOffset( mTargetPosition, mOffset, false );
                break;

            default:
                break;
            }

        }
    }

    /**
     * Entry for a header or footer; the view's measured width feeds the header and footer width
     * sums.
     */
    public class HeaderFooterInfo {

        public View   view;
        public Object data;
        public boolean selectable;
    }

}
