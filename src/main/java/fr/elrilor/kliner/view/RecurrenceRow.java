/*
 * Row view for one weekday of a recurring schedule, holding a Recurrence with that day and an
 * optional start time. The day comes from the XML day attribute and is matched against localized
 * weekday strings, so that a lowercase English day name is stored. Tapping the row opens a 24-hour
 * time picker dialog that is built once and reused. Its set and clear buttons update the
 * Recurrence, the time text and the icons, and then tell the RecurrenceCallback. When selection is
 * disabled, a tap only shows a snackbar.
 */
package fr.elrilor.kliner.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import fr.elrilor.kliner.R;
import fr.elrilor.kliner.model.Recurrence;
import fr.elrilor.kliner.util.UiHelper;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class RecurrenceRow extends LinearLayout {

    /**
     * Starts as an empty Recurrence; setRecurrence swaps in another object, and setTime or
     * clearRecurrence then change that one.
     */
    public Recurrence recurrence = new Recurrence();
    Context context;
    ImageView checkDateIcon;
    ImageView rightIcon;
    AlertDialog timeDialog;
    TextView titleView;
    TextView hoursView;
    View lineView;
    RecurrenceCallback callback;
    /**
     * When false, a tap shows a message instead of the time dialog; the owner switches it with
     * setCanSelect.
     */
    boolean canSelect = true;

    public RecurrenceRow(Context context) {
        super(context);
        init(context, null);
    }

    public RecurrenceRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RecurrenceRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RecurrenceRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so the child lookups below must come after it.
        inflater.inflate(R.layout.recurrence_row, this);
        checkDateIcon = (ImageView) findViewById(R.id.ivCheckDate);
        rightIcon = (ImageView) findViewById(R.id.rightImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        hoursView = (TextView) findViewById(R.id.tvHours);
        lineView = findViewById(R.id.line);
        // The day attribute must be present when inflating from XML, since setRecurrenceDay calls
        // equalsIgnoreCase on it. A row built in code gets no day.
        if (attrs != null) {
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RecurrenceRow, 0, 0);
            try {
                //fetch from tag
                setRecurrenceDay(styledAttributes.getString(R.styleable.RecurrenceRow_day));
            } finally {
                styledAttributes.recycle();
            }
        }
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });
    }

    final void showTimeDialog() {
        if (canSelect) {
            // The dialog and its listeners are built on the first tap only. Later taps show the
            // same dialog, so the picker keeps the last chosen time.
            if (timeDialog == null) {
                View layout = inflate(context, R.layout.time_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                timeDialog = builder.create();
                final TimePicker picker = (TimePicker) layout.findViewById(R.id.time_picker);
                picker.setIs24HourView(true);
                layout.findViewById(R.id.time_set).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int hour, min;
                        // getHour and getMinute exist from API 23, and older devices use the
                        // deprecated getters for the same values.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour = picker.getHour();
                            min = picker.getMinute();
                        } else {
                            hour = picker.getCurrentHour();
                            min = picker.getCurrentMinute();
                        }
                        // The row updates before the callback runs, so the callback sees the new
                        // time.
                        setTime(hour, min);
                        if (callback != null) {
                            callback.onRecurrenceChanged();
                        }
                        timeDialog.dismiss();
                    }
                });
                layout.findViewById(R.id.time_clear).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearRecurrence();
                        if (callback != null) {
                            callback.onRecurrenceCleared();
                        }
                        timeDialog.dismiss();
                    }
                });
                timeDialog.setView(layout);
            }
            timeDialog.show();
        } else {
            // Shown instead of the dialog when canSelect is false.
            UiHelper.showViewSnackbar(this, context.getString(R.string.cant_select_more_than_5));
        }
    }

    private void setRecurrenceDay(String day) {
        new DateFormatSymbols(Locale.getDefault()).getWeekdays();
        titleView.setText(day);
        // Compares the displayed text, ignoring case, with the localized weekday strings and
        // stores a fixed English name, so the stored day does not follow the device language. Text
        // that matches none of them leaves the Recurrence day unchanged.
        if (day.equalsIgnoreCase(context.getString(R.string.monday))) {
            recurrence.setDay("monday");
        } else if (day.equalsIgnoreCase(context.getString(R.string.tuesday))) {
            recurrence.setDay("tuesday");
        } else if (day.equalsIgnoreCase(context.getString(R.string.wednesday))) {
            recurrence.setDay("wednesday");
        } else if (day.equalsIgnoreCase(context.getString(R.string.thursday))) {
            recurrence.setDay("thursday");
        } else if (day.equalsIgnoreCase(context.getString(R.string.friday))) {
            recurrence.setDay("friday");
        } else if (day.equalsIgnoreCase(context.getString(R.string.saturday))) {
            recurrence.setDay("saturday");
        } else if (day.equalsIgnoreCase(context.getString(R.string.sunday))) {
            recurrence.setDay("sunday");
        }
    }

    public void clearRecurrence() {
        // Empties the time text and start time and hides the line and check icon, while the day
        // stays set.
        recurrence.time = "";
        recurrence.setStartAt(null);
        hoursView.setText(recurrence.time);
        lineView.setVisibility(GONE);
        checkDateIcon.setVisibility(GONE);
    }

    public void setTime(int hour, int minutes) {
        // The display form drops zero minutes and pads single-digit ones: (14, 0) gives "14h", (9,
        // 5) gives "9h05" and (14, 30) gives "14h30".
        if (minutes == 0)
            recurrence.time = hour + "h";
        else {
            if (minutes < 10)
                recurrence.time = hour + "h0" + minutes;
            else
                recurrence.time = hour + "h" + minutes;
        }
        // The stored start always has two minute digits, but hours are not padded: (9, 5) gives
        // "9:05" and (14, 0) gives "14:00".
        if (minutes < 10 && minutes >= 0) {
            recurrence.setStartAt(hour + ":0" + minutes);
        } else {
            recurrence.setStartAt(hour + ":" + minutes);
        }
        hoursView.setText(recurrence.time);
        lineView.setVisibility(VISIBLE);
        checkDateIcon.setVisibility(VISIBLE);
    }

    public RecurrenceCallback getCallback() {
        return callback;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setCallback(RecurrenceCallback callback) {
        this.callback = callback;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public void setRecurrence(Recurrence recurrence) {
        // Adopts the given object and shows its time text with the line and check icon. It then
        // reports the change through the callback if one is set.
        this.recurrence = recurrence;
        this.hoursView.setText(recurrence.time);
        this.lineView.setVisibility(VISIBLE);
        this.checkDateIcon.setVisibility(VISIBLE);
        if (callback != null) {
            callback.onRecurrenceChanged();
        }
    }
}
