/*
 * Lets the user drag this layout upward and, on a fast or long enough upward drag, animates its
 * content off the top and reports the finish to a listener. The layout listens to its own touches:
 * onTouch follows the gesture, decides its direction once through computeDirection and moves the
 * content with scrollBy. animateOut or animateBack then start the Scroller, and computeScroll
 * steps it each frame and calls the listener when a finish animation ends. The finishing flag is
 * shared by these paths; once set, it makes onTouch ignore every later touch.
 */
package com.galmelin.instamessage.free.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.galmelin.instamessage.free.R;
import com.eltevia.app.BaseApplication;

public class SlidingFinishRelativeLayout extends RelativeLayout implements View.OnTouchListener {
    /**
     * Fling threshold in pixels per second, read from a dimension resource once when the class
     * loads, so BaseApplication must already return a context by then.
     */
    private static final int UNLOCK_DISTANCE_PER_SECOND = BaseApplication.getContext().getResources()
            .getDimensionPixelSize(R.dimen.charging_screen_unlock_distance_per_second);

    private SlidingFinishListener finishListener;
    private Scroller scroller;
    /**
     * downX and downY hold where the gesture started; lastY holds the previous move's Y and is
     * used for per-event scroll deltas.
     */
    private int lastY, downX, downY;
    private int direction;
    private boolean finishing;
    private VelocityTracker velocityTracker;

    public SlidingFinishRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingFinishRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // AccelerateInterpolator makes each animation start slow and speed up; the third argument
        // turns on flywheel mode.
        scroller = new Scroller(context, new AccelerateInterpolator(), true);
        setOnTouchListener(this);
    }

    public void setSlidingFinishListener(SlidingFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    private void animateOut() {
        // Distance left to push the content up by the view's height: height 1000 and scrollY 200
        // give 800, scrolled as 799 over 144 ms (0.18 ms per pixel), ending one pixel short of the
        // full height.
        int offset = getHeight() - getScrollY();
        scroller.startScroll(0, getScrollY(), 0, offset - 1, (int) (Math.abs(offset) * 0.18f));
        // postInvalidate schedules a redraw, and the redraw calls computeScroll to run the
        // animation.
        postInvalidate();
    }

    private void animateBack() {
        int offsetX = getScrollX();
        int offsetY = getScrollY();
        // Duration uses the larger offset at 0.18 ms per pixel, so scrollX -50 and scrollY 300
        // give 54 ms; with both offsets zero the scroll takes no time.
        int duration = Math.abs(offsetX) > Math.abs(offsetY) ? (int) (Math.abs(offsetX) * 0.18f) : (int) (Math.abs(offsetY) * 0.18f);
        scroller.startScroll(getScrollX(), getScrollY(), -offsetX, -offsetY, duration);
        postInvalidate();
    }

    // 0: no direction decided yet, 1: upward slide, 2: any other slide
    private int computeDirection(int downX, int downY, int currentX, int currentY) {
        int direction = 2;
        // Moves that go left or stay still while going down or staying level return 0, so the next
        // move tries again.
        if (currentX <= downX && currentY >= downY) {
            direction = 0;
        } else if (currentX > downX && currentY < downY) {
            // Up and to the right counts as upward only when 5·dx is below about 3·dy: dx 30 and
            // dy 60 give 150 < 180 and so 1, while dx 50 and dy 60 give 250 > 180 and stay 2.
            if ((currentX - downX) / 0.2f < (downY - currentY) / 0.333f) {
                direction = 1;
            }
        } else if (currentX <= downX) {
            direction = 1;
        }

        return direction;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (finishing) {
            return false;
        }

        boolean consumed = true;
        // One tracker collects the whole gesture's samples; it is recycled on release.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // Velocity is in pixels per second over every sample so far; a negative Y value means
        // upward.
        velocityTracker.computeCurrentVelocity(1000);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                direction = 0;
                downX = (int) event.getX();
                // lastY starts at the down point, so the first move's delta is measured from
                // there.
                lastY = downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getX();
                int currentY = (int) event.getY();
                // Positive when the finger moves up, which scrolls the content up.
                int deltaY = lastY - currentY;
                lastY = currentY;

                // Nothing happens until the finger leaves the touch slop around the down point on
                // either axis.
                if (Math.abs(currentX - downX) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        || Math.abs(currentY - downY) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // A list view gets a cancel event copied from this event, with the pointer
                    // index packed into the action bits, so it drops its own press handling.
                    if (v instanceof AbsListView) {
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        int pointIndex = event.getActionIndex();
                        int action = MotionEvent.ACTION_CANCEL | (pointIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                        cancelEvent.setAction(action);
                        v.onTouchEvent(cancelEvent);
                    }

                    // Direction is chosen once per gesture; only an undecided 0 is recomputed on
                    // later moves.
                    if (direction == 0) {
                        direction = computeDirection(downX, downY, currentX, currentY);
                    }

                    switch (direction) {
                        case 1:
                            // A fast upward fling finishes at once, however little the content has
                            // moved.
                            if (velocityTracker.getYVelocity() < -UNLOCK_DISTANCE_PER_SECOND) {
                                finishing = true;
                                animateOut();
                            } else if (getScrollY() + deltaY >= 0) {
                                scrollBy(0, deltaY);
                            }
                            break;
                        default:
                            break;

                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (direction) {
                    case 1:
                        // On release, an upward drag finishes once the content has moved more than
                        // a third of the height; a height of 900 needs scrollY above 300.
                        if (getScrollY() > getHeight() * 0.333f) {
                            finishing = true;
                            animateOut();
                        }
                        break;
                    default:
                        break;
                }

                // The tracker is released here and obtained again on the next event.
                velocityTracker.recycle();
                velocityTracker = null;

                if (!finishing) {
                    animateBack();
                }
                break;
            default:
                // Other actions, such as ACTION_CANCEL, also spring back unless a finish has
                // started.
                if (!finishing) {
                    animateBack();
                }
                break;
        }

        // Scroll and list views also get the event, and their result replaces the default true.
        if (v instanceof ScrollView || v instanceof AbsListView) {
            consumed = v.onTouchEvent(event);
        }

        return consumed;
    }

    @Override
    public void computeScroll() {
        // Each step of a running animation scrolls to the Scroller's position and asks for another
        // frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();

            // Only a finish animation reports; finishing is set only for direction 1, so the
            // listener always receives 1.
            if (scroller.isFinished() && finishListener != null && finishing) {
                finishListener.onSlideFinished(direction);
            }
        }
    }

    public interface SlidingFinishListener {
        public void onSlideFinished(int direction);
    }
}
