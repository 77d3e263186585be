/*
 * Builds a date dialog from three NumberPicker wheels, for year, month and day, with a cancel and
 * a confirm button. The Builder collects the listener, the preselected positions and the upper
 * date bound, and create() passes them to the constructor. The constructor sets the wheel ranges
 * and values, then calls applyLimits. Every later change of year or month calls applyLimits again,
 * so the month and day wheels never offer a date past the bound or a day the month lacks. Both
 * buttons dismiss the dialog first and then tell the listener.
 */
package com.jalbenia.yixian.wisdomtravel.weight.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.jalbenia.yixian.wisdomtravel.R;

import java.util.Calendar;

/**
 * Year, month and day wheels from 1900-01-01 up to the maximum date (today unless set). The
 * selection setters take 0-based positions: value - 1. The answer is {year, month, day} with
 * month and day counted from 1.
 */
public class DatePickerDialog extends Dialog {
    private static final int MIN_YEAR = 1900;

    public interface OnDateSelectedListener {
        void onDateSelected(int[] dates);

        void onCancel();
    }

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final int maxYear;
    private final int maxMonth;
    private final int maxDay;

    private DatePickerDialog(Context context, final Builder builder) {
        super(context, R.style.dialog_base);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        maxYear = builder.maxYear;
        maxMonth = builder.maxMonth;
        maxDay = builder.maxDay;
        year = new NumberPicker(context);
        month = new NumberPicker(context);
        day = new NumberPicker(context);
        // Only the year and month wheels get this listener; a change of day never narrows another
        // wheel.
        NumberPicker.OnValueChangeListener limits = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                applyLimits();
            }
        };
        year.setOnValueChangedListener(limits);
        month.setOnValueChangedListener(limits);
        year.setMinValue(MIN_YEAR);
        year.setMaxValue(maxYear);
        month.setMinValue(1);
        day.setMinValue(1);
        // Each wheel gets its minimum before its value. The month and day maxima are first set to
        // 12 and 31, so the preselected position is stored against the full range; applyLimits
        // narrows the ranges afterwards.
        year.setValue(builder.selectYear + 1);
        month.setMaxValue(12);
        month.setValue(builder.selectMonth + 1);
        day.setMaxValue(31);
        // Position 30 gives day 31. In a 30-day month, applyLimits then lowers the day maximum to
        // 30.
        day.setValue(builder.selectDay + 1);
        applyLimits();

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(year);
        wheels.addView(month);
        wheels.addView(day);
        Button cancel = new Button(context);
        cancel.setText(R.string.app_cancel);
        Button sure = new Button(context);
        sure.setText(R.string.app_sure);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(cancel);
        buttons.addView(sure);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.color.white);
        root.addView(wheels);
        root.addView(buttons);
        setContentView(root);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (builder.listener != null) {
                    builder.listener.onCancel();
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (builder.listener != null) {
                    builder.listener.onDateSelected(new int[]{year.getValue(), month.getValue(), day.getValue()});
                }
            }
        });
    }

    /** Keeps the month and day within the chosen month and before the maximum date. */
    private void applyLimits() {
        month.setMaxValue(year.getValue() == maxYear ? maxMonth : 12);
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, hence the -1. Day 1 is used because it is valid in every
        // month, so a lenient Calendar cannot roll a 31st into the next month before the length is
        // read.
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean lastMonth = year.getValue() == maxYear && month.getValue() == maxMonth;
        // With maximum date year Y, month 5, day 10: in year Y the month wheel stops at 5, and in
        // May the day wheel stops at min(31, 10) = 10. In year Y-1, February, the day wheel stops
        // at 28 or 29.
        day.setMaxValue(lastMonth ? Math.min(days, maxDay) : days);
    }

    public static class Builder {
        private final Context context;
        private OnDateSelectedListener listener;
        private int selectYear;
        private int selectMonth;
        private int selectDay;
        private int maxYear;
        private int maxMonth;
        private int maxDay;

        /**
         * Defaults: the upper bound is today, and the selection is today given as positions. For
         * example, the 10th day of month 5 gives maxMonth 5 and maxDay 10, with selectMonth 4 and
         * selectDay 9.
         */
        public Builder(Context context) {
            this.context = context;
            Calendar today = Calendar.getInstance();
            maxYear = today.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so +1 makes month 5 mean May, as the wheels show it.
            maxMonth = today.get(Calendar.MONTH) + 1;
            maxDay = today.get(Calendar.DAY_OF_MONTH);
            selectYear = maxYear - 1;
            selectMonth = maxMonth - 1;
            selectDay = maxDay - 1;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSelectYear(int position) {
            selectYear = position;
            return this;
        }

        public Builder setSelectMonth(int position) {
            selectMonth = position;
            return this;
        }

        public Builder setSelectDay(int position) {
            selectDay = position;
            return this;
        }

        /**
         * The maximum setters take real values counted from 1, unlike the selection setters, which
         * take positions.
         */
        public Builder setMaxYear(int year) {
            maxYear = year;
            return this;
        }

        public Builder setMaxMonth(int month) {
            maxMonth = month;
            return this;
        }

        public Builder setMaxDay(int day) {
            maxDay = day;
            return this;
        }

        public DatePickerDialog create() {
            return new DatePickerDialog(context, this);
        }
    }
}
