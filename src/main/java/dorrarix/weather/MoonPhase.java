package dorrarix.weather;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class for finding the age and phase of the moon.
 */
public class MoonPhase {
    // Astronomical constants

    public static final double EPOCH = 2444238.5e0;      /* 1980 January 0.0 */

    /* Constants defining the Sun's apparent orbit */

    public static final double ECCENT_EARTH_ORBIT = 0.016718e0;              /* Eccentricity of Earth's orbit */

    /**
     * Equal to Math.PI at double precision.
     */
    public static final double MY_PI = 3.14159265358979323846;
    public static final double MY_TWO_PI = 2 * MY_PI;


    /* Elements of the Moon's orbit, epoch 1980.0 */

    public static final double MOON_MEAN_LONGITUDE_EPOCH = 64.975464e0;       /* Moon's mean lonigitude at the epoch */
    public static final double MOON_MEAN_LONGITUDE_PERIGREE = 349.383063e0;   /* Mean longitude of the perigee at the epoch */


    public static final double SYNMONTH = 29.53058868;       /* Synodic month (new Moon to new Moon) */


    public static final double SUN_ELONG_EPOCH = 278.833540;                  /* Sun's elong longitude at epoch */
    public static final double SUN_ELONG_PERIGEE = 282.596403;                /* Sun's elong longitude of perigee */


    public static final double KEPLER_EPSILON = 1e-6;           /* convergence criterion for Kepler's equation */

    public static final int MONTH = 1;
    public static final int YEAR = 0;
    public static final int FIRST_DAY = 2;
    public static final int LAST_DAY = 3;
    public static final int DAY_LAST = 365;


    public static final long RC_MIN_BCE_TO_1_CE = 1721424L;

    /* Year, month, and first and last suppressed day of the
     Gregorian calendar reform. */


    public static final int[] greg = {1582, 10, 5, 14};


    /*  DAYS_OF_FEBRUARY returns the number of days in February. */

    public static int days_of_february(int y) {
        // Leap year for the given year. Examples: 2000 and 1500 are leap years, 1900 is not.
        boolean leap = (y > greg[YEAR] || // Years after the reform use Gregorian rules
                // The reform year itself may use them, depending on the reform month
                (! orthodox_calendar
                        && y == greg[YEAR]
                        && (greg[MONTH] == 2 ? greg[LAST_DAY] >= 28 :
                        greg[MONTH] == 1) ) ) ?
                // Gregorian Calendar
                ((y & 3) == 0 && (y % 100 != 0 || y % 400 == 0)) :
                // Julian  Calendar
                (y & 3) == 0;
        // Year 4 is forced to 28 days even though 4 is divisible by 4.
        return 28 + (leap ? 1 : 0) - (y == 4 ? 1 : 0);

    }


    /* When false, the reform year itself may follow the Gregorian leap-year rule. */


    public static final boolean orthodox_calendar = false;

    /*  Days before the start of each month in a non-leap year. */

    public static final int mvec[] = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * Static, so it is shared by all instances. It holds the age from the most recent phase() call
     * on any instance.
     */
    private static double _moonAgeAsDays;
    private double _JD;
    private double _phase; /* Phase of the Moon in percent, negative while waning */

    private Calendar _curCal;

    public MoonPhase(Calendar cal) {
        _curCal = cal;
    }

    /**
     * Reduces an angle to the range [0, 360). Examples: -30 gives 330, and 725 gives 5.
     */
    public static double FIXANGLE(double a) {
        return ((a)-360.0*(Math.floor((a)/360.0)));

    }

    /**
     * Takes the mean anomaly in degrees and returns the eccentric anomaly in radians. It uses
     * Newton steps until the correction falls below KEPLER_EPSILON.
     */
    public static double kepler(double m) {
        double  ec;
        double delta;

        m = TORAD(m);
        ec =m;
        do {
            delta = ec - ECCENT_EARTH_ORBIT * Math.sin(ec) - m;
            ec -= delta / (1.- ECCENT_EARTH_ORBIT * Math.cos(ec));
        } while (Math.abs(delta) - KEPLER_EPSILON > 0);

        return ec;
    }

