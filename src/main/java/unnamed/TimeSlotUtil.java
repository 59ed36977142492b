/*
 * Builds selection lists: group-size ranges, quarter-hour start times for a morning and an
 * afternoon window, and day labels relative to today. The slot methods share one lazily created
 * HH:mm formatter and the window constants, and return LinkedHashMaps keyed by epoch millis in
 * ascending order. The label methods use getDayDifference to choose the today, tomorrow or
 * day-after word, and weekdayNames otherwise. All calendar work uses the device's default time
 * zone.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class TimeSlotUtil {

    private static SimpleDateFormat timeFormat = null;

    /**
     * Afternoon slots start at 13:30, combining this hour with afternoonStartMinute.
     */
    private static int afternoonStartHour = 13;

    private static int eveningEndHour = 19;

    /**
     * Morning slots run from 9:00 through 11:45 inclusive, twelve quarter-hour starts.
     */
    private static int morningStartHour = 9;

    private static int morningEndHour = 11;

    private static int morningEndMinute = 45;

    private static int afternoonStartMinute = 30;

    /**
     * Step between slots; 15 * 60 * 1000 = 900000 ms, well inside int range.
     */
    private static int slotMinutes = 15;

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday (1) maps to index 0 and Saturday (7) to index
     * 6.
     */
    public static String[] weekdayNames = new String[]{"日", "一", "二", "三", "四", "五", "六", "日"};

    public TimeSlotUtil() {
    }

    /**
     * Returns range labels limited by the given bounds, ending with 不限 whenever the list is not
     * empty. Both zero means no limit and gives all four; otherwise min >= max throws. For min 2
     * and max 20 the result is 2-8人, 8-30人, 不限; for min 10 and max 50 it is 8-30人, 30-100人, 不限; a
     * min of 100 or more gives an empty list.
     */
    public static ArrayList<String> getGroupSizeOptions(int min, int max) {
        ArrayList<String> options = new ArrayList<String>();

        if (0 == max && 0 == min) {
            options.add("2-8人");
            options.add("8-30人");
            options.add("30-100人");
            options.add("不限");
        } else if (min >= max) {
            throw new IllegalArgumentException("parm is not available");
        } else if (min >= 2 && min < 8) {
            if (max <= 8) {
                options.add("2-8人");
                options.add("不限");
            } else if (max <= 30) {
                options.add("2-8人");
                options.add("8-30人");
                options.add("不限");
            } else {
                options.add("2-8人");
                options.add("8-30人");
                options.add("30-100人");
                options.add("不限");
            }
        } else if (min >= 8 && min < 30) {
            if (max <= 30) {
                options.add("8-30人");
                options.add("不限");
            } else {
                options.add("8-30人");
                options.add("30-100人");
                options.add("不限");
            }
        } else if (min < 100) {
            options.add("30-100人");
            options.add("不限");
        }
        return options;
    }


    /**
     * For today only starts at or after the current instant are kept, so at 10:07 the result runs
     * from 10:15 through 11:45, seven entries. For any other day all twelve are returned, on that
     * day's date.
     */
    public static LinkedHashMap<Long, String> getMorningTimeSlots(Date selectedDate) {
        // Created on first use and reused by both slot methods.
        if (null == timeFormat) {
            timeFormat = new SimpleDateFormat("HH:mm");
        }
        LinkedHashMap<Long, String> timeSlots = new LinkedHashMap<Long, String>();
        if (selectedDate != null && isSameDay(selectedDate, new Date())) {
            Date slot = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            long nowSlot = cal.getTimeInMillis();

            slot.setHours(morningStartHour);
            slot.setMinutes(0);
            slot.setSeconds(0);
            cal.setTime(slot);
            long timestamp = cal.getTimeInMillis();

            slot.setHours(morningEndHour);
            slot.setMinutes(morningEndMinute);
            slot.setSeconds(0);
            cal.setTime(slot);

            long timestampEnd = cal.getTimeInMillis();
            while (timestamp <= timestampEnd) {
                if (timestamp >= nowSlot) {
                    timeSlots.put(timestamp, timeFormat.format(new Date(timestamp)));
                }
                // Each pass adds one slot length; the loop is inclusive, so a start equal to the
                // window end is kept.
                timestamp = timestamp + slotMinutes * 60 * 1000;
            }
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDate);
            cal.set(Calendar.HOUR_OF_DAY, morningStartHour);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            long timestamp = cal.getTimeInMillis();
            cal.set(Calendar.HOUR_OF_DAY, morningEndHour);
            cal.set(Calendar.MINUTE, morningEndMinute);
            cal.set(Calendar.SECOND, 0);
            long timestampEnd = cal.getTimeInMillis();
            while (timestamp <= timestampEnd) {
                timeSlots.put(timestamp, timeFormat.format(new Date(timestamp)));
                timestamp = timestamp + slotMinutes * 60 * 1000;
            }
        }
        return timeSlots;
    }

    public static boolean isSameDay(Date dateA, Date dateB) {
        Calendar calA = Calendar.getInstance();
        calA.setTime(dateA);
        Calendar calB = Calendar.getInstance();
        calB.setTime(dateB);
        if (calA.get(Calendar.DAY_OF_YEAR) == calB.get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same scheme as the morning list, starting at 13:30 and likewise dropping past starts when
     * the date is today.
     */
    public static LinkedHashMap<Long, String> getAfternoonTimeSlots(Date selectedDate) {
        LinkedHashMap<Long, String> timeSlots = new LinkedHashMap<Long, String>();
        if (isSameDay(new Date(), selectedDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            long nowSlot = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, afternoonStartHour);
            calendar.set(Calendar.MINUTE, afternoonStartMinute);
            calendar.set(Calendar.SECOND, 0);
            long timestamp = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, eveningEndHour);
            calendar.set(Calendar.MINUTE, eveningEndHour);
            calendar.set(Calendar.SECOND, 0);
            long timestampEnd = calendar.getTimeInMillis();
            if (null == timeFormat) {
                timeFormat = new SimpleDateFormat("HH:mm");
            }
            while (timestamp <= timestampEnd) {
                if (timestamp >= nowSlot) {
                    timeSlots.put(timestamp, timeFormat.format(new Date(timestamp)));
                }
                timestamp = timestamp + slotMinutes * 60 * 1000;
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            calendar.set(Calendar.HOUR_OF_DAY, afternoonStartHour);
            calendar.set(Calendar.MINUTE, afternoonStartMinute);
            calendar.set(Calendar.SECOND, 0);
            long timestamp = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, eveningEndHour);
            calendar.set(Calendar.MINUTE, eveningEndHour);
            calendar.set(Calendar.SECOND, 0);
            long timestampEnd = calendar.getTimeInMillis();
            if (null == timeFormat) {
                timeFormat = new SimpleDateFormat("HH:mm");
            }
            while (timestamp <= timestampEnd) {
                timeSlots.put(timestamp, timeFormat.format(new Date(timestamp)));
                timestamp += slotMinutes * 60 * 1000;
            }
        }

        return timeSlots;
    }

    /**
     * The label is a relative word for today, tomorrow or the day after, otherwise 周 plus the
     * weekday name, followed by MM-dd. A date three days ahead, or any past date, takes the
     * weekday form, because only differences 0, 1 and 2 get words.
     */
    public static String getRelativeDateLabel(Date time) {
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(new Date());
        Calendar bookCal = Calendar.getInstance();
        bookCal.setTime(time);

        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");

        String timeLabel = "";
        int dayDifference = getDayDifference(bookCal.getTime(), currentCal.getTime());
        if (dayDifference == 0) {
            timeLabel += "今天" + sdf.format(bookCal.getTime());
        } else if (dayDifference == 1) {
            timeLabel += "明天" + sdf.format(bookCal.getTime());
        } else if (dayDifference == 2) {
            timeLabel += "后天" + sdf.format(bookCal.getTime());
        } else {
            int dayIndex = bookCal.get(Calendar.DAY_OF_WEEK) - 1;
            timeLabel += "周" + weekdayNames[dayIndex] + sdf.format(bookCal.getTime());
        }
        return timeLabel;
    }

    /**
     * Labels size consecutive days starting at time, keyed in order; each value is a fresh Date
     * keeping time's clock time with the day advanced. A size of zero or less gives an empty map.
     */
    public static LinkedHashMap<String, Date> getDateLabels(Date time, int size) {
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(new Date());
        LinkedHashMap<String, Date> map = new LinkedHashMap<String, Date>();
        Calendar bookCal = Calendar.getInstance();
        bookCal.setTime(time);

        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        for (int i = 0; i < size; i++) {
            int dayDifference = getDayDifference(bookCal.getTime(), currentCal.getTime());
            if (dayDifference == 0) {
                map.put("今天" + sdf.format(bookCal.getTime()), bookCal.getTime());
            } else if (dayDifference == 1) {
                map.put("明天" + sdf.format(bookCal.getTime()), bookCal.getTime());
            } else if (dayDifference == 2) {
                map.put("后天" + sdf.format(bookCal.getTime()), bookCal.getTime());
            } else {
                int dayIndex = bookCal.get(Calendar.DAY_OF_WEEK) - 1;
                map.put("周" + weekdayNames[dayIndex] + sdf.format(bookCal.getTime()), bookCal.getTime());
            }
            // Advances by calendar day, so the clock time is kept across month and year ends.
            bookCal.add(Calendar.DAY_OF_YEAR, 1);
        }

        return map;
    }

    /**
     * Truncates both dates to local midnight, then divides the gap by 86400000 ms; the result is
     * positive when date1 is the later day. Tomorrow 08:00 against today 23:00 gives 1, since
     * clock times are dropped before subtracting.
     */
    public static int getDayDifference(Date date1, Date date2) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);

        long diff = calendar.getTimeInMillis() - cal2.getTimeInMillis();
        return (int) (diff / (1000 * 60 * 60 * 24));
    }

}
