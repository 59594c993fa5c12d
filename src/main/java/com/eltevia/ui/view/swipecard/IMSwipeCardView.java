/*
 * A stack of swipeable cards that shows a queue of data items. Two full-size card containers are
 * kept in a list whose order CardStackController shares: index 0 is the bottom card and the last
 * index is the top one. addData fills the cards through the listener's createCardView. The gesture
 * callbacks move the top card and report progress, and on release they reset the card or discard
 * it once the drag passes distanceThreshold. A discard removes the head item, refills the freed
 * card with the next queued item, and moves the touch listener to the new top card. setListener
 * must come before addData or a discard, since both call the listener without a null check.
 */
package com.eltevia.ui.view.swipecard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galmelin.instamessage.free.R;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;

public class IMSwipeCardView extends RelativeLayout {

    private View.OnTouchListener touchListener;
    private CardStackController cardStack;
    private int stackColor = Color.WHITE;
    /**
     * Number of card containers built in the constructor; no code here changes it. It also caps
     * how many items are on screen at once.
     */
    private int cardsCount = 2;
    /**
     * Queue of items whose head is on the top card. Items past cardsCount wait until a discard
     * frees a card.
     */
    private ArrayList<Object> dataList;
    private boolean swipeEnabled = true;
    private SwipeCardListener listener;
    /**
     * Shared with CardStackController, which reorders it when it lays out the cards. Only the last
     * entry, the top card, carries the touch listener.
     */
    private ArrayList<View> cardViews = new ArrayList<>();
    /**
     * Replaced in the constructor by 30% of the screen width; a 1080 px wide screen gives 324.
     */
    private int distanceThreshold = 300;

