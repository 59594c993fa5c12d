/*
 * ScrollView that adds a bottom rubber-band effect and a one-shot callback when it reaches the
 * top. Its own touch handling runs only while one of two control flags, set from outside, is on,
 * and neither LikeNotState.isLocked nor the head trigger is set; otherwise events go straight to
 * ScrollView. dispatchTouchEvent detects an upward drag and passes later events to
 * handleBounceTouch, which shifts the child at the bottom and restores it on release.
 * onOverScrolled fires the listener at scrollY 0, after which fling is damped.
 */
package com.galmelin.instamessage.free.likenot;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class LikeNotBounceScrollView extends ScrollView {

    private BounceScrollViewListener listener = null;

    /**

     * 触摸时按下的点

     */

    private float lastTouchY;

    /**

     * 是否移动了布局

     */

    private boolean isBouncing;

    /**

     * 内容布局回弹前的原始位置

     */

    private Rect originalBounds = new Rect();

    /**
     * True once a MOVE has been seen in the current gesture, so the first MOVE is not measured
     * against a stale lastTouchY. It is cleared on UP.
     */
    private boolean hasLastTouch = false;

    /**
     * headOverScroll是否已被触发
     */
    private boolean headOverScrollTriggered;

    /**
     * downX and downY are overwritten with every event's point, so the deltas measure movement
     * since the previous event, not since ACTION_DOWN.
     */
    private float downX = 0;

    private float downY = 0;

    private float deltaX = 0;

    private float deltaY = 0;

    /**
     * Stays true from the first qualifying move until resetTouchState runs on ACTION_UP in
     * handleBounceTouch.
     */
    private boolean isDragging = false;

    private ViewGroup contentView;

    /**
     * Either flag turns on the custom touch handling. onTouchEvent clears this one on ACTION_UP
     * and may set the higher-level one.
     */
    private boolean isControlByScrollView = false;

    private boolean isControlByScrollViewLevelHighest = false;



    public LikeNotBounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off the platform overscroll effect; the bounce comes from moving the child
        // instead.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public LikeNotBounceScrollView(Context context) {
        this(context, null);
    }

    /**

     * 回调接口，

     */

    public interface BounceScrollViewListener {

        /**

         * 回调方法， 当ScrollView滚动到顶部时调用此方法

         */
        void onOverScrolledToTop();
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            // Only the first child is used. With no children, contentView stays null and
            // dispatchTouchEvent skips the bounce.
            contentView = (ViewGroup) getChildAt(0);
        }
        super.onFinishInflate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // By operator precedence this reads as (neither flag set) || triggered || locked. Any of
        // these hands the event to ScrollView unchanged.
        if(!isControlByScrollView && !isControlByScrollViewLevelHighest || headOverScrollTriggered || LikeNotState.isLocked) {
            return super.dispatchTouchEvent(ev);
        }

        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN :
                // 按下的点
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE :
                // 已经发生的偏移
                deltaX = downX - x;
                deltaY = downY - y;
                // 判断是否为向上的纵向滑动
                if(deltaY > Math.abs(deltaX) && deltaY > 12) {
                    isDragging = true;
                }
                break;
        }

        // 记录本次触摸点
        downX = x;
        downY = y;

        // 进行回弹处理
        if (isDragging && contentView != null) {
            handleBounceTouch(ev);
        }

        // The bounce handling only runs alongside ScrollView's own processing; the event is always
        // passed on.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isControlByScrollView && ! isControlByScrollViewLevelHighest || headOverScrollTriggered || LikeNotState.isLocked) {
            // Returning false leaves the gesture unconsumed while the view is not in control.
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // 手指抬起时若未在顶部，则由ScrollView以最高优先级接管
                if(getScrollY() > 0) {
                    isControlByScrollViewLevelHighest = true;
                }
                isControlByScrollView = false;
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // isBouncing stops the top callback from firing during a bottom bounce. The callback fires
        // once, then stays off until setIsOnHeadOverScrollHasBeenTriggered(false); while locked
        // the flag is not set, so it can fire again.
        if (getScrollY() == 0 && !isBouncing && listener != null && !headOverScrollTriggered) {
            listener.onOverScrolledToTop();
            if(!LikeNotState.isLocked) {
                headOverScrollTriggered = true;
            }
        }
    }


    /**

     * 执行回弹操作

     */

    public void handleBounceTouch(MotionEvent ev) {
        if(LikeNotState.isLocked) {
            return;
        }

        switch (ev.getAction()) {

            case MotionEvent.ACTION_UP:

                // 手指松开时恢复位置

                if (isContentMoved()) {

                    restoreContentPosition();

                }

                hasLastTouch = false;

                // 重置状态
                resetTouchState();

                break;


            case MotionEvent.ACTION_MOVE:

                final float preY = lastTouchY; // 获取上次触摸的Y坐标

                float curY = ev.getY(); // 获取此次触摸的Y坐标

                // Positive when the finger moves up. Example: lastTouchY 500 and curY 460 give 40,
                // which becomes a 10 px content shift below.
                int distance = (int) (preY - curY); // 滑动距离

                if (!hasLastTouch) {

                    distance = 0;

                }

                lastTouchY = curY;

                if (isAtBottom()) {

                    isBouncing = true;

                    // Bounds are captured once per bounce, so restoring returns to the layout from
                    // before the drag, not an intermediate one.
                    if (originalBounds.isEmpty()) {

                        originalBounds.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());

                    }

                    // The content moves at a quarter of the finger's speed. Integer division turns
                    // 1–3 px steps into 0, and downward moves never shift the content back.
                    int moveOffset = distance / 4;

                    if (moveOffset > 0) {

                        contentView.layout(contentView.getLeft(), contentView.getTop() - moveOffset, contentView.getRight(), contentView.getBottom()
                                - moveOffset);

                    }

                }

                hasLastTouch = true;

                break;

        }

    }


    /**

     * 将 contentnView 恢复到初生位置

     */

    public void restoreContentPosition() {


        TranslateAnimation animation = new TranslateAnimation(0, 0, contentView.getTop(), originalBounds.top);

        animation.setDuration(200);

        contentView.startAnimation(animation);


        // The layout is reset at once. Clearing the bounds then marks the content as unmoved and
        // lets the next bounce capture fresh bounds.
        contentView.layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);

        originalBounds.setEmpty();

        isBouncing = false;

    }


    /**

     * 是否需要执行回滚动画 因为此时contentView可能处于移动状态

     */

    public boolean isContentMoved() {

        return !originalBounds.isEmpty();

    }


    /**

     * 检测是否滑到了底部
     *
     */

    public boolean isAtBottom() {

        int contentHeight = contentView.getMeasuredHeight();

        int viewHeight = getHeight();

        // Example: content 1800 px and view 1200 px give 600. Only an exact match counts as the
        // bottom.
        int bottomScrollY = contentHeight - viewHeight;

        return getScrollY() == bottomScrollY;

    }

    private void resetTouchState() {
        downX = 0;
        downY = 0;

        deltaX = 0;
        deltaY = 0;
        isDragging = false;
    }


    @Override
    public void fling(int velocityY) {
        if(headOverScrollTriggered) {
            // After the top callback, flings are damped: integer division turns any velocity under
            // 10000 in magnitude into a zero fling.
            super.fling(velocityY / 10000);
        } else {
            super.fling(velocityY);
        }
    }


    public void setBounceScrollViewListener(BounceScrollViewListener listener) {
        this.listener = listener;
    }

    public void setIsControlByScrollView(boolean isControlByScrollView) {
        this.isControlByScrollView = isControlByScrollView;
    }

    public void setIsControlByScrollViewLevelHighest(boolean isControlByScrollViewLevelHighest) {
        this.isControlByScrollViewLevelHighest = isControlByScrollViewLevelHighest;
    }

    public boolean getIsControlByScrollViewLevelHighest() {
        return this.isControlByScrollViewLevelHighest;
    }

    /**
     * Passing false re-arms the top callback and the custom touch handling.
     */
    public void setIsOnHeadOverScrollHasBeenTriggered(boolean headOverScrollHasBeenTriggered) {
        this.headOverScrollTriggered = headOverScrollHasBeenTriggered;
    }

}
