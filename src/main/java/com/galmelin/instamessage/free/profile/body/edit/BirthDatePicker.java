/*
 * Opens the platform's date dialog at a given date and passes the outcome to a Listener. A picked
 * date goes to onDateSet, and the added neutral button goes to onCleared. Backing out of the
 * dialog calls neither, so the caller's date stays as it was.
 */
package com.galmelin.instamessage.free.profile.body.edit;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.galmelin.instamessage.free.R;

/** Picks a birth date (the month counted from 0), or clears it. */
public class BirthDatePicker {
    public interface Listener {
        void onDateSet(int year, int month, int date);

        void onCleared();
    }

    private final Context context;

    public BirthDatePicker(Context context) {
        this.context = context;
    }

    /**
     * The month goes into and comes out of the dialog unchanged, so a caller must pass 0 for
     * January and will get 0 back for it.
     */
    public void show(int year, int month, int date, final Listener listener) {
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int pickedDate) {
                listener.onDateSet(pickedYear, pickedMonth, pickedDate);
            }
        }, year, month, date);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.profile_birthdate_clear),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCleared();
                    }
                });
        dialog.show();
    }
}