    public IMSwipeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IMSwipeCardView);
            stackColor = typedArray.getColor(0, stackColor);
            typedArray.recycle();
        }
        dataList = new ArrayList<>();
        distanceThreshold = (int)(0.3 * getContext().getResources().getDisplayMetrics().widthPixels);
        for (int i = 0; i < cardsCount; ++i) {
            addCardView();
        }
        // Must come after the cards are added, since it reads the last container and hands the
        // list to the controller.
        setupTopTouch();
    }

    public IMSwipeCardView(Context context) {
        this(context, null);
    }

    public void discardTop(final SwipeUtils.Direction direction) {
        Logger.debug("discardTop");
        // The data changes only when the animation ends, so until then getTopObject still returns
        // the item that is leaving.
        cardStack.animateDiscard(direction, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cardStack.layoutCards();
                // With an empty queue the card still animates away, but nothing is removed or
                // reported.
                if (dataList.size() > 0) {
                    Object discarded = dataList.remove(0);
                    // The discarded card is now at index 0, under the rest: it takes the next
                    // queued item, if there is one.
                    if (dataList.size() >= cardsCount) {
                        ViewGroup bottomGroup = (ViewGroup) cardViews.get(0);
                        bottomGroup.removeAllViews();
                        bottomGroup.addView(listener.createCardView(dataList.get(cardsCount - 1)), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    }
                    listener.onCardDiscarded(discarded, direction);
                }
                hideBottomCard();
                // Takes the listener off the card that just left, so only the new top card accepts
                // drags.
                cardViews.get(0).setOnTouchListener(null);
                cardViews.get(cardViews.size() - 1).setOnTouchListener(touchListener);
            }
        });
    }

    private void addCardView() {
        RelativeLayout cardLayout = new RelativeLayout(getContext());
        cardLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        cardViews.add(cardLayout);
        addView(cardLayout);
    }

    public void setStackMargin(int margin) {
        cardStack.setStackMargin(margin);
        cardStack.layoutCards();
    }

    public void setCanSwipe(boolean canSwipe) {
        this.swipeEnabled = canSwipe;
    }

    public void setListener(SwipeCardListener listener) {
        this.listener = listener;
    }

    private void setupTopTouch() {
        // Read before the controller is built; at this point it is the last container added.
        final View topView = cardViews.get(cardViews.size() - 1);
        cardStack = new CardStackController(cardViews, stackColor);
        cardStack.layoutCards();
        final SwipeGestureDetector gestureDetector = new SwipeGestureDetector(getContext(), new SwipeGestureDetector.Listener() {
            @Override
            public boolean onScrollStart(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float x1 = e1.getRawX();
                float y1 = e1.getRawY();
                float x2 = e2.getRawX();
                float y2 = e2.getRawY();
                final SwipeUtils.Direction direction = SwipeUtils.getDirection(x1, y1, x2, y2);
                // With swiping off, the card stays still, but the listener still receives start,
                // progress and end, and taps still work.
                if (swipeEnabled) {
                    cardStack.moveTopCard(e1, e2, distanceX, distanceY);
                }
                if (listener != null) {
                    listener.onSwipeStart(direction);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float x1 = e1.getRawX();
                float y1 = e1.getRawY();
                float x2 = e2.getRawX();
                float y2 = e2.getRawY();
                final SwipeUtils.Direction direction = SwipeUtils.getDirection(x1, y1, x2, y2);
                if (swipeEnabled) {
                    cardStack.moveTopCard(e1, e2, distanceX, distanceY);
                }
                if (listener != null) {
                    // Only the horizontal offset from the gesture start is passed, scaled to
                    // -1..1.
                    listener.onSwiping(direction, normalizeDistance(x2 - x1));
                }
                return true;
            }

            @Override
            public boolean onScrollEnd(MotionEvent e1, MotionEvent e2) {
                float x1 = e1.getRawX();
                float y1 = e1.getRawY();
                float x2 = e2.getRawX();
                float y2 = e2.getRawY();
                final float distance = SwipeUtils.getDistance(x1, y1, x2, y2);
                final SwipeUtils.Direction direction = SwipeUtils.getDirection(x1, y1, x2, y2);

                if (listener != null) {
                    listener.onSwipeEnd(direction, distance);
                }

                // With a 324 px threshold, releasing after 400 px discards the card and releasing
                // after 200 px snaps it back.
                boolean isDiscard = distance > distanceThreshold;
                if (swipeEnabled) {
                    if(isDiscard){
                        discardTop(direction);
                    } else {
                        cardStack.resetTopCard(e1, e2);
                    }
                }
                return true;
            }

            @Override
            public boolean onSingleTap() {
                // Reports the head item, which is the top card's data, and does nothing when the
                // queue is empty.
                if (dataList.size() > 0 && listener != null) {
                    listener.onCardTapped(dataList.get(0));
                }
                return true;
            }
        });
        touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Always consumes the event, so the top card receives the whole gesture stream.
                return true;
            }
        };
        topView.setOnTouchListener(touchListener);
    }


    private void hideBottomCard() {
        ViewGroup bottomGroup = (ViewGroup) cardViews.get(0);
        // The same as size < cardsCount: with 2 cards it hides the bottom card when 0 or 1 items
        // remain. Only addData makes it visible again.
        if (cardsCount - 1 > dataList.size() - 1) {
            bottomGroup.setVisibility(GONE);
        }
    }

    public ViewGroup getTopView() {
        return (ViewGroup) cardViews.get(cardViews.size() - 1);
    }

    public Object getTopObject() {
        // Returns null when the queue is empty.
        if (dataList.size() > 0) {
            return dataList.get(0);
        }
        return null;
    }

    public int getDistanceThreshold() {
        return distanceThreshold;
    }

    /**
     * Also changes the scale normalizeDistance uses for onSwiping.
     */
    public void setDistanceThreshold(int threshold) {
        this.distanceThreshold = threshold;
    }

    public int getCardsCount() {
        return cardsCount;
    }

    public int getDataCount() {
        return dataList.size();
    }

    /**
     * Needs a listener. Item i goes to cardViews[cardsCount - 1 - i], so item 0 is the top card,
     * and only slots past the old size are touched. With 2 cards, the first add shows item 0 on
     * top and hides index 0. The second add fills index 0, and later adds only queue until a
     * discard frees a card.
     */
    public void addData(Object data) {
        int stackSize = dataList.size();
        dataList.add(data);
        int stackOffset = cardsCount - 1;

        for (int i = stackOffset; i >= stackSize; --i) {
            ViewGroup parent = (ViewGroup) cardViews.get(cardsCount - 1 - i);
            if (i < dataList.size()) {
                View view = listener.createCardView(dataList.get(i));
                // Clears earlier content first, so a refilled card never holds two views.
                parent.removeAllViews();
                parent.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                parent.setVisibility(VISIBLE);
            } else {
                parent.setVisibility(GONE);
            }
        }
    }

    /**
     * Maps a horizontal offset to -1..1 and clamps it at the threshold. With a threshold of 324,
     * -162 gives -0.5 and 500 gives 1.
     */
    private float normalizeDistance(float distance) {
        if (distance < -distanceThreshold) {
            return -1;
        }
        if (distance > distanceThreshold) {
            return 1;
        }
        return distance / distanceThreshold;
    }

    /**
     * The boolean results of the swipe callbacks are not used by this view.
     */
    public interface SwipeCardListener {
        // swipe
        boolean onSwiping(SwipeUtils.Direction direction, float distance);

        boolean onSwipeStart(SwipeUtils.Direction direction);

        boolean onSwipeEnd(SwipeUtils.Direction direction, float distance);

        // card event
        View createCardView(Object data);

        void onCardTapped(Object data);

        /**
         * Called after the head item is removed and the freed card refilled, with the removed item
         * and the release direction.
         */
        void onCardDiscarded(Object lastObject, SwipeUtils.Direction direction);
    }
}
