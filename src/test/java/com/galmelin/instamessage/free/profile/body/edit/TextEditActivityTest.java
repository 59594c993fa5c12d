/*
 * Exercises the single-field text editors NicknameActivity, SignatureActivity, AboutActivity and
 * HobbyActivity, which share the et_text_edit field and the title bar save button. The field
 * starts from the "content" extra when one is given, and otherwise from the stored profile. On
 * save, the nickname editor returns its text to the caller. The others write locally and upload,
 * finishing only once the upload succeeds. Each test checks the finished state, the local record,
 * the server's copy and analytics events, against a fresh BackendServer.
 */
package com.galmelin.instamessage.free.profile.body.edit;

import static com.tormerio.app.analytics.LoggedEvents.events;
import static com.galmelin.instamessage.free.user.Profiles.store;
import static com.galmelin.instamessage.free.user.Profiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.model.AppStatus;
import com.galmelin.instamessage.free.model.UserInfo;
import com.galmelin.instamessage.free.user.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TextEditActivityTest {
    /**
     * One test stops this server and later replaces it. stopBackend stops whichever instance is
     * current at the end.
     */
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /**
     * Generic over the editor class, so one helper starts any of the screens. A null content
     * leaves the extra out, so the screen reads the stored profile instead.
     */
    private static <T extends Activity> T start(Class<T> screen, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, content == null ? intent : intent.putExtra("content", content)).setup().get();
    }

    private static EditText field(Activity activity) {
        return activity.findViewById(R.id.et_text_edit);
    }

    @Test
    public void nicknameIsSavedOnlyWhenNotEmptyAndAtMost30Characters() throws Exception {
        store("u2");
        NicknameActivity activity = start(NicknameActivity.class, "");
        TextView saveText = activity.findViewById(R.id.tv_title_save);
        // Empty text keeps save disabled, and the save label's colour differs from its enabled
        // colour.
        assertFalse(activity.findViewById(R.id.rl_title_save).isEnabled());
        assertEquals(0x4c3a3a3a, saveText.getCurrentTextColor());

        // This is 41 characters. Save becomes enabled, and the result keeps only the first 30
        // ("...Augustu"), so the limit truncates the text rather than blocking the save.
        field(activity).setText("Bartholomew-Maximilian-Augustus-the-Third");
        assertTrue(activity.findViewById(R.id.rl_title_save).isEnabled());
        assertEquals(0xff3a3a3a, saveText.getCurrentTextColor());
        activity.findViewById(R.id.rl_title_save).performClick();
        // The nickname editor finishes synchronously with RESULT_OK. There is no upload to wait
        // for.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Bartholomew-Maximilian-Augustu", shadowOf(activity).getResultIntent().getStringExtra("content"));
        assertTrue(events().contains("ProfileInfo_Nickname_Changed"));
        // The nickname goes back to the basic info screen, which saves it.
        assertEquals("", new UserProfile(new UserInfo("u2")).getNickname());
        // Nothing was sent to the server for this user.
        assertNull(server.getProfile("u2"));
    }

    @Test
    public void signatureStartsFromTheProfileAndIsSavedAndUploaded() throws Exception {
        store("u1", "fl_nm", "Alice", "sign", "old words");
        SignatureActivity activity = start(SignatureActivity.class, null);
        assertEquals("old words", field(activity).getText().toString());
        assertEquals(activity.getString(R.string.profile_signature_hint), field(activity).getHint().toString());
        // Leading and trailing spaces are trimmed before the text is stored and uploaded.
        field(activity).setText(" new words ");
        activity.findViewById(R.id.rl_title_save).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("new words", new UserProfile(new UserInfo("u1")).get("sign"));
        assertEquals("new words", server.getProfile("u1").getString("signature"));
        // The upload carries the whole profile, so the untouched nickname arrives along with the
        // new signature.
        assertEquals("Alice", server.getProfile("u1").getString("nickname"));
        assertTrue(events().contains("ProfileInfo_Signature_Changed"));
    }

    @Test
    public void aFailedUploadKeepsTheEditForTheNextSave() throws Exception {
        store("u1", "sign", "before");
        // The server is stopped but not set to null, so stopBackend can later stop the instance
        // started further down.
        server.stop();
        SignatureActivity activity = start(SignatureActivity.class, null);
        field(activity).setText("after");
        activity.findViewById(R.id.rl_title_save).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(activity.isFinishing());
        // The failed upload leaves the local record unchanged. The edit survives only in the
        // field.
        assertEquals("before", new UserProfile(new UserInfo("u1")).get("sign"));

        // Same activity and same field text: the second save succeeds, and only then is the local
        // record written.
        server = BackendServer.start();
        activity.findViewById(R.id.rl_title_save).performClick();
        waitFor(activity::isFinishing);
        assertEquals("after", server.getProfile("u1").getString("signature"));
        assertEquals("after", new UserProfile(new UserInfo("u1")).get("sign"));
    }

    @Test
    public void aboutStartsFromTheGivenTextAndWritesTheOneBio() throws Exception {
        store("u2", "bio", "old bio");
        // The given content takes precedence over the stored "bio".
        AboutActivity activity = start(AboutActivity.class, "given bio");
        assertEquals("given bio", field(activity).getText().toString());
        field(activity).setText("new bio");
        activity.findViewById(R.id.rl_title_save).performClick();
        waitFor(activity::isFinishing);
        // The saved bio can be read through AppStatus, the same place the self-summary editor
        // reads it.
        assertEquals("new bio", new AppStatus(new UserInfo("u2")).getBio());
        assertEquals("new bio", server.getProfile("u2").getString("bio"));
        assertTrue(events().contains("ProfileInfo_Bio_Changed"));
    }

    @Test
    public void unchangedHobbyLogsNothingAndUploadsNothing() throws Exception {
        store("u1", "hobby", "chess");
        HobbyActivity activity = start(HobbyActivity.class, null);
        // Saving with no edits finishes at once, with no event and no upload.
        activity.findViewById(R.id.rl_title_save).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(events().contains("ProfileInfo_Hobby_Changed"));
        assertNull(server.getProfile("u1"));
    }
}
