/*
 * Shows one panel at a time for choosing a photo to promote: a loading spinner, an error or
 * no-photos prompt, a horizontal photo strip, a change-photos button, a chat or like notice, or a
 * connect-to-Instagram link. The constructor inflates the layout, finds the child views and wires
 * the listeners. setup must then run to supply the PromoteController and the photos, because the
 * click handlers, reload and position selection all use the adapter and controller it sets.
 * setState swaps the visible panel and moves the selection, and user clicks go back to the
 * controller through selectPhoto and changePhotos.
 */
package com.galmelin.instamessage.free.promote;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.activity.ActivityHelper;
import com.galmelin.instamessage.free.activity.InstagramConnect;
import com.galmelin.instamessage.free.photo.Photo;
import com.galmelin.instamessage.free.photo.PhotoList;
import com.tormerio.app.analytics.Analytics;
import com.eltevia.common.Task;
import com.eltevia.common.utils.CommonUtils;
import com.eltevia.ui.ViewItem;
import com.eltevia.ui.view.listview.HorizontalListView;
import com.eltevia.ui.view.listview.ItemAdapter;
import com.eltevia.ui.view.listview.ListAdapterWrapper;

public class PromoteMeControlView extends RelativeLayout {

    /**
     * Both drawables get bounds from their minimum size, because setCompoundDrawables draws a
     * drawable only with its bounds already set.
     */
    final private Drawable noPhotosDrawable;
    final private Drawable errorDrawable;
    ItemAdapter<Photo> photoAdapter;
    PromoteController controller;
    /**
     * Index of the highlighted photo, 0 until changed; the click handler and selectPosition both
     * skip all work when the index is unchanged.
     */
    int selectedPosition;
    /**
     * Null until the first setState, so that first call always lays out a panel.
     */
    PromoteMeStates.ControlViewState state;

    private RelativeLayout randomLayout;
    private LinearLayout randomBg;
    private TextView promptText;
    private TextView chatOrLikeText;
    private TextView promoteText;
    private HorizontalListView listView;
    private ProgressBar progressBar;
    private View connectInstagramView;
    private Task task;

    public PromoteMeControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.promote_control_view, this);
        findViews();
        setListeners();

        noPhotosDrawable = getResources().getDrawable(R.drawable.promote_no_photos);
        noPhotosDrawable.setBounds(0, 0,
                noPhotosDrawable.getMinimumWidth(), noPhotosDrawable.getMinimumHeight());

        errorDrawable = getResources().getDrawable(R.drawable.promote_connection_error);
        errorDrawable.setBounds(0, 0,
                errorDrawable.getMinimumWidth(), errorDrawable.getMinimumHeight());
    }

    private void findViews() {
        listView = (HorizontalListView) findViewById(R.id.listview_promote_control);
        randomLayout = (RelativeLayout) findViewById(R.id.layout_promote_control_random);
        progressBar = (ProgressBar) findViewById(R.id.progress_promote_control);
        promptText = (TextView) findViewById(R.id.tv_promote_control_prompt);
        randomBg = (LinearLayout) findViewById(R.id.tv_promote_control_random_bg);
        promoteText = (TextView) findViewById(R.id.tv_promote_control_text);
        chatOrLikeText= (TextView) findViewById(R.id.tv_promote_control_chat_or_like);
        connectInstagramView = findViewById(R.id.layout_connect_instagram);
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on the photo already selected does nothing; otherwise the items are
                // redrawn and the controller gets the new index.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    photoAdapter.refresh();
                    controller.selectPhoto(position);
                }
            }
        });

        randomBg.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks the controller for a different set of photos and records the click.
                        controller.changePhotos();
                        Analytics.logEvent("PromoteMe_changePhotosButton_Clicked");
                    }
                });

        findViewById(R.id.tv_connect_instagram).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that CommonUtils.isDoubleClick flags are dropped; the others open
                // Instagram connect in ASSOCIATE mode and log the event.
                if (!CommonUtils.isDoubleClick()) {
                    ActivityHelper.startInstagramConnect(InstagramConnect.Mode.ASSOCIATE);
                    Analytics.logEvent("FBUser_Promote_ConnectToInstagram_Button_Clicked");
                }
            }
        });
    }

    public void cancelTask() {
        // Cancels the pending task and clears it, so further calls do nothing.
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Unlike the item click handler, this also moves the list to the position and does not tell
     * the controller.
     */
    private void selectPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            listView.selectItem(position, true);
            photoAdapter.refresh();
        }
    }

    public void setup(final PromoteController controller, PhotoList photos) {
        this.controller = controller;

        // Every row, whatever its view id and style, is shown with PromotePhotoItem.
        photoAdapter = new ItemAdapter<Photo>(controller) {
            @Override
            protected Class<? extends ViewItem> getItemViewClass(int viewId, int style) {
                return PromotePhotoItem.class;
            }
        };

        // The adapter is wrapped in a ListAdapterWrapper before the horizontal list gets it.
        listView.setAdapter(new ListAdapterWrapper(photoAdapter));
        photoAdapter.setItems(0, photos);
    }

    public void reload() {
        // Needs setup to have run first, since photoAdapter is null until then.
        photoAdapter.reload();
    }

    public void setState(PromoteMeStates.ControlViewState newState, int indexOfCurrentPosition) {
        // A negative index keeps the current selection; a valid index is applied even when the
        // state stays the same.
        if (indexOfCurrentPosition >= 0) {
            selectPosition(indexOfCurrentPosition);
        }
        // Panels are rebuilt only on a real state change, so repeating the current state costs no
        // more than the selection step.
        if (state != newState) {
            state = newState;

            // Every panel is hidden first, so each state below shows only its own view and nothing
            // is left over from the previous state.
            listView.setVisibility(GONE);
            randomLayout.setVisibility(GONE);
            promptText.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            connectInstagramView.setVisibility(GONE);
            chatOrLikeText.setVisibility(View.GONE);


            switch (state) {
                case PromoteMeControlViewState_Loading:
                    progressBar.setVisibility(VISIBLE);
                    break;
                case PromoteMeControlViewState_ConnectionError:
                    // The error and no-photos states share promptText, so each sets its own text
                    // and top drawable.
                    promptText.setText(R.string.promote_prompt_error);
                    promptText.setCompoundDrawables(null, errorDrawable, null, null);
                    promptText.setVisibility(VISIBLE);
                    break;
                case PromoteMeControlViewState_NoPhotos:
                    promptText.setText(R.string.promote_no_instagram_photos);
                    promptText.setCompoundDrawables(null, noPhotosDrawable, null, null);
                    promptText.setVisibility(VISIBLE);
                    break;
                case PromoteMeControlViewState_Single:
                    listView.setVisibility(VISIBLE);
                    break;
                case PromoteMeControlViewState_Multi:
                    randomLayout.setVisibility(VISIBLE);
                    break;
                // The chat and like states share one text view and differ only in the string they
                // set.
                case PromoteMeControlViewState_ChatPromote:
                    chatOrLikeText.setVisibility(View.VISIBLE);
                    chatOrLikeText.setText(R.string.chat_promote_alert_description);
                    break;
                case PromoteMeControlViewState_LikePromote:
                    chatOrLikeText.setVisibility(View.VISIBLE);
                    chatOrLikeText.setText(R.string.like_promote_alert_description);
                    break;
                case PromoteMeControlViewState_ConnectInstagram:
                    connectInstagramView.setVisibility(View.VISIBLE);
                    break;
                // A state not listed above leaves every panel hidden.
                default:
                    break;
            }

        }
    }

}
