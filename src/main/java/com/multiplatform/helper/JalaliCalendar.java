/*
 * A java.util.Calendar subclass that keeps YEAR, MONTH and DATE in the Jalali calendar while the
 * epoch millis stay the usual instant. Conversion goes through the static gregorianToJalali and
 * jalaliToGregorian day-count routines, which work on mutable JalaliDate holders with 0-based
 * months and 1-based days. computeTime turns the Jalali fields into millis through a
 * GregorianCalendar in the stored zone. computeFields does the reverse and derives the week and
 * day fields with Saturday as first day of week. set, add and roll are overridden to respect
 * Jalali month lengths, doing day and week arithmetic on the Gregorian equivalent and converting
 * back.
 */
package com.multiplatform.helper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class JalaliCalendar extends Calendar {
    /**
     * Gregorian month lengths by 0-based month, with February as 28; both converters add the leap
     * day separately.
     */
    public static int[] gregorianMonthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Jalali month lengths by 0-based month; the last month is 29 here, and callers raise it to 30
     * when isJalaliLeapYear holds.
     */
    public static int[] jalaliMonthDays = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};
    /**
     * Scratch calendar rebuilt by set and by the second computeTime branch for each use.
     */
    private GregorianCalendar gregorianCalendar;
    /**
     * The zone given to the constructor, used by computeTime and computeFields of this instance.
     */
    private TimeZone defaultTimeZone = TimeZone.getDefault();

    /**
     * Chooses the computeTime branch: false fills unset time fields from the current instant, true
     * takes offsets from defaultTimeZone instead.
     */
    private static boolean useGregorianTime = false;

    /**
     * Per-field lower bounds indexed by field number, ERA (0) through DST_OFFSET (16); getMinimum
     * and getGreatestMinimum both read it.
     */
    static final int[] minimums = { 0, 1, 0, 1, 0, 1, 1, JalaliCalendar.SATURDAY, 1, 0, 0, 0, 0, 0, 0, -46800000, 0 };

    /**
     * Per-field least maximums, same indexing as minimums.
     */
    static final int[] leastMaximums = {1, 292269054, 11, 52, 4, 28, 365, JalaliCalendar.FRIDAY, 4, 1, 11, 23, 59, 59, 999, 50400000, 1200000};

    /**
     * Per-field greatest maximums, same indexing as minimums.
     */
    static final int maximums[] = {1, 292278994, 11, 53, 6, 31, 366, JalaliCalendar.FRIDAY, 6, 1, 11, 23, 59, 59, 999, 50400000, 7200000};

    public JalaliCalendar() {
        this(TimeZone.getDefault(), Locale.getDefault());
    }

    /**
     * Reads today's Gregorian date in the given zone and converts it to Jalali for YEAR, MONTH and
     * DATE. complete() then computes the millis and derived fields so the instance is usable at
     * once.
     */
    public JalaliCalendar(TimeZone zone, Locale locale) {
        super(zone, locale);
        defaultTimeZone = zone;
        Calendar gc = Calendar.getInstance(zone, locale);
        JalaliCalendar.JalaliDate jDate = gregorianToJalali(new JalaliCalendar.JalaliDate(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DATE)));
        set(jDate.getYear(), jDate.getMonth(), jDate.getDay());
        complete();
    }

    /**
     * Reads the holder as a Gregorian date (callers pass a jalaliToGregorian result) and returns
     * Calendar.SUNDAY (1) through SATURDAY (7).
     */
    public static int getWeekDay(JalaliDate date) {
        return new GregorianCalendar(date.getYear(), date.getMonth(), date.getDay()).get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Counts days since 1 January 1600 and re-splits that count into 33-year Jalali cycles. It
     * overwrites the argument's year and day, so callers pass a fresh holder. Example: 20 March
     * 2000 as (2000, 2, 20) gives (1379, 0, 1).
     */
    public static JalaliDate gregorianToJalali(JalaliDate date) {
        // Months outside -11..11 throw IllegalArgumentException before the argument is changed.
        if (date.getMonth() > 11 || date.getMonth() < -11) {
            throw new IllegalArgumentException();
        }
        // Rebasing the year on 1600 and the day on 0 makes every count below zero-based.
        date.setYear(date.getYear() - 1600);
        date.setDay(date.getDay() - 1);

        // Days before 1 January: 365 a year plus leap days from the 4/100/400 rules, so year
        // offset 400 (2000) gives 146097.
        int gDayNo = 365 * date.getYear() + (int) Math.floor((date.getYear() + 3) / 4) - (int) Math.floor((date.getYear() + 99) / 100) + (int) Math.floor((date.getYear() + 399) / 400);

        for (int i = 0; i < date.getMonth(); ++i) {
            gDayNo += gregorianMonthDays[i];
        }

        // Since 1600 is divisible by 400, the offset year follows the same leap rule as the real
        // year; the extra day counts only from March on.
        if (date.getMonth() > 1 && ((date.getYear() % 4 == 0 && date.getYear() % 100 != 0) || (date.getYear() % 400 == 0))) {
            ++gDayNo;
        }

        gDayNo += date.getDay();

        // Shifts the count so that 0 falls on the first day of Jalali year 979, the base used
        // below.
        int jDayNo = gDayNo - 79;

        // 12053 days make a 33-year Jalali cycle
        int jNp = (int) Math.floor(jDayNo / 12053);
        // Example: 146097 days (20 March 2000) leaves 12 cycles and remainder 1461.
        jDayNo = jDayNo % 12053;

        // The code treats each 1461 days inside a cycle as four years; remainder 1461 adds four
        // years to give 1379 with index 0.
        int jy = 979 + 33 * jNp + 4 * (int) Math.floor(jDayNo / 1461);

        jDayNo %= 1461;

        // The block's first year is taken as 366 days and the rest as 365; index 400 adds one year
        // and leaves index 34.
        if (jDayNo >= 366) {
            jy += (int) Math.floor((jDayNo - 1) / 365);
            jDayNo = (jDayNo - 1) % 365;
        }

        int jMonth;
        // Stops at month 11 so any remainder stays in the last month; index 40 gives month 1, day
        // 10.
        for (jMonth = 0; jMonth < 11 && jDayNo >= jalaliMonthDays[jMonth]; ++jMonth) {
            jDayNo -= jalaliMonthDays[jMonth];
        }

        return new JalaliCalendar.JalaliDate(jy, jMonth, jDayNo + 1);
    }

    /**
     * Eight years of every 33 are leap, chosen by remainder; 1379 % 33 is 26, so 1379 is leap,
     * while 1380 (27) is not.
     */
    public static boolean isJalaliLeapYear(int year) {
        return year % 33 == 1 || year % 33 == 5 || year % 33 == 9 || year % 33 == 13 || year % 33 == 17 || year % 33 == 22 || year % 33 == 26 || year % 33 == 30;
    }

    /**
     * Inverse of gregorianToJalali, overwriting the argument's year and day the same way; (1379,
     * 0, 1) gives (2000, 2, 20).
     */
    public static JalaliDate jalaliToGregorian(JalaliDate date) {
        if (date.getMonth() > 11 || date.getMonth() < -11) {
            throw new IllegalArgumentException();
        }
        // Rebasing on 979 and day 0 matches the base used by gregorianToJalali.
        date.setYear(date.getYear() - 979);
        date.setDay(date.getDay() - 1);

        // Days before 1 Farvardin: 365 a year, 8 leap days per full 33-year cycle, plus leap days
        // passed in the current cycle; offset 400 gives 146097.
        int jDayNo = 365 * date.getYear() + (int) (date.getYear() / 33) * 8 + (int) Math.floor((date.getYear() % 33 + 3) / 4);
        for (int i = 0; i < date.getMonth(); ++i) {
            jDayNo += jalaliMonthDays[i];
        }

        // Adding 79 undoes the shift in gregorianToJalali, giving days since 1 January 1600 again;
        // the example becomes 146176.
        jDayNo += date.getDay() + 79;

        // 146097 days make a 400-year Gregorian cycle
        int gy = 1600 + 400 * (int) Math.floor(jDayNo / 146097);
        // For 146176 this leaves year 2000 and day index 79.
        jDayNo = jDayNo % 146097;

        // leap says whether the year found has 29 February; it starts true because a 400-year
        // cycle opens with a leap year such as 2000.
        boolean leap = true;
        // Centuries after the first have 36524 days because their first year, such as 1700, is
        // common. Inside that year leap is cleared. Past it, the ++ puts back a day so the
        // 1461-day steps below line up as if that year had 366.
        if (jDayNo >= 36525) {
            jDayNo--;
            gy += 100 * (int) Math.floor(jDayNo / 36524);
            jDayNo = jDayNo % 36524;

            if (jDayNo >= 365) {
                jDayNo++;
            } else {
                leap = false;
            }
        }

        gy += 4 * (int) Math.floor(jDayNo / 1461);
        jDayNo %= 1461;

        // Past the first 366 days of a four-year block the year is common; index 400 gives one
        // more year and index 34.
        if (jDayNo >= 366) {
            leap = false;

            jDayNo--;
            gy += (int) Math.floor(jDayNo / 365);
            jDayNo = jDayNo % 365;
        }

        int gMonth;

        // February gets 29 days in a leap year; index 79 in 2000 passes 31 and 29 days and ends on
        // March 20.
        for (gMonth = 0; jDayNo >= gregorianMonthDays[gMonth] + (gMonth == 1 ? (leap ? 1 : 0) : 0); gMonth++) {
            jDayNo -= gregorianMonthDays[gMonth] + (gMonth == 1 ? (leap ? 1 : 0) : 0);
        }

        return new JalaliDate(gy, gMonth, jDayNo + 1);
    }


    /**
     * Gives the week number of a 1-based Jalali day of year, with weeks from Saturday to Friday.
     * It shifts the day by how far 1 Farvardin lies from Saturday, then divides by 7.
     */
    public static int computeWeekOfYear(int dayOfYear, int year) {

        int startWeekDay = getWeekDay(jalaliToGregorian(new JalaliDate(year, 0, 1)));

        // Sunday has no case and keeps the day. If the year starts on a Sunday, day 6 (Friday)
        // stays in week 1 and day 7 (Saturday) gives week 2.
        switch (startWeekDay) {
            case MONDAY:
                dayOfYear += 1;
                break;
            case TUESDAY:
                dayOfYear += 2;
                break;
            case WEDNESDAY:
                dayOfYear += 3;
                break;
            case THURSDAY:
                dayOfYear += 4;
                break;
            case FRIDAY:
                dayOfYear += 5;
                break;
            case SATURDAY:
                dayOfYear -= 1;
                break;
        }
        return (int) Math.floor(dayOfYear / 7) + 1;
    }

    /**
     * MONTH and YEAR are changed on the Jalali fields with the day clamped to the target month.
     * Other fields are added on the Gregorian equivalent and converted back. Each branch ends with
     * complete(), so the millis and derived fields match the new date immediately.
     */
    public void add(int field, int amount) {
        if (field == JalaliCalendar.MONTH) {
            // Example: month 10 plus 3 gives 13, so year +1 and month 1; month 1 minus 3 gives -2,
            // corrected to month 10 and year -1.
            int newMonth = get(JalaliCalendar.MONTH) + amount;
            int yearShift = newMonth / 12;
            newMonth = newMonth % 12;
            if (newMonth < 0) {
                newMonth += 12;
                yearShift--;
            }
            // Going through the YEAR branch pulls 30 Esfand back to 29 when the new year is not
            // leap.
            add(JalaliCalendar.YEAR, yearShift);
            super.set(JalaliCalendar.MONTH, newMonth);
            // Clamps the day to the new month, letting the last month keep 30 in a leap year; 31
            // of month 5 plus one month gives 30 of month 6.
            if (get(JalaliCalendar.DATE) > jalaliMonthDays[newMonth]) {
                super.set(JalaliCalendar.DATE, jalaliMonthDays[newMonth]);
                if (get(JalaliCalendar.MONTH) == 11 && isJalaliLeapYear(get(JalaliCalendar.YEAR))) {
                    super.set(JalaliCalendar.DATE, 30);
                }
            }
            complete();
        } else if (field == JalaliCalendar.YEAR) {
            super.set(JalaliCalendar.YEAR, get(JalaliCalendar.YEAR) + amount);
            // 30 of the last month moved into a common year becomes 29.
            if (get(JalaliCalendar.DATE) == 30 && get(JalaliCalendar.MONTH) == 11 && !isJalaliLeapYear(get(JalaliCalendar.YEAR))) {
                super.set(JalaliCalendar.DATE, 29);
            }
            complete();
        } else {
            // Gregorian arithmetic carries across month and year ends. Adding 40 days to (1379, 0,
            // 1) goes through 20 March 2000, reaches 29 April 2000 and converts back to (1379, 1,
            // 10).
            JalaliDate jDate = jalaliToGregorian(new JalaliDate(get(JalaliCalendar.YEAR), get(JalaliCalendar.MONTH), get(JalaliCalendar.DATE)));
            Calendar gc = new GregorianCalendar(jDate.getYear(), jDate.getMonth(), jDate.getDay(), get(JalaliCalendar.HOUR_OF_DAY), get(JalaliCalendar.MINUTE), get(JalaliCalendar.SECOND));
            gc.add(field, amount);
            JalaliDate jDate2 = gregorianToJalali(new JalaliDate(gc.get(JalaliCalendar.YEAR), gc.get(JalaliCalendar.MONTH), gc.get(JalaliCalendar.DATE)));
            super.set(JalaliCalendar.YEAR, jDate2.getYear());
            super.set(JalaliCalendar.MONTH, jDate2.getMonth());
            super.set(JalaliCalendar.DATE, jDate2.getDay());
            super.set(JalaliCalendar.HOUR_OF_DAY, gc.get(JalaliCalendar.HOUR_OF_DAY));
            super.set(JalaliCalendar.MINUTE, gc.get(JalaliCalendar.MINUTE));
            super.set(JalaliCalendar.SECOND, gc.get(JalaliCalendar.SECOND));
            complete();
        }
    }

    /**
     * Fills the Jalali date and time from the millis when they are current. It then derives
     * DAY_OF_YEAR, DAY_OF_WEEK, DAY_OF_WEEK_IN_MONTH and the week numbers from YEAR, MONTH and
     * DATE.
     */
    @Override
    protected void computeFields() {
        // Each super.set below marks the time as not current, so the saved flag is restored at the
        // end to keep the millis as the source.
        boolean timeSet = isTimeSet;
        if (!areFieldsSet) {
            if (timeSet) {
                // the date and time fields follow the time, as after setTime or setTimeInMillis
                Calendar gc = new GregorianCalendar(defaultTimeZone);
                // Reading the instant through a GregorianCalendar in defaultTimeZone gives the
                // local Gregorian date, which is then converted.
                gc.setTimeInMillis(time);
                JalaliDate jDate = gregorianToJalali(new JalaliDate(gc.get(YEAR), gc.get(MONTH), gc.get(DATE)));
                super.set(YEAR, jDate.getYear());
                super.set(MONTH, jDate.getMonth());
                super.set(DATE, jDate.getDay());
                super.set(HOUR_OF_DAY, gc.get(HOUR_OF_DAY));
                super.set(HOUR, gc.get(HOUR));
                super.set(AM_PM, gc.get(AM_PM));
                super.set(MINUTE, gc.get(MINUTE));
                super.set(SECOND, gc.get(SECOND));
                super.set(MILLISECOND, gc.get(MILLISECOND));
            }
            // Saturday starts a week, and week 1 is the one holding 1 Farvardin, matching
            // computeWeekOfYear.
            setMinimalDaysInFirstWeek(1);
            setFirstDayOfWeek(SATURDAY);

            // day of year: days of the previous months plus the day of month
            int month = 0;
            int dayOfYear = 0;
            // Example: MONTH 2 and DATE 5 give 31 + 31 + 5 = 67.
            while (month < fields[MONTH]) {
                dayOfYear += jalaliMonthDays[month];
                month++;
            }
            super.set(DAY_OF_YEAR, dayOfYear + fields[DATE]);

            super.set(DAY_OF_WEEK, getWeekDay(jalaliToGregorian(new JalaliDate(fields[YEAR], fields[MONTH], fields[DATE]))));

            // day of week in month: the seven-day block of the month the date falls in
            if (fields[DATE] > 0 && fields[DATE] < 8) {
                super.set(DAY_OF_WEEK_IN_MONTH, 1);
            }
            if (7 < fields[DATE] && fields[DATE] < 15) {
                super.set(DAY_OF_WEEK_IN_MONTH, 2);
            }
            if (14 < fields[DATE] && fields[DATE] < 22) {
                super.set(DAY_OF_WEEK_IN_MONTH, 3);
            }
            if (21 < fields[DATE] && fields[DATE] < 29) {
                super.set(DAY_OF_WEEK_IN_MONTH, 4);
            }
            if (28 < fields[DATE] && fields[DATE] < 32) {
                super.set(DAY_OF_WEEK_IN_MONTH, 5);
            }

            // WEEK_OF_YEAR comes from the 1-based DAY_OF_YEAR just stored.
            super.set(WEEK_OF_YEAR, computeWeekOfYear(fields[DAY_OF_YEAR], fields[YEAR]));
            // The date's week of year minus that of the day before the 1st (DAY_OF_YEAR minus
            // DATE), plus one.
            super.set(WEEK_OF_MONTH, computeWeekOfYear(fields[DAY_OF_YEAR], fields[YEAR]) - computeWeekOfYear(fields[DAY_OF_YEAR] - fields[DATE], fields[YEAR]) + 1);

            isTimeSet = timeSet;
        }
    }

    /**
     * Turns the Jalali fields into epoch millis, filling missing time-of-day fields first.
     */
    @Override
    protected void computeTime() {
        boolean timeSet = isTimeSet;
        // Runs only when the millis are stale. GregorianCalendar.getInstance starts at the current
        // instant, which supplies defaults for unset fields.
        if (!timeSet && !useGregorianTime) {
            Calendar gCal = GregorianCalendar.getInstance(defaultTimeZone);
            // fill the unset time fields from the current time
            if (!isSet(HOUR_OF_DAY)) {
                super.set(HOUR_OF_DAY, gCal.get(HOUR_OF_DAY));
            }
            if (!isSet(HOUR)) {
                super.set(HOUR, gCal.get(HOUR));
            }
            if (!isSet(MINUTE)) {
                super.set(MINUTE, gCal.get(MINUTE));
            }
            if (!isSet(SECOND)) {
                super.set(SECOND, gCal.get(SECOND));
            }
            if (!isSet(MILLISECOND)) {
                super.set(MILLISECOND, gCal.get(MILLISECOND));
            }
            if (!isSet(ZONE_OFFSET)) {
                super.set(ZONE_OFFSET, gCal.get(ZONE_OFFSET));
            }
            if (!isSet(DST_OFFSET)) {
                super.set(DST_OFFSET, gCal.get(DST_OFFSET));
            }
            if (!isSet(AM_PM)) {
                super.set(AM_PM, gCal.get(AM_PM));
            }

            // HOUR and AM_PM are rebuilt from HOUR_OF_DAY, which wins over any HOUR set; 15 gives
            // PM and HOUR 3.
            if (internalGet(HOUR_OF_DAY) >= 12 && internalGet(HOUR_OF_DAY) <= 23) {
                super.set(AM_PM, PM);
                super.set(HOUR, internalGet(HOUR_OF_DAY) - 12);
            } else {
                super.set(HOUR, internalGet(HOUR_OF_DAY));
                super.set(AM_PM, AM);
            }

            // The Gregorian equivalent, with HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, gives the
            // epoch time.
            JalaliDate gDate = jalaliToGregorian(new JalaliDate(internalGet(YEAR), internalGet(MONTH), internalGet(DATE)));
            // This set leaves the milliseconds of the current instant in place, so MILLISECOND is
            // set separately on the next line.
            gCal.set(gDate.getYear(), gDate.getMonth(), gDate.getDay(), internalGet(HOUR_OF_DAY), internalGet(MINUTE), internalGet(SECOND));
            gCal.set(MILLISECOND, internalGet(MILLISECOND));
            time = gCal.getTimeInMillis();
        } else if (!timeSet && useGregorianTime) {
            if (internalGet(HOUR_OF_DAY) >= 12 && internalGet(HOUR_OF_DAY) <= 23) {
                super.set(AM_PM, PM);
                super.set(HOUR, internalGet(HOUR_OF_DAY) - 12);
            } else {
                super.set(HOUR, internalGet(HOUR_OF_DAY));
                super.set(AM_PM, AM);
            }
            gregorianCalendar = new GregorianCalendar();
            super.set(ZONE_OFFSET, defaultTimeZone.getRawOffset());
            super.set(DST_OFFSET, defaultTimeZone.getDSTSavings());
            JalaliDate gDate = jalaliToGregorian(new JalaliDate(internalGet(YEAR), internalGet(MONTH), internalGet(DATE)));
            gregorianCalendar.set(gDate.getYear(), gDate.getMonth(), gDate.getDay(), internalGet(HOUR_OF_DAY), internalGet(MINUTE), internalGet(SECOND));
            time = gregorianCalendar.getTimeInMillis();
        }
    }

    /**
     * All four limit getters index the tables by field number, so a field outside 0..16 throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getGreatestMinimum(int field) {
        return minimums[field];
    }

    @Override
    public int getLeastMaximum(int field) {
        return leastMaximums[field];
    }

    @Override
    public int getMaximum(int field) {
        return maximums[field];
    }

    @Override
    public int getMinimum(int field) {
        return minimums[field];
    }

    /**
     * One step up or down through roll(int, int).
     */
    @Override
    public void roll(int field, boolean up) {
        roll(field, up ? 1 : -1);
    }

    /**
     * Sends most fields through add so that values outside a field's range carry into larger
     * fields by Jalali rules; unlisted fields are stored as in Calendar.
     */
    @Override
    public void set(int field, int value) {
        switch (field) {
            case MONTH:
                // Example: set(MONTH, 14) stores 11 then adds 3, giving month 2 of the next year;
                // set(MONTH, -1) gives month 11 of the previous year.
                if (value > 11) {
                    super.set(field, 11);
                    add(field, value - 11);
                } else if (value < 0) {
                    super.set(field, 0);
                    add(field, value);
                } else {
                    super.set(field, value);
                }
                break;
            case WEEK_OF_YEAR:
                // With a full date the value becomes a relative move done by add on the Gregorian
                // equivalent; otherwise it is only stored.
                if (isSet(YEAR) && isSet(MONTH) && isSet(DATE)) {
                    add(field, value - get(WEEK_OF_YEAR));
                } else {
                    super.set(field, value);
                }
                break;
            case WEEK_OF_MONTH:
                if (isSet(YEAR) && isSet(MONTH) && isSet(DATE)) {
                    add(field, value - get(WEEK_OF_MONTH));
                } else {
                    super.set(field, value);
                }
                break;
            // DATE 0 is the day before the 1st, so adding value days lands on the target.
            // set(DATE, 32) in a 31-day month gives the 1st of the next month; set(DATE, 0) gives
            // the last day of the previous month.
            case DATE:
                super.set(field, 0);
                add(field, value);
                break;
            case DAY_OF_YEAR:
                // Moves to the day before 1 Farvardin, then adds value days; set(DAY_OF_YEAR, 32)
                // gives month 1, day 1.
                if (isSet(YEAR) && isSet(MONTH) && isSet(DATE)) {
                    super.set(YEAR, internalGet(YEAR));
                    super.set(MONTH, 0);
                    super.set(DATE, 0);
                    add(field, value);
                } else {
                    super.set(field, value);
                }
                break;
            case DAY_OF_WEEK:
                // Example: from a Monday (2), SATURDAY (7 % 7 = 0) adds -2 days, reaching the
                // Saturday that opens the same week.
                if (isSet(YEAR) && isSet(MONTH) && isSet(DATE)) {
                    // % 7 makes SATURDAY 0 for both days; the target day is reached by adding days to
                    // the current date.
                    add(DAY_OF_WEEK, value % 7 - get(DAY_OF_WEEK) % 7);
                } else {
                    super.set(field, value);
                }
                break;
            case HOUR:
            case HOUR_OF_DAY:
            case MINUTE:
            case SECOND:
            case MILLISECOND:
            case ZONE_OFFSET:
            case DST_OFFSET:
                // Needs the date and every time field set. GregorianCalendar then carries
                // overflow, so HOUR_OF_DAY 25 moves to 01:00 of the next day.
                if (isSet(YEAR) && isSet(MONTH) && isSet(DATE) && isSet(HOUR) && isSet(HOUR_OF_DAY) && isSet(MINUTE) && isSet(SECOND) && isSet(MILLISECOND)) {
                    // apply the time field on the Gregorian equivalent and convert back
                    gregorianCalendar = new GregorianCalendar();
                    JalaliDate gDate = jalaliToGregorian(new JalaliDate(internalGet(YEAR), internalGet(MONTH), internalGet(DATE)));
                    gregorianCalendar.set(gDate.getYear(), gDate.getMonth(), gDate.getDay(), internalGet(HOUR_OF_DAY), internalGet(MINUTE), internalGet(SECOND));
                    gregorianCalendar.set(MILLISECOND, internalGet(MILLISECOND));
                    gregorianCalendar.set(field, value);
                    JalaliDate jDate = gregorianToJalali(new JalaliDate(gregorianCalendar.get(YEAR), gregorianCalendar.get(MONTH), gregorianCalendar.get(DATE)));
                    super.set(YEAR, jDate.getYear());
                    super.set(MONTH, jDate.getMonth());
                    super.set(DATE, jDate.getDay());
                    super.set(HOUR_OF_DAY, gregorianCalendar.get(HOUR_OF_DAY));
                    super.set(MINUTE, gregorianCalendar.get(MINUTE));
                    super.set(SECOND, gregorianCalendar.get(SECOND));
                    super.set(MILLISECOND, gregorianCalendar.get(MILLISECOND));
                } else {
                    super.set(field, value);
                }
                break;
            default:
                super.set(field, value);
                break;
        }
    }

    /**
     * Changes one field with wraparound inside its own range and no carry into larger fields.
     */
    @Override
    public void roll(int field, int amount) {
        // A zero amount returns at once; a negative field or any field from ZONE_OFFSET on throws
        // IllegalArgumentException.
        if (amount == 0) {
            return;
        }
        if (field < 0 || field >= ZONE_OFFSET) {
            throw new IllegalArgumentException();
        }
        // complete() first, so internalGet reads values that match the current time.
        complete();

        switch (field) {
            case YEAR:
                // Rolling 30 Esfand of 1379 by +1 gives 1380, which is not leap, so the day
                // becomes 29.
                super.set(YEAR, internalGet(YEAR) + amount);
                if (internalGet(MONTH) == 11 && internalGet(DATE) == 30 && !isJalaliLeapYear(internalGet(YEAR))) {
                    super.set(DATE, 29);
                }
                return;
            case MONTH: {
                // Example: month 11 plus 2 gives 1 and month 0 minus 1 gives 11; the year stays.
                int month = (internalGet(MONTH) + amount) % 12;
                if (month < 0) {
                    month += 12;
                }
                super.set(MONTH, month);
                int monthLength = jalaliMonthDays[month];
                // Clamps the day when the new month is shorter, allowing 30 in the last month of a
                // leap year.
                if (internalGet(MONTH) == 11 && isJalaliLeapYear(internalGet(YEAR))) {
                    monthLength = 30;
                }
                if (internalGet(DATE) > monthLength) {
                    super.set(DATE, monthLength);
                }
                return;
            }
            case WEEK_OF_YEAR:
                // left unchanged
                return;
            case DATE: {
                int monthLength = 0;
                // Months 0 to 5 have 31 days, 6 to 10 have 30, and the last month 29 or 30 in a
                // leap year.
                if (get(MONTH) >= 0 && get(MONTH) <= 5) {
                    monthLength = 31;
                }
                if (6 <= get(MONTH) && get(MONTH) <= 10) {
                    monthLength = 30;
                }
                int daysInMonth = 29;
                if (get(MONTH) == 11) {
                    if (isJalaliLeapYear(get(YEAR))) {
                        daysInMonth = 30;
                    }
                } else {
                    daysInMonth = monthLength;
                }
                // Example: day 30 plus 3 in a 31-day month gives 2; day 5 minus 5 gives 0, shown
                // as 31.
                int day = (get(DATE) + amount) % daysInMonth;
                super.set(DATE, day <= 0 ? day + daysInMonth : day);
                return;
            }
            case DAY_OF_YEAR: {
                int daysInYear;
                if (isJalaliLeapYear(internalGet(YEAR))) {
                    daysInYear = 366;
                } else {
                    daysInYear = 365;
                }
                // Wraps into 1..days of the year; day 365 plus 2 in a common year gives 2.
                int dayOfYear = (internalGet(DAY_OF_YEAR) + amount) % daysInYear;
                if (dayOfYear <= 0) {
                    dayOfYear += daysInYear;
                }
                int total = 0;
                int month = 0;
                // Stops after the last month, so day 366 of a leap year gives month 11, DATE 30.
                while (dayOfYear > total && month < 12) {
                    total += jalaliMonthDays[month];
                    month++;
                }
                month--;
                super.set(MONTH, month);
                // Example: day 40 stops after two months with total 62, so month 1 and DATE 31 -
                // 22 = 9.
                super.set(DATE, jalaliMonthDays[internalGet(MONTH)] - (total - dayOfYear));
                return;
            }
            case DAY_OF_WEEK: {
                // Negative amounts become forward steps, so -1 is 6. Each step moves one day, and
                // Friday goes back six days to the Saturday of the same week. Thursday plus 2
                // gives Friday, then that week's Saturday.
                int steps = amount % 7;
                if (steps < 0) {
                    steps += 7;
                }
                for (int i = 0; i != steps; i++) {
                    if (internalGet(DAY_OF_WEEK) == FRIDAY) {
                        add(DATE, -6);
                    } else {
                        add(DATE, 1);
                    }
                }
                return;
            }
            case AM_PM:
                // Even amounts change nothing. Odd ones flip AM_PM and rebuild HOUR_OF_DAY from
                // HOUR, so 3 PM becomes 03:00.
                if (amount % 2 != 0) {
                    if (internalGet(AM_PM) == AM) {
                        fields[AM_PM] = PM;
                    } else {
                        fields[AM_PM] = AM;
                    }
                    if (get(AM_PM) == AM) {
                        super.set(HOUR_OF_DAY, get(HOUR));
                    } else {
                        super.set(HOUR_OF_DAY, get(HOUR) + 12);
                    }
                }
                return;
            case HOUR:
                // Example: HOUR 10 plus 5 gives 3 with AM_PM kept, so 10 AM becomes 3 AM.
                super.set(HOUR, (internalGet(HOUR) + amount) % 12);
                if (internalGet(HOUR) < 0) {
                    fields[HOUR] += 12;
                }
                if (internalGet(AM_PM) == AM) {
                    super.set(HOUR_OF_DAY, internalGet(HOUR));
                } else {
                    super.set(HOUR_OF_DAY, internalGet(HOUR) + 12);
                }
                return;
            case HOUR_OF_DAY:
                // HOUR_OF_DAY goes through set, so the time is computed again; AM_PM and HOUR are
                // written to fields[] directly.
                super.set(HOUR_OF_DAY, (internalGet(HOUR_OF_DAY) + amount) % 24);
                if (internalGet(HOUR_OF_DAY) < 0) {
                    fields[HOUR_OF_DAY] += 24;
                }
                // Example: 22 plus 5 gives 27 % 24 = 3, so AM and HOUR 3.
                if (internalGet(HOUR_OF_DAY) < 12) {
                    fields[AM_PM] = AM;
                    fields[HOUR] = internalGet(HOUR_OF_DAY);
                } else {
                    fields[AM_PM] = PM;
                    fields[HOUR] = internalGet(HOUR_OF_DAY) - 12;
                }
                return;
            case MINUTE: {
                // Example: minute 50 plus 15 gives 5 and the hour is not changed; SECOND and
                // MILLISECOND below wrap the same way.
                int minute = (internalGet(MINUTE) + amount) % 60;
                super.set(MINUTE, minute < 0 ? minute + 60 : minute);
                return;
            }
            case SECOND: {
                int second = (internalGet(SECOND) + amount) % 60;
                super.set(SECOND, second < 0 ? second + 60 : second);
                return;
            }
            case MILLISECOND: {
                int millisecond = (internalGet(MILLISECOND) + amount) % 1000;
                super.set(MILLISECOND, millisecond < 0 ? millisecond + 1000 : millisecond);
                return;
            }
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Mutable year, 0-based month and 1-based day, used for Gregorian and Jalali values alike. The
     * converters overwrite the year and day of the holder they receive, and there is no month
     * setter.
     */
    public static class JalaliDate {
        private int year;
        private int month;
        private int day;

        public JalaliDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getDay() {
            return day;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setYear(int year) {
            this.year = year;
        }

        /**
         * Prints the 0-based month as stored, so the first day of 1379 shows as 1379/0/1.
         */
        @Override
        public String toString() {
            return getYear() + "/" + getMonth() + "/" + getDay();
        }
    }
}
