/*
 * Date helpers built on Calendar and SimpleDateFormat; each call creates its own formatter, so no
 * state is shared. All work in the default time zone except parseTime, which uses UTC. getNowDate,
 * getTime and getDaysFromToday share the yyyy-MM-dd HH:mm:ss pattern, so text from the first
 * parses in the other two.
 */
package util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Dateutils {



    /**
     * Example: 2024 gives true, 1900 gives false, and 2000 gives true.
     */
    public static boolean isRuiNian(int year)

    {
//        ①每个能被 4 整除的年份是闰年
//        ②但每个能被 100 整除的年份不是闰年，除非它们 能被 400 整除
     return (year%4  == 0 && year%100 != 0) || (year%400 == 0);
    }

    public static int getDaysByYearMonth(int year, int month){

        Log.d("nide","year:"+year);
        Log.d("nide","month:"+month);

        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month - 1);
        a.set(Calendar.DAY_OF_MONTH, 1);
        // Rolling the day back from the 1st wraps to the month's last day without changing the
        // month, so year 2024 with a 1-based month 2 gives Feb 29 and returns 29.
        a.roll(Calendar.DAY_OF_MONTH, -1);
        int maxDate = a.get(Calendar.DAY_OF_MONTH);
        Log.d("nide","maxDate:"+maxDate);
        return maxDate;
    }

    /**
     * Formats seconds as a clock reading: 3725 gives 01:02:05, and hours wrap at 24, so 90000
     * gives 01:00:00. second*1000 is int arithmetic, so inputs above 2147483 overflow.
     */
    public static String parseTime(int second){
        Log.d("qefasadsads","second:"+second);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(second*1000);
    }

    //获取锁屏时间
    public static int getLockTime(String lock_time) {
        // Maps the fixed labels to seconds, e.g. 30分钟 gives 1800. Any other label gives 0, and a
        // null label throws NullPointerException from the string switch.
        switch (lock_time){
            case "10分钟":
                return 10*60;
            case "30分钟":
                return 30*60;
            case "1小时":
                return 1*60*60;
            case "3小时":
                return 3*60*60;
            case "5小时":
                return 5*60*60;
            default:
                return 0;
        }
    }


    public static String getDate(long timeInMillis){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(timeInMillis);
    }


    //获取当前时间
    public static String getNowDate(){
        // 获取当前日期时间
            Calendar calendar = Calendar.getInstance();
        long timeInMillis = calendar.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(timeInMillis);
    }

    //获取当前日期 yyyy年MM月dd日
    public static String getYMDate(){
        // 获取当前日期时间
        Calendar calendar = Calendar.getInstance();
        long timeInMillis = calendar.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        return formatter.format(timeInMillis);
    }



    // 将日期时间字符串转换为时间戳
    public static long getTime(String dateTimeString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(dateTimeString);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }



    // 计算目标时间与当前时间之间的天数差异
    public static int getDaysFromToday(String targetDateTime)  {
        long diff;

        try {
            String format = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            // The millisecond gap is divided by 86400000 and truncated toward zero, so a target 36
            // hours ahead gives 1 and one 12 hours past gives 0.
            diff = (sdf.parse(targetDateTime).getTime()-System.currentTimeMillis())/(1000*60*60*24);
            Log.d("Jimmy_expire","diff:"+diff);
            Log.d("Jimmy_expire","dateString:"+targetDateTime);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure returns -1, the same value a target between one and two days in the
            // past produces.
            return -1;
        }
        return (int) diff;
    }

    /**
     * Compares year, month and day in the default time zone, so instants minutes apart can differ
     * across midnight.
     */
    public static boolean isSameDay(long timeMillis1, long timeMillis2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal1.setTimeInMillis(timeMillis1);
        cal2.setTimeInMillis(timeMillis2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }




}
