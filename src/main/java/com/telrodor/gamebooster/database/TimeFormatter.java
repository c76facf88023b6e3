/*
 * Formats a millisecond duration as text using localized format strings for milliseconds, seconds,
 * minutes, hours and days. The strings are loaded from the app context at construction.
 * formatMillis and formatDuration both end in formatWithMultiplier, and the value and chosen
 * format are kept in instance fields. The format passed in caps the largest unit, and each unit
 * threshold is scaled by multiplier.
 */
package com.telrodor.gamebooster.database;

import android.content.Context;

import com.telrodor.gamebooster.GUI.TelrodorApp;
import com.telrodor.gamebooster.R;

import java.math.BigDecimal;

/**
 * Converts an input in milliseconds to the largest unit the requested format allows.
 */
public class TimeFormatter {
    Context context = null;
    String rawFormat = "";
    String secondsFormat = "";
    String minutesFormat = "";
    String hoursFormat = "";
    String daysFormat = "";
    private long value = 0L;
    private String currentFormat = "";
    private String formatted = "";
    private String requestedFormat = "";
    private int millisPerSecond = 1000;
    private int secondsPerMinute = 60;
    private int minutesPerHour = 60;
    private int hoursPerDay = 24;
    /**
     * Scales every unit threshold: with 2, 1500 ms stays in milliseconds, since only values above
     * 2000 move up to seconds.
     */
    private int multiplier = 1;

    public TimeFormatter() {
        this.loadStrings();
    }

    public TimeFormatter(int multiplier) {
        this.loadStrings();
        this.multiplier = multiplier;
    }

    /**
     * If the app context is null, every format keeps its initial value.
     */
    public void loadStrings() {
        this.context = TelrodorApp.getContext();
        if(this.context != null) {
            this.rawFormat = this.context.getResources().getString(R.string.format_milliseconds);
            this.secondsFormat = this.context.getResources().getString(R.string.format_seconds);
            this.minutesFormat = this.context.getResources().getString(R.string.format_minutes);
            this.hoursFormat = this.context.getResources().getString(R.string.format_hours);
            this.daysFormat = this.context.getResources().getString(R.string.format_days);
            this.currentFormat = this.minutesFormat;
            this.requestedFormat = this.daysFormat;
        }

    }

    /**
     * Uses the format from the latest formatting call. It starts as the days format after
     * loadStrings, so a formatDuration call with another format changes later results here.
     */
    public String formatMillis(float val) {
        return this.formatDuration((long)val, this.requestedFormat);
    }

    public String formatDuration(long val, String format) {
        return this.formatWithMultiplier(val, format, this.multiplier);
    }

    // Steps up through larger units as long as the value exceeds the unit limit and the requested format allows it
    private String formatWithMultiplier(long val, String format, int multiplier) {
        this.value = val;
        this.requestedFormat = format;
        this.currentFormat = format;
        // Division truncates, so 90000 ms becomes 90 s and then 1 minute. With the days format and
        // multiplier 1, 7200000 ms gives 7200 s, 120 min and 2 h; 2 is not above 24, so the hours
        // format prints 2.
        if(this.value > this.millisPerSecond * multiplier) {
            this.value /= this.millisPerSecond;
            if(this.value > this.secondsPerMinute * multiplier && (this.currentFormat.equals(this.minutesFormat) || this.currentFormat.equals(this.hoursFormat) || this.currentFormat.equals(this.daysFormat))) {
                this.value /= this.secondsPerMinute;
                if(this.value > this.minutesPerHour * multiplier && (this.currentFormat.equals(this.hoursFormat) || this.currentFormat.equals(this.daysFormat))) {
                    this.value /= this.minutesPerHour;
                    // Only on this path is the days format kept, since currentFormat still equals
                    // the requested days format.
                    if(this.value > this.hoursPerDay * multiplier && this.currentFormat.equals(this.daysFormat)) {
                        this.value /= this.hoursPerDay;
                    } else {
                        this.currentFormat = this.hoursFormat;
                    }
                } else {
                    this.currentFormat = this.minutesFormat;
                }
            } else {
                this.currentFormat = this.secondsFormat;
            }
        } else {
            this.currentFormat = this.rawFormat;
        }

        if(this.value > 0L) {
            this.value = this.roundTo(this.value, 0);
        }

        // Each format string receives the number as a string argument.
        this.formatted = String.format(this.currentFormat, Long.toString(this.value));
        return this.formatted;
    }

    private long roundTo(long val, int decimalPlaces) {
        BigDecimal bigDecimal = new BigDecimal(Long.toString(val));
        bigDecimal = bigDecimal.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.longValue();
    }
}
