package util;

public class ConstellationHepler {
    private static ConstellationHepler instance;
    // The day each month's second sign starts on; before it the month's first sign holds.
    private static final int[] START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    public static ConstellationHepler getInstance() {
        if (instance == null) {
            instance = new ConstellationHepler();
        }
        return instance;
    }

    /**
     * The star sign of a birthday; month is 1 to 12.
     */
    public String date2Constellation(int month, int day) {
        return day < START_DAYS[month - 1] ? SIGNS[month - 1] : SIGNS[month];
    }
}
