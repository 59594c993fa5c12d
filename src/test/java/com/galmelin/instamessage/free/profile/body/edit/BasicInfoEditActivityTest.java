/*
 * Drives BasicInfoEditActivity end to end against a local BackendServer. Profiles.store writes the
 * user's record into shared preferences before each screen starts. The info type extra picks which
 * editor opens at start: the gender list dialog for "gndr_v", the date picker for "brth_v". The
 * list rows then show nickname, gender, birth date and, when present, city. After a save,
 * Profiles.waitFor idles until the activity finishes, and the test then checks the server's copy,
 * the locally stored UserProfile and the logged analytics events.
 */
package com.galmelin.instamessage.free.profile.body.edit;

import static com.tormerio.app.analytics.LoggedEvents.events;
import static com.galmelin.instamessage.free.user.Profiles.store;
import static com.galmelin.instamessage.free.user.Profiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.model.UserInfo;
import com.galmelin.instamessage.free.user.UserProfile;
import com.tormerio.profile.ProfileTypes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BasicInfoEditActivityTest {
    /**
     * A new server is started for each test. A test may stop it and set it to null to make the
     * upload fail, which stopBackend allows for.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void stopBackend() {
        // The field is null when a test has already stopped the server itself, so it is not
        // stopped twice.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * setup() runs create, start and resume, so any dialog the screen opens in those callbacks
     * already exists when this returns.
     */
    private static BasicInfoEditActivity start(String infoType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasicInfoEditActivity.class);
        return Robolectric.buildActivity(BasicInfoEditActivity.class,
                infoType == null ? intent : intent.putExtra("INTENT_KEY_INFOTYPE", infoType)).setup().get();
    }

    /**
     * Asks the adapter to build the row view directly, so the text can be read even when the row
     * is not laid out on screen.
     */
    private static String row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_profile_basic);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_detail_content)).getText().toString();
    }

    @Test
    public void savesNicknameAndGenderAndUploadsTheProfile() throws Exception {
        // The record includes "loc_src" as "device", which is what lets the city appear as a
        // fourth row; the second test stores "ip" and gets only three rows.
        store("u1", "fl_nm", "Alice", "gndr_v", "female", "brth_v", "03-15-1990", "city", "Paris", "loc_src", "device");
        BasicInfoEditActivity activity = start("gndr_v");
        // Item 1 of the gender list shows as "Male" in the row. The upload carries "male" and the
        // analytics event logs "m".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ListView list = activity.findViewById(R.id.lv_profile_basic);
        // Position 0 is the nickname row. Clicking it starts NicknameActivity for a result, with
        // the current nickname in "content".
        list.performItemClick(null, 0, 0);
        Intent nickname = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(NicknameActivity.class.getName(), nickname.getComponent().getClassName());
        assertEquals("Alice", nickname.getStringExtra("content"));
        // Hands back a result as NicknameActivity would, so the row updates without running that
        // screen.
        shadowOf(activity).receiveResult(nickname, Activity.RESULT_OK, new Intent().putExtra("content", "Alicia"));
        // Rows 0 to 3 are nickname, gender, birth date and city.
        assertEquals("Alicia Male 03-15-1990 Paris", row(activity, 0) + " " + row(activity, 1) + " " + row(activity, 2) + " " + row(activity, 3));

        activity.findViewById(R.id.rl_title_save).performClick();
        // The upload is asynchronous, so the screen finishes only after its callback runs on the
        // idled main looper.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        JSONObject sent = server.getProfile("u1");
        assertEquals("Alicia male 03-15-1990 Paris", sent.getString("nickname") + " " + sent.getString("gender")
                + " " + sent.getString("birthday") + " " + sent.getString("city"));
        // Besides the upload, the gender change is also written to the local profile.
        assertEquals(ProfileTypes.Gender.MALE, new UserProfile(new UserInfo("u1")).getGender());
        assertTrue(events().contains("ProfileInfo_Gender_Changed {gender=m}"));
        assertTrue(events().contains("Profile_NickName_Change"));
    }

    @Test
    public void setsAFirstBirthDateOnAProfileWithoutNickname() throws Exception {
        store("u2", "city", "Lyon", "loc_src", "ip");
        BasicInfoEditActivity activity = start("brth_v");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 6 and day 4 of 1992 show as "07-04-1992" in
        // month-day-year order.
        picker.updateDate(1992, 6, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted date callback so the list is rebuilt before its rows are counted.
        ShadowLooper.idleMainLooper();
        // Nickname, gender and birth date: the city is shown only when the device located it.
        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_profile_basic)).getAdapter().getCount());
        assertEquals("07-04-1992", row(activity, 2));

        activity.findViewById(R.id.rl_title_save).performClick();
        waitFor(activity::isFinishing);
        assertEquals("07-04-1992", server.getProfile("u2").getString("birthday"));
        // A record with no "fl_nm" uploads an empty nickname rather than leaving the field out.
        assertEquals("", server.getProfile("u2").getString("nickname"));
        // The event carries only the year of the birth date.
        assertTrue(events().contains("ProfileInfo_Birthdate_isAvailable {birthdate=1992}"));
    }

    @Test
    public void staysOpenWhenTheUploadFails() throws Exception {
        // With no server running, the save's upload fails. Setting the field to null keeps
        // stopBackend from stopping the server again.
        server.stop();
        server = null;
        store("u1", "fl_nm", "Alice");
        BasicInfoEditActivity activity = start(null);
        activity.findViewById(R.id.rl_title_save).performClick();
        // The progress dialog appears synchronously with the click, before the upload returns.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        // After the failure the dialog is dismissed, but the screen stays open so the user can
        // save again.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void asksBeforeDiscardingOnlyWhenSomethingChanged() throws Exception {
        store("u1", "gndr_v", "male");
        BasicInfoEditActivity unchanged = start(null);
        // With nothing edited, cancel finishes at once without asking.
        unchanged.findViewById(R.id.rl_title_cancel).performClick();
        assertTrue(unchanged.isFinishing());

        BasicInfoEditActivity changed = start("gndr_v");
        // Item 2 is not the stored male value (item 1 gives Male), so the screen now counts as
        // changed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        changed.onBackPressed();
        // Back shows a discard confirmation instead of finishing.
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(changed.isFinishing());
        discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handler run so the activity can finish.
        ShadowLooper.idleMainLooper();
        assertTrue(changed.isFinishing());
        // Discarding leaves the stored gender as it was.
        assertEquals(ProfileTypes.Gender.MALE, new UserProfile(new UserInfo("u1")).getGender());
    }
}