    /**
     * Calculates the phase of the moon for a Julian date and stores the moon's age.
     *
     * @param jd the Julian date of interest
     * @return the illuminated part of the moon in percent, negative while waning
     */
    public static double phase (double jd) {
        double   Day, N, M, Ec, Lambdasun, ml, MM, Ev, Ae, A3, MmP, mEc, A4, lP, V, lPP;
        double phase;

        // Calculate the position of the Sun
        Day = jd - EPOCH;
        // Days since EPOCH are turned into degrees of solar travel, using 365.242191 days per
        // revolution.
        N = FIXANGLE(360.0 / 365.242191 * Day);
        M = FIXANGLE(N + SUN_ELONG_EPOCH - SUN_ELONG_PERIGEE);
        Ec = kepler(M);
        // Converts the eccentric anomaly to the true anomaly with tan(v/2) = sqrt((1+e)/(1-e)) *
        // tan(E/2).
        Ec = Math.sqrt((1.+ECCENT_EARTH_ORBIT)/(1.- ECCENT_EARTH_ORBIT)) * Math.tan(Ec/2.);
        Ec = 2. * TODEG(atan(Ec));
        Lambdasun = FIXANGLE(Ec + SUN_ELONG_PERIGEE);

        // Run moon calculations
        ml = FIXANGLE(13.1763966 * Day + MOON_MEAN_LONGITUDE_EPOCH); /* 13.1763966 */
        MM = FIXANGLE(ml - 0.1114041 * Day - MOON_MEAN_LONGITUDE_PERIGREE);  /* 0.1114041 */
        Ev = 1.2739 * Math.sin(TORAD(2 * (ml-Lambdasun) - MM));     /* 1.2739 */
        Ae = 0.1858 * Math.sin(TORAD(M));                           /* 0.1858 */
        A3 = 0.37 * Math.sin(TORAD(M));                             /* 0.37 */
        MmP = MM + Ev - Ae - A3;
        mEc = 6.2886 * Math.sin(TORAD(MmP));                        /* 6.2886 */
        A4 = 0.214 * Math.sin(TORAD(2*MmP));                        /* 0.214 */
        lP = ml + Ev + mEc - Ae + A4;
        V = 0.6583 * Math.sin(TORAD(2*(lP-Lambdasun)));
        lPP = lP + V;

        // Illuminated fraction as a percentage. An angle of 0 degrees gives 0 (new moon), 90 gives
        // 50, and 180 gives 100 (full moon).
        phase = ((1.0-Math.cos(TORAD(lPP-Lambdasun))) / 2.0) * 100.0;

        // Beyond 180 degrees the moon is waning, so the sign is flipped.
        if (0 < FIXANGLE(lPP-Lambdasun)-180.0) {
            phase = - phase;
        }
        // Age scales the angle onto the synodic month. For example, 180 degrees gives about 14.77
        // days.
        _moonAgeAsDays = FIXANGLE(lPP-Lambdasun) / 360.0 * SYNMONTH;

        return phase;
    }


    /**
     * Calculate Julian Date
     * Computes the Julian day of the date. Includes the
     * correction for the Gregorian calendar.
     *
     * @return Julian Date for the date represented by the Calendar object
     */

    static public double calendarToJD(Calendar cal) {

        long r_year = cal.get(Calendar.YEAR);
        int r_month = cal.get(Calendar.MONTH);
        int r_mday = cal.get(Calendar.DAY_OF_MONTH);
        int HOUR = cal.get(Calendar.HOUR_OF_DAY);
        int r_min = cal.get(Calendar.MINUTE);
        int r_sec = cal.get(Calendar.SECOND);

        // January and February count as months 13 and 14 of the previous year
        int z = r_month + 1;
        long y;

        if (z <= 2) {
            y = r_year - 1;
            z += 12;
        } else {
            y = r_year;
        }

        // Dates before 5 Oct 1582 use the Julian Calendar,
        // later ones get the Gregorian correction
        int correction;
        // Calendar.MONTH is zero-based, so 9 here means October.
        if (
                (r_year < 1582) ||
                        (r_year == 1582 && r_month < 9) ||
                        (r_year == 1582 && r_month == 9 && r_mday < 5)
                ) {
            correction = 0;
        } else {
            // Uses the shifted year y, so January 2000 falls in century 19, giving a correction of
            // 2 - 19 + 4 = -13.
            int century = (int) (y / 100);
            correction = 2 - century + century / 4;
        }

        // The Calendar's local fields are used as they are, with no conversion to UTC. Example: 1
        // Jan 2000 00:00 gives 2452653 + 428 + 1 - 13 - 1524.5 = 2451544.5.
        return (long) ((y + 4716) * 365.25) + (int) ((z + 1) * 30.6001) + r_mday + correction - 1524.5
                + (r_sec + (r_min + HOUR * 60L) * 60L) / 86400.0;
    }


    /**
     * Get Phase
     * Return Phase of the Moon
     * Calls calendarToJD and phase functions
     *
     * @return (double)the phase of the Moon
     */

    public double getPhase() {
        // Also overwrites the shared static moon age.
        _JD = calendarToJD(_curCal);
        _phase = phase (_JD);

        return _phase;
    }

    /**
     * Getter for Phase Index
     * Return Phase of the Moon as an index from 0 to 7
     *
     * @return (Integer)the phase of the Moon
     */

    public int getPhaseIndex() {
        // Computed from the calendar date alone, not from phase(), so the index and getPhase() can
        // disagree near a boundary.
        return computePhaseIndex(_curCal);
    }

    /**
     * Getter for Phase Name
     * Return the name of the Phase of the Moon
     *
     * @return (String)the name of the phase of the Moon
     */
    public String getPhaseName(Context context) {
        int i = getPhaseIndex();
        String[] a = context.getResources().getStringArray(R.array.moon_phase_name);
        // The string array must hold at least 8 entries, since the index runs 0..7.
        return a[i];
    }

