/*
 * Shows a month-and-year picker and Snackbar messages for an activity. showMonthPicker builds or
 * reuses a DatePickerDialog, writes the chosen date into a TextView as "MM/yyyy", and hides the
 * keyboard when the dialog closes. It also hides the day field, so only month and year are picked.
 */
package fr.elrilor.kliner.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import fr.elrilor.kliner.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UiHelper {


    public static void showMonthPicker(final Activity activity,
                                       final TextView tv, DatePickerDialog dialog, int month, int year) {

        final Calendar today = Calendar.getInstance();
        // A year of 0 keeps today's date. Otherwise the picker starts on day 1 of the given month,
        // counted from 0 as Calendar expects.
        if (year != 0) today.set(year,month, 1);
        // The dialog parameter is a local copy, so a dialog created here is not handed back to the
        // caller; passing null builds a new one on every call.
        if (dialog == null) {

            final SimpleDateFormat monthYear = new SimpleDateFormat("MM/yyyy",
                    Locale.US);

            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.set(year, monthOfYear, dayOfMonth);
                    tv.setText(monthYear.format(selectedDate.getTime()));
                }
            };
            // From Lollipop on, the dialog uses the app's style_date_picker_dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog = new DatePickerDialog(
                        activity,
                        R.style.style_date_picker_dialog,
                        listener, today.get(Calendar.YEAR),
                        today.get(Calendar.MONTH),
                        today.get(Calendar.DAY_OF_MONTH));
            } else
                dialog = new DatePickerDialog(
                        activity,
                        listener, today.get(Calendar.YEAR),
                        today.get(Calendar.MONTH),
                        today.get(Calendar.DAY_OF_MONTH));

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    ViewHelper.hideKeyboard(activity, tv);
                }
            });

        } else {
            // A reused dialog only has its calendar view moved to the start date; it keeps the
            // listener it was built with.
            dialog.getDatePicker().getCalendarView()
                    .setDate(today.getTimeInMillis());
        }
        dialog.show();
        // Looks up the platform's "day" view id by name and hides that view after show.
        int resId = Resources.getSystem().getIdentifier("day", "id", "android");

        dialog.getDatePicker().findViewById(resId).setVisibility(View.GONE);
    }

    public static void showSnackbar(Activity activity, String message)
    {
        // Anchors the message to the activity's content root, so no particular view is needed.
        Snackbar.make(
                activity.findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_LONG)
                .show();
    }

    public static void showNoNetworkSnackbar(View view)
    {
        Snackbar.make(
                view,
                R.string.msg_no_network,
                Snackbar.LENGTH_LONG)
                .show();
    }

    public static void showViewSnackbar(View view, String message)
    {
        Snackbar.make(
                view,
                message,
                Snackbar.LENGTH_LONG)
                .show();
    }

}
