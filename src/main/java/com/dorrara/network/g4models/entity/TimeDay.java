/*
 * An 8-byte packed date-time. Its field order is fixed by the StructField order numbers, and the
 * Calendar constructor converts Java's conventions to this layout. The formatting getters zero-pad
 * month and day for sortable text keys.
 */
package com.dorrara.network.g4models.entity;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

import struct.StructClass;
import struct.StructField;

/**
 * Packs to 8 bytes: a 2-byte year, then month, day, week day (0 = Sunday), hour, minute and second
 * at one byte each.
 */
@StructClass
public class TimeDay implements Serializable {
    /**
     * The order values set the packing sequence. Changing them changes the byte layout the camera
     * expects.
     */
    @StructField(order = 0)
    public short year;
    @StructField(order = 1)
    public byte month;
    @StructField(order = 2)
    public byte day;
    @StructField(order = 3)
    public byte wday;
    @StructField(order = 4)
    public byte hour;
    @StructField(order = 5)
    public byte minute;
    @StructField(order = 6)
    public byte second;

    public TimeDay() {
    }

    public TimeDay(short year, byte month, byte day, byte wday, byte hour, byte minute, byte second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.wday = wday;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public TimeDay(Calendar c) {
        // Calendar.MONTH is zero-based, so 1 is added. DAY_OF_WEEK starts at 1 for Sunday, so 1 is
        // subtracted. For example, Sunday 5 April 2020 gives month 4, day 5 and wday 0.
        this((short) c.get(Calendar.YEAR), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) (c.get(Calendar.DAY_OF_WEEK) - 1), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND));
    }

    public short getYear() {
        return year;
    }

    /**
     * Two digits, e.g. "04", so that "year-month-day" keys sort in date order.
     */
    public String getStringMonth() {
        // Locale.US keeps ASCII digits. For example, month 4 becomes "04".
        return String.format(Locale.US, "%02d", month);
    }

    public String getStringDay() {
        // For example, day 5 becomes "05".
        return String.format(Locale.US, "%02d", day);
    }
}