    /*
     * Index of the moon phase from 0 to 7, computed from the day of the
     * year and the epact of the year.
     */
    private static int computePhaseIndex(Calendar c) {
        // Indexed by 1-based month. Each entry is the day count before that month minus one, and
        // index 0 is unused.
        int doys[] = {-1, -1, 30, 58, 89, 119,
                150, 180, 211, 241, 272, 303, 333};

        int year   = c.get(Calendar.YEAR);
        int c_month = c.get(Calendar.MONTH) + 1;
        int mday = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        double day = mday + hour / 24 + min / 1440 + sec / 86400;

        if (c_month < 0  ||  c_month > 12) c_month = 0;
        double day2 = day + doys[c_month];
        if (c_month > 2  &&  isLeapYearP(year)) day2++;
        // Epact from the golden number JJ (1..19) and century k. Example for 2024: k = 21, JJ =
        // 11, j = 1, expt = 139 % 30 = 19.
        int k = year / 100 + 1;
        int JJ=year%19+1;
        int j = (k * 8 + 5) / 25 - 5;
        int expt = (JJ * 11 + 20 + j - (3 * k / 4 - 12)) % 30;
        // Keeps expt in 1..30 instead of 0..29.
        if (expt <= 0) expt = 30 + expt;
        if (expt == 25 && JJ > 11 ||
                expt == 24 )
            expt++;
        int jj = ((int) day2 + expt) * 6 + 11;
        // (jj % 177) / 22 ranges 0..8. The & 7 folds 8 back to 0, so the result is always 0..7.
        return ((jj % 177) / 22) & 7;
    }

    static private boolean isLeapYearP(int year) {
        return year % 4 == 0 && (year % 400 == 0 || year % 100 != 0);
    }



    /**
     * Update Current Calendar - Recalculate Phase
     * Set Calendar to new date & time then recalculate moon phase.
     *
     * @param cal date & time to be evaluated for moon phase
     */
    public void updateCal(Calendar cal) {
        _curCal = cal;
        _JD = calendarToJD(_curCal);
        _phase = phase(_JD);
    }

    /**
     * Getter for mooAgeAsDays
     * Returns the age of the moon in days, hours and minutes
     *
     * @return String  Age of Moon
     */
    public String getMoonAgeAsDays() {
        // So the moon age is y.x
        // first, get whole number y
        //
        int dayPart = (int) (_moonAgeAsDays);

        // next, get remaining x
        int hourPart = (int) ((_moonAgeAsDays - Math.floor(_moonAgeAsDays))*24);
        // Example: an age of 3.75 days gives "3 days, 18 hours, 0 minutes".
        int minPart = (int) ((_moonAgeAsDays - Math.floor(_moonAgeAsDays))*1440)%60;
        String phaseAge = "" + dayPart + (dayPart==1 ? " day, " : " days, ") + hourPart + (hourPart == 1 ? " hour, " : " hours, ") + minPart + (minPart == 1 ? " minute" : " minutes");

        return phaseAge;
    }

    /**
     * Adjust time for time zone
     * Adjust the calendar to account for time zone
     *
     * @param cal date & time to be evaluated for moon phase
     * @param myTimeZone time zone offset of the calendar in hours
     */
    static private Calendar adjustTimeZone (Calendar cal, int myTimeZone) {
        Date d = cal.getTime();
        long time = d.getTime();
        cal.setTime(new Date(time + (myTimeZone * 1000 * 60 * 60)));
        return cal;
    }

    /**
     * Return current Time Zone
     * Return the current time zone offset in hours
     *
     * @return (int) Current time zone
     */
    public int getCurrentTimeZone() {
        // The raw offset ignores daylight saving. Integer division truncates partial hours, so
        // +5:30 gives 5.
        return TimeZone.getDefault().getRawOffset()/(1000*60*60);
    }


    public static int SGN(double x) {
        return (((x) < 0) ? -1 : ((x) > 0 ? 1 : 0));
    }

    /** Convert radians to degrees **/
    public static double TODEG(double rad) {
        return rad * (180 / MY_PI);
    }

    /** Convert degrees to radians **/
    public static double TORAD(double deg) {
        return deg * (MY_PI / 180);
    }


    /**
     * Approximates arctangent in radians. Negative inputs use atan(-x) = -atan(x), and values
     * above 1 use atan(x) = pi/2 - atan(1/x).
     */
    public static double atan(double x) {
        int neg=0;
        int rrx=0;
        int sectors=0;
        double result;

        if (x<0) {
            x=-x;
            neg=1;
        }
        if (x>1) {
            x=1/x;
            rrx=1;
        }
        while (x>0.2617993877991494) { // till x <= PI/12
            // Each step applies tan(a - 30 degrees) = (x*sqrt3 - 1)/(x + sqrt3). The 30 degrees
            // removed here (pi/6) are added back in the loop below.
            x = (x * 1.7320508075688772 - 1.) * (1. / (x + 1.7320508075688772));
            sectors++;
        }

        double x2 = x * x;
        result = (0.55913709 / (1.4087812 + x2) + 0.60310579 - 0.05160454 * x2) * x;
        while (sectors > 0) {
            result = 0.5235987755982988 + result;
            sectors--;
        }
        if (rrx == 1)  result = 1.5707963267948966 - result;

        if (neg == 1) result=-result;
        return result;
    }


}
