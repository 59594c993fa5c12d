/*
 * Edits the current user's gender and birth date, plus the nickname when a config flag allows it,
 * and shows the city read-only when the location came from the device. onCreate copies the profile
 * values into original/current pairs, builds one list row per field, and sends row clicks to
 * handleItemClick. That method opens a picker or NicknameActivity and writes the choice into the
 * current fields before refreshing the adapter. Save copies the current values into the profile
 * and uploads them; the screen finishes only when the upload reports no errors, after logging
 * analytics that compare original and current values. Cancel and back check hasChanges and ask
 * before discarding.
 */
package com.galmelin.instamessage.free.profile.body.edit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelin.instamessage.free.R;
import com.galmelin.instamessage.free.activity.IMApplication;
import com.galmelin.instamessage.free.activity.BaseActivity;
import com.galmelin.instamessage.free.model.UserInfo;
import com.galmelin.instamessage.free.user.UserProfile;
import com.galmelin.instamessage.free.user.sync.ProfileUploader;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.profile.ProfileSync;
import com.tormerio.profile.ProfileTypes;
import com.eltevia.ui.dialog.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class BasicInfoEditActivity extends BaseActivity {
    /**
     * One ContentValues per row, holding only its index under "number"; the adapter works out what
     * a row shows from that index and getNicknameOffset.
     */
    private final List<ContentValues> infoItems = new ArrayList<>();

    /**
     * The original* fields keep the values read in onCreate; hasChanges and the upload analytics
     * compare them with the edited values.
     */
    private String originalNickname = null;
    private String nickname = null;
    private Date originalBirthDate = null;
    private Date birthDate = null;
    private ProfileTypes.Gender originalGender = null;
    private ProfileTypes.Gender gender = null;
    /**
     * Set only when the location source is DEVICE; otherwise it stays null and no city row is
     * created.
     */
    private String city = null;
    private final UserProfile profile = new UserProfile(UserInfo.getCurrent());


    private ListView listView;
    private InfoAdapter infoAdapter;
    private View saveView, cancelView;
    /**
     * State for the birthday picker, seeded from the stored birth date or from today. The month is
     * zero-based, as Date.getMonth returns it.
     */
    private int birthYear, birthMonth, birthDay, originalBirthYear;
    /**
     * Read once in onCreate. When true, every other row moves down by one through
     * getNicknameOffset.
     */
    private boolean nicknameEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_basicinfo_edit_activity);
        listView = (ListView) findViewById(R.id.lv_profile_basic);
        cancelView = findViewById(R.id.rl_title_cancel);
        saveView = findViewById(R.id.rl_title_save);

        // When this flag is false there is no nickname row, and the nickname is neither saved nor
        // compared in hasChanges.
        nicknameEditable = com.tormerio.commons.config.HSConfig.getBoolean(false,
                new String[]{"InstaMeOwnPortraitNickName", "isOpen"});
        // get info
        gender = originalGender = profile.getGender();
        birthDate = originalBirthDate = profile.getBirthDate();

        if(nicknameEditable) {
            nickname = originalNickname = profile.getNickname();
            // limit: 30 characters
            if (nickname.length() > 30) {
                // A 40-character nickname is cut to its first 30. It then differs from
                // originalNickname, so hasChanges reports a change even when nothing was edited.
                nickname = nickname.substring(0, 30);
            }
        }


        String cityName = profile.getCity();
        ProfileTypes.LocationSource locationSource = profile.getLocationSource();

        com.tormerio.commons.utils.HSLog.d(locationSource + " " + cityName);
        // A city is shown only when the device supplied the location.
        if (locationSource == ProfileTypes.LocationSource.DEVICE) {
            city = cityName;
        }

        // Row count: with an editable nickname and a city this gives 1 + 3 = 4 rows (nickname,
        // gender, birth date, city); with neither it gives 2 rows (gender, birth date).
        if (!TextUtils.isEmpty(city)) {
            addInfoItems(getNicknameOffset() + 3);
        } else {
            addInfoItems(getNicknameOffset() + 2);
        }
        // The picker starts at the stored birth date, or at today's server time when none is
        // stored.
        Date startDate = (originalBirthDate != null ? originalBirthDate
                : new Date(com.tormerio.platform.time.server.ServerClock.getInstance().currentTimeMillis()));
        // Date.getYear counts from 1900 and getMonth from 0: 14 March 1995 gives 95 + 1900 = 1995
        // and month 2.
        birthYear = (startDate.getYear() + 1900);
        // Used for birthdateDif; that event is logged only when a birth date was stored, so this
        // is then the stored year.
        originalBirthYear = birthYear;
        birthMonth = startDate.getMonth();
        birthDay = startDate.getDate();

        infoAdapter = new InfoAdapter(this, infoItems);
        listView.setAdapter(infoAdapter);
        listView.setOnItemClickListener(new ItemClickListener());

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no edits the screen closes at once; otherwise the discard dialog runs
                // finish only if the user confirms.
                if (!hasChanges()) {
                    finish();
                } else {
                    DiscardChangesDialog.show(BasicInfoEditActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname is written only when editable. The Profile_NickName_Change event is
                // logged only the first time, because the preference flag stays true once
                // committed.
                if(nicknameEditable) {
                    profile.setNickname(nickname);
                    if (!IMApplication.getPreferences().getBoolean("Profile_NickName_Change", false)) {
                        Analytics.logEvent("Profile_NickName_Change");
                        IMApplication.getPreferences().edit().putBoolean("Profile_NickName_Change", true).commit();
                    }
                }
                profile.setGender(gender);
                profile.setBirthDate(birthDate);
                // Cancelling is disabled. The dialog is dismissed here only when the upload
                // reports errors; on success the activity finishes instead.
                final LoadingDialog progressDialog = new LoadingDialog(BasicInfoEditActivity.this, R.layout.transparent_progress);
                progressDialog.setCancelMode(LoadingDialog.CancelMode.DISABLED);
                getDialogHost().show(progressDialog);
                profile.upload(new ProfileUploader.Callback() {
                    @Override
                    public void onFinished(List<String> retValList,
                                  Map<String, ProfileSync.ErrorCode> errorCodes) {
                        // Any error keeps the screen open with the edits in place, so Save can be
                        // pressed again.
                        if (!errorCodes.isEmpty()) {
                            progressDialog.dismiss();
                        }
                        else {
                            // A birth date set for the first time logs its year.
                            if(originalBirthDate == null && birthDate != null) {
                                Map<String, String> map = new HashMap<>();
                                map.put("birthdate", String.valueOf(birthYear));
                                Analytics.logEvent("ProfileInfo_Birthdate_isAvailable", map);
                            }
                            // birthdateDif is the difference in years: going from 1990 to 1993
                            // logs "3", and a change of only the day or month logs "0".
                            if(originalBirthDate != null && birthDate != null && !originalBirthDate.equals(birthDate)) {
                                Map<String, String> map = new HashMap<>();
                                map.put("birthdateDif", String.valueOf(birthYear-originalBirthYear));
                                Analytics.logEvent("ProfileInfo_Birthdate_Changed", map);
                            }
                            // Gender going from unspecified to specified logs "m" or "f".
                            if(originalGender == ProfileTypes.Gender.NO_VALUE && gender != ProfileTypes.Gender.NO_VALUE){
                                Map<String, String> map = new HashMap<>();
                                map.put("gender", gender == ProfileTypes.Gender.MALE ? "m" : (gender == ProfileTypes.Gender.FEMALE ? "f" : ""));
                                Analytics.logEvent("ProfileInfo_Gender_isAvailable", map);
                            }
                            // A switch between two specified genders logs the new one; clearing
                            // the gender back to NO_VALUE logs neither event.
                            if(originalGender != ProfileTypes.Gender.NO_VALUE && gender != ProfileTypes.Gender.NO_VALUE && originalGender != gender) {
                                Map<String, String> map = new HashMap<>();
                                map.put("gender", gender == ProfileTypes.Gender.MALE?"m":(gender == ProfileTypes.Gender.FEMALE?"f":""));
                                Analytics.logEvent("ProfileInfo_Gender_Changed", map);
                            }
                            finish();
                        }
                    }
                });
            }

        });

        //edit gender/birthdate from gender/birthday layout
        if (getIntent().getExtras() != null){
            // An extra of "gndr_v" or "brth_v" opens the gender or birthday editor at once, as if
            // that row had been clicked; the offset keeps the position right when the nickname row
            // exists.
            String edit = getIntent().getExtras().getString(
                    "INTENT_KEY_INFOTYPE");
            if (edit != null) {
                if (edit.equals("gndr_v")) {
                    handleItemClick(getNicknameOffset()+0);
                }
                if (edit.equals("brth_v")) {
                    handleItemClick(getNicknameOffset()+1);
                }
            }
        }
    }

    /**
     * Maps a row position to an editor. Position 0 means the nickname only when it is editable;
     * gender and birth date follow at getNicknameOffset. The city row has no branch, so clicking
     * it does nothing.
     */
    private void handleItemClick(int position) {
        if(position == 0 && nicknameEditable) {
            Bundle bundle = new Bundle();
            bundle.putString("content", nickname);
            launchActivityForResult(NicknameActivity.class, bundle);
            // The observer removes itself on the first result it receives, so each click handles
            // one result. The data list holds the result code at index 1 and the result Intent at
            // index 2.
            IMApplication.notificationCenter.addObserver(this, "IM_ACTIVITY_RESULT", new Observer() {
                @SuppressWarnings("unchecked")
                @Override
                public void update(Observable observable, Object data) {
                    IMApplication.notificationCenter.removeObserver(BasicInfoEditActivity.this,
                            "IM_ACTIVITY_RESULT");
                    // Any result other than RESULT_OK leaves the nickname unchanged;
                    // NicknameActivity returns the new name under "content".
                    if ((Integer) ((ArrayList<Object>) data).get(1) == Activity.RESULT_OK) {
                        Intent intent = (Intent) ((ArrayList<Object>) data).get(2);
                        Bundle bundle = intent.getExtras();
                        nickname = bundle.getString("content");
                        infoAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else if (position == getNicknameOffset()+0) {// Edit gender
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String notSpecified = getResources().getString(R.string.profile_data_not_specified);
            String male = getResources().getString(R.string.profile_data_male);
            String female = getResources().getString(R.string.profile_data_female);

            String[] items = { notSpecified, male, female};
            builder.setTitle(R.string.profile_data_gender_title).setItems(items,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 of the items array is "not specified" and index 1 is male;
                            // any other index is treated as female.
                            if (which == 0) {
                                gender = ProfileTypes.Gender.NO_VALUE;
                            } else if (which == 1) {
                                gender = ProfileTypes.Gender.MALE;
                            } else {
                                gender = ProfileTypes.Gender.FEMALE;
                            }
                            infoAdapter.notifyDataSetChanged();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Analytics.logEvent("ProfileInfo_Gender_EditButton_Clicked", new HashMap<String, String>());
        } else if (position == getNicknameOffset()+1){// Edit birthday
            (new BirthDatePicker(this)).show(birthYear, birthMonth, birthDay,
                    new BirthDatePicker.Listener() {

                        @Override
                        public void onDateSet(int year, int month, int date) {
                            birthYear = year;
                            birthMonth = month;
                            birthDay = date;
                            // Month + 1 turns the zero-based month back into a calendar month:
                            // year 1990, month 0, day 5 gives "1-5-1990", which parses to 5
                            // January 1990. If parsing throws, birthDate keeps its old value while
                            // the picker fields already hold the new one.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
                            try {
                                birthDate = dateFormat.parse((birthMonth + 1) + "-"
                                        + birthDay + "-" + birthYear);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            infoAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onCleared() {
                            // Only birthDate is cleared; the picker fields keep the last pick, so
                            // the picker opens there next time.
                            birthDate = null;
                            infoAdapter.notifyDataSetChanged();
                        }
                    });
            Analytics.logEvent("ProfileInfo_Birthdate_EditButton_Clicked", new HashMap<String, String>());
        }

    }


    /**
     * Appends rows numbered 0 to infoNum - 1; the row count is fixed when onCreate calls this
     * once.
     */
    private void addInfoItems(int infoNum) {
        for (int i = 0; i < infoNum; i++) {
            ContentValues map = new ContentValues();
            map.put("number", i);
            infoItems.add(map);
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onBackPressed() {
        // Ignores a quick second press, so the back action cannot run twice.
        if (com.eltevia.common.utils.ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (!hasChanges()) {
            super.onBackPressed();
        } else {
            DiscardChangesDialog.show(this, new Runnable() {
                @Override
                public void run() {
                    // The qualified super is needed because this runs inside the anonymous
                    // Runnable.
                    BasicInfoEditActivity.super.onBackPressed();
                }
            });
        }
    }
    /**
     * Fills each row according to its stored number, checking it against the nickname, gender,
     * birthday and city positions; a recycled row reuses its ViewHolder through the view tag.
     */
    public class InfoAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ContentValues> items;

        public InfoAdapter(Context context, List<ContentValues> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.profile_detail_item, null);
                holder = new ViewHolder();
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_detail_content);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_detail_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The rows are numbered in order, so this equals position.
            int page = items.get(position).getAsInteger("number");
            // When the nickname is not editable the offset is 0 and row 0 falls through to the
            // gender branch below.
            if(page == 0 && nicknameEditable) {
                holder.contentView.setText(nickname);
                holder.titleView.setText(viewGroup.getContext().getString(R.string.profile_data_nickname));
            }

            if (page == getNicknameOffset()+0) {
                if (gender == ProfileTypes.Gender.MALE) {
                    holder.contentView.setText(viewGroup.getContext().getString(R.string.profile_data_male));
                } else if (gender == ProfileTypes.Gender.FEMALE) {
                    holder.contentView.setText(viewGroup.getContext().getString(R.string.profile_data_female));
                } else {
                    holder.contentView.setText(viewGroup.getContext().getString(R.string.profile_data_not_specified));
                }
                holder.titleView.setText(viewGroup.getContext().getString(R.string.profile_data_gender));
            }
            if (page == getNicknameOffset()+1) {
                if (birthDate != null) {
                    // Uses the same MM-dd-yyyy pattern that the birthday picker's result is parsed
                    // with.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
                    holder.contentView.setText(dateFormat.format(birthDate));
                } else {
                    holder.contentView.setText(viewGroup.getContext().getString(R.string.profile_data_not_specified));
                }
                holder.titleView.setText(viewGroup.getContext().getString(R.string.profile_data_birthday));
            }
            if (page == getNicknameOffset()+2) {
                if (!TextUtils.isEmpty(city)) {
                    holder.contentView.setText(city);
                } else {
                    holder.contentView.setText(viewGroup.getContext().getString(R.string.profile_data_not_specified));
                }
                holder.titleView.setText(viewGroup.getContext().getString(R.string.profile_data_city));
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView contentView;
            private TextView titleView;
        }
    }

    /**
     * Equality that handles nulls: two nulls count as equal, and one null against a value does
     * not.
     */
    boolean isEqual(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        } else if (o1 == null || o2 == null) {
            return false;
        }

        return o1.equals(o2);
    }

    /**
     * The nickname counts only when editable. Dates are compared with Date.equals, and gender is
     * compared by identity since it is an enum.
     */
    private boolean hasChanges() {
        return (nicknameEditable && !isEqual(originalNickname, nickname)) ||
                !isEqual(originalBirthDate, birthDate) ||
                originalGender != gender;
    }

    /**
     * Sends list clicks to handleItemClick, the same entry point that the intent extras use in
     * onCreate.
     */
    private final class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            handleItemClick(position);
        }
    }

    /**
     * Returns 1 when the nickname row sits at the top, which moves the gender, birthday and city
     * rows down by one.
     */
    private int getNicknameOffset() {
        return nicknameEditable ? 1 : 0;
    }
}
