/*
 * Draws a horizontally scrolling hourly weather chart. The chart shows a temperature line over day
 * and night bands, with rain chance text, rain icons, hour and weekday labels, and dots where the
 * sun rises or sets. setData stores the hours and location, finds the midpoint temperature and
 * precomputes three days of sunrise and sunset times. It then requests a new layout, because the
 * measured width grows with the number of hours. onDraw calls drawBackground, which rebuilds the
 * point lists, then plots the line, labels and ticks, fills under the line with two paths from
 * getGraphFillPath, and draws the sun dots. Each hour occupies one column of fixed width, so every
 * x position is the hour index times mHourWidth.
 */
package dorrarix.hdwidgets.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import dorrarix.hdwidgets.R;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.SunriseSunset;
import dorrarix.weather.model.WeatherHour;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class GraphView extends View {

    /**
     * Pixel sizes derived from dp in the constructor. Being static, they are shared by every
     * instance and rewritten whenever one is constructed. ZOOM_LEVEL is how many pixels one degree
     * of temperature moves the line vertically.
     */
    public static int ZOOM_LEVEL;
    public static int CHART_PADDING_TOP;
    public static int CHART_PADDING_BOTTOM;

    public static int SS_CIRCLE_RADIUS;

    protected Paint mErrorTextPaint;
    protected Paint mTimeTextPaint;
    protected Paint mTempTextPaint;
    protected Paint mPrecipTextPaint;
    protected Paint mTempCirclePaint;

    protected Paint mBackgroundPaint;

    protected Paint mLinePaint;
    protected Paint mOffHourLinePaint;
    protected Paint mOnHourLinePaint;
    protected Paint mBottomEdgetLinePaint;
    protected Paint mSunriseDotPaint;
    protected Paint mSunsetDotPaint;

    protected Paint mGraphFillPaint;

    /**
     * Hour list from setData. mListSize caches its size and is 0 when the list is null; onMeasure
     * uses it for the layout width and onDraw uses it to decide whether to draw.
     */
    protected List<WeatherHour> mHourList;
    protected int mListSize;
    protected float mHourWidth;
    protected int mViewWidth;
    protected int mViewHeight;
    protected int mChartTop;
    protected int mChartBottom;

    /**
     * isDataSet treats a latitude or longitude of exactly zero as not yet supplied, so the view
     * shows the loading text.
     */
    protected double mLat;
    protected double mLon;
    protected TimeZone mTZ;

    /**
     * Both lists are rebuilt on every draw. mPoints holds a baseline anchor at (0, mChartBottom)
     * followed by one point per hour; mDayNightPoints holds the sunrise and sunset markers found
     * by drawBackground.
     */
    protected List<PointF> mPoints;
    protected List<DayNightPoint> mDayNightPoints;
    /**
     * Midpoint of the lowest and highest temperature, not a ratio; that temperature maps to the
     * vertical centre of the view. It stays -1 until setData sees a non-empty list.
     */
    protected float mTempRatio;
    protected int mCurrMinute;
    protected int mCurrDayOfMonth;

    /**
     * Sunrise and sunset for today, tomorrow and the day after, filled by preDrawInit.
     * drawBackground matches each hour's day of month and hour against these.
     */
    protected Calendar mTdySunrise;
    protected Calendar mTdySunset;
    protected Calendar mTmmrSunrise;
    protected Calendar mTmmrSunset;
    protected Calendar mDayAfterTmmrSunrise;
    protected Calendar mDayAfterTmmrSunset;
    protected int mCurrHourOfDay;

    protected int mCurrChanceOfRain = 0;
    protected boolean mIsDataSetup;

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ZOOM_LEVEL = Util.dpToPx(getContext(), 2);
        CHART_PADDING_TOP = Util.dpToPx(getContext(), 18);
        CHART_PADDING_BOTTOM = Util.dpToPx(getContext(), 34);

        SS_CIRCLE_RADIUS = Util.dpToPx(getContext(), 4);

        // Dimensions are truncated to whole pixels; mHourWidth is the horizontal space given to
        // one hour column.
        int hourWidth = (int) getResources().getDimension(R.dimen.weather_graph_hour_width);
        int fontSize = (int) getResources().getDimension(R.dimen.weather_graph_font_size);
        int tempFontSize = (int) getResources().getDimension(R.dimen.weather_graph_temp_font_size);
        mViewHeight = (int) getResources().getDimension(R.dimen.weather_graph_height);

        mHourWidth = hourWidth;
        mHourList = null;
        mListSize = 0;
        mLat = 0;
        mLon = 0;
        mTZ = TimeZone.getDefault();
        mIsDataSetup = false;

        Typeface.createFromAsset(context.getAssets(), "fonts/roboto-condensed.TTF");
        Typeface mTextLight = Typeface.createFromAsset(context.getAssets(), "fonts/roboto-light.TTF");
        Typeface mTextLightCon = Typeface.createFromAsset(context.getAssets(), "fonts/roboto-lightcondensed.TTF");

        mErrorTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mErrorTextPaint.setColor(Color.RED);
        mErrorTextPaint.setTextSize(25);
        mErrorTextPaint.setTextAlign(Paint.Align.CENTER);

        mTimeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimeTextPaint.setColor(Color.WHITE);
        mTimeTextPaint.setTextSize(fontSize);
        mTimeTextPaint.setTypeface(mTextLightCon);
        mTimeTextPaint.setTextAlign(Paint.Align.LEFT);

        mPrecipTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPrecipTextPaint.setColor(Color.WHITE);
        mPrecipTextPaint.setTextSize(fontSize);
        mPrecipTextPaint.setTypeface(mTextLightCon);
        mPrecipTextPaint.setTextAlign(Paint.Align.CENTER);

        mTempTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTempTextPaint.setColor(Color.WHITE);
        mTempTextPaint.setTextSize(tempFontSize);
        mTempTextPaint.setTypeface(mTextLight);
        mTempTextPaint.setTextAlign(Paint.Align.CENTER);

        mTempCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTempCirclePaint.setColor(Color.WHITE);
        mTempCirclePaint.setTextAlign(Paint.Align.CENTER);

        mSunriseDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSunriseDotPaint.setColor(getResources().getColor(R.color.sunrise_dot));
        mSunriseDotPaint.setStrokeWidth(3);

        mSunsetDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSunsetDotPaint.setColor(getResources().getColor(R.color.sunset_dot));
        mSunsetDotPaint.setStrokeWidth(3);

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(5);

        mOffHourLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOffHourLinePaint.setColor(Color.LTGRAY);
        mOffHourLinePaint.setStrokeWidth(2);
        mOffHourLinePaint.setStyle(Paint.Style.STROKE);
        // The dash patterns separate the short ticks at ordinary hours from the longer, brighter
        // ticks at hours divisible by three.
        mOffHourLinePaint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5}, 1));

        mOnHourLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOnHourLinePaint.setColor(Color.WHITE);
        mOnHourLinePaint.setStrokeWidth(3);
        mOnHourLinePaint.setStyle(Paint.Style.STROKE);
        mOnHourLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 5, 10}, 1));

        mBottomEdgetLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBottomEdgetLinePaint.setColor(getResources().getColor(R.color.bottom_edge));
        mBottomEdgetLinePaint.setStrokeWidth(2);

        mGraphFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGraphFillPaint.setColor(getResources().getColor(R.color.temperature_background));

        // Before the view is laid out its width and height read as zero, so the dimension-based
        // height set above is replaced here; the real values arrive through onSizeChanged.
        calculateViewHeightWidth();
    }

    /**
     * The chart area is the view height minus fixed top padding, used by rain text and icons, and
     * bottom padding, used by hour and weekday labels. Example: a height of 200 px with paddings
     * of 36 and 68 px gives a top of 36 and a bottom of 132.
     */
    protected void calculateViewHeightWidth() {
        mViewWidth = this.getWidth();
        mViewHeight = this.getHeight();
        mChartTop = CHART_PADDING_TOP;
        mChartBottom = mViewHeight - CHART_PADDING_BOTTOM;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spans the hours so that the first point sits at x 0 and the last at the right
        // edge: 25 hours at 40 px give 40 * 24 = 960 px. With no data the width falls back to the
        // screen width. The height is the spec size, whatever its mode.
        int width = (mListSize != 0) ? (((int) mHourWidth) * (mListSize - 1)) : getResources().getDisplayMetrics().widthPixels;
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputing the bounds here is what gives mChartBottom its real value once layout
        // assigns a size.
        super.onSizeChanged(w, h, oldw, oldh);

        calculateViewHeightWidth();
    }

    boolean isDataSet() {
        // Returns true only when a list, a non-zero latitude and longitude, and a time zone are
        // all present.
        if ((mHourList == null) || (mLat == 0) || (mLon == 0) || (mTZ == null)) {
            return false;
        }

        return true;
    }

    /**
     * mIsDataSetup marks that data has arrived even when the list is empty, which makes onDraw
     * draw nothing instead of the loading text. gmtOffset goes to TimeZone.getTimeZone, which
     * yields GMT for an ID it does not recognise.
     */
    public void setData(List<WeatherHour> hourList, double lat, double log, String gmtOffset) {
        mIsDataSetup = true;
        mHourList = hourList;
        mListSize = (mHourList == null) ? 0 : mHourList.size();
        mLat = lat;
        mLon = log;
        mTZ = TimeZone.getTimeZone(gmtOffset);

        float minTemp = -1;
        float maxTemp = -1;
        boolean firstHour = true;

        mTempRatio = -1;

        if ((mHourList != null) && (mListSize > 0)) {
            // A single pass finds the minimum and maximum. The firstHour flag seeds both from the
            // first hour, so the -1 starting values never take part. Example: temperatures 12, 18
            // and 15 give a minimum of 12, a maximum of 18 and mTempRatio 15.
            for (WeatherHour hour : mHourList) {

                if (firstHour || (minTemp > hour.temp)) {
                    minTemp = hour.temp;
                }

                if (firstHour || (maxTemp < hour.temp)) {
                    maxTemp = hour.temp;
                }

                firstHour = false;
            }

            mTempRatio = ((minTemp + maxTemp) / 2);

            // Sun times are computed here only when there are hours to plot; drawBackground
            // computes them later if they are still missing.
            preDrawInit();
        }

        // The measured width depends on mListSize, so a layout pass is needed and not just a
        // redraw.
        requestLayout();
    }

    protected void preDrawInit() {
        // The current day, hour and minute are read in the location's time zone.
        Calendar currCal = Calendar.getInstance(mTZ);
        mCurrDayOfMonth = currCal.get(Calendar.DAY_OF_MONTH);
        mCurrHourOfDay = currCal.get(Calendar.HOUR_OF_DAY);
        mCurrMinute = currCal.get(Calendar.MINUTE);

        Calendar calNow = Calendar.getInstance(mTZ);
        mTdySunrise = new SunriseSunset().getSunrise(mLat, mLon, calNow.getTime(), mTZ);
        // getSunset's result is put into a calendar and then switched to mTZ, so its day, hour and
        // minute fields are read in the location's zone, matching the fields of the hour list.
        mTdySunset = Calendar.getInstance();
        mTdySunset.setTime(new SunriseSunset().getSunset(mLat, mLon, calNow.getTime(), mTZ));
        mTdySunset.setTimeZone(mTZ);
        // Each add moves calNow on one calendar day, so the three pairs cover today, tomorrow and
        // the day after.
        calNow.add(Calendar.DATE, 1);
        mTmmrSunrise = new SunriseSunset().getSunrise(mLat, mLon, calNow.getTime(), mTZ);
        mTmmrSunset = Calendar.getInstance();
        mTmmrSunset.setTime(new SunriseSunset().getSunset(mLat, mLon, calNow.getTime(), mTZ));
        mTmmrSunset.setTimeZone(mTZ);
        calNow.add(Calendar.DATE, 1);
        mDayAfterTmmrSunrise = new SunriseSunset().getSunrise(mLat, mLon, calNow.getTime(), mTZ);
        mDayAfterTmmrSunset = Calendar.getInstance();
        mDayAfterTmmrSunset.setTime(new SunriseSunset().getSunset(mLat, mLon, calNow.getTime(), mTZ));
        mDayAfterTmmrSunset.setTimeZone(mTZ);
    }

    /**
     * Paints alternating day and night bands between the chart top and bottom. prevSSX tracks the
     * x where the current band began. When an hour matches one of the six sun events, the method
     * fills from prevSSX to the event's x in the current colour, records a dot there and switches
     * colour for the next band. It also creates the fresh mPoints and mDayNightPoints that onDraw
     * then fills and reads.
     */
    protected void drawBackground(Canvas canvas) {
        int curHourIndex = 0;
        int nextHourIndex = 0;
        int prevSSX = 0;
        int srMinX = 0;
        int ssMinX = 0;
        int newSSX = 0;

        // Only today's and tomorrow's times are checked. This also covers a draw that happens
        // before setData has computed them.
        if ((mTdySunrise == null) || (mTdySunset == null) || (mTmmrSunrise == null) || (mTmmrSunset == null)) {
            preDrawInit();
        }

        mPoints = new ArrayList<PointF>();
        mDayNightPoints = new ArrayList<DayNightPoint>();

        if (mListSize > 0) {
            WeatherHour curHour = mHourList.get(curHourIndex);

            // The starting colour depends on where the first hour falls against today's sunrise
            // and sunset. It is day when the hour lies strictly between them, when it is the
            // sunrise hour at or after the sunrise minute, or when it is the sunset hour before
            // the sunset minute; otherwise it is night. Example: with sunrise 6:40 and sunset
            // 19:10, a first hour of 6:50 is day through the second branch.
            if ((curHour.hour > mTdySunrise.get(Calendar.HOUR_OF_DAY))
                    && (curHour.hour < mTdySunset.get(Calendar.HOUR_OF_DAY))) {
                L.d("BackColor - Inside IF");
                mBackgroundPaint.setColor(getResources().getColor(R.color.day_background));
            } else if ((curHour.hour == mTdySunrise.get(Calendar.HOUR_OF_DAY)) && (curHour.min >= mTdySunrise.get(Calendar.MINUTE))
                    && (curHour.hour < mTdySunset.get(Calendar.HOUR_OF_DAY))) {
                L.d("BackColor - Inside ELSE IF 1");
                mBackgroundPaint.setColor(getResources().getColor(R.color.day_background));
            } else if ((curHour.hour > mTdySunrise.get(Calendar.HOUR_OF_DAY)) && (curHour.hour == mTdySunset.get(Calendar.HOUR_OF_DAY))
                    && (curHour.min < mTdySunset.get(Calendar.MINUTE))) {
                L.d("BackColor - Inside ELSE IF 2");
                mBackgroundPaint.setColor(getResources().getColor(R.color.day_background));
            } else {
                L.d("BackColor - Inside ELSE");
                mBackgroundPaint.setColor(getResources().getColor(R.color.night_background));
            }
        }
        // Only hours 0 to n-2 are checked, because each index pairs an hour with the next. The
        // else-if chain records at most one event per hour, the first that matches.
        for (int index = 1; index < mListSize; index++) {
            curHourIndex = index - 1;
            nextHourIndex = index;

            WeatherHour curHour = mHourList.get(curHourIndex);
            WeatherHour nextHour = mHourList.get(nextHourIndex);

            // A null hour ends the background early, and the final band is then left undrawn.
            if ((curHour == null) || (nextHour == null)) {
                L.e("Weather hour is null");
                return;
            }

            if ((curHour.dayOfMonth == mTdySunrise.get(Calendar.DAY_OF_MONTH)) && (curHour.hour == mTdySunrise.get(Calendar.HOUR_OF_DAY))) {
                // The event's x is the start of the hour's column plus the minute's share of the
                // column: index 5, width 40 px and minute 30 give 200 + 20 = 220.
                srMinX = (int) ((curHourIndex * mHourWidth) + ((mHourWidth * mTdySunrise.get(Calendar.MINUTE)) / 60));
                mDayNightPoints.add(new DayNightPoint(srMinX, mChartBottom, mSunriseDotPaint));
                Rect backRect = new Rect(prevSSX, mChartTop, srMinX, mChartBottom);
                canvas.drawRect(backRect, mBackgroundPaint);

                prevSSX = srMinX;
                mBackgroundPaint.setColor(getResources().getColor(R.color.day_background));
            } else if ((curHour.dayOfMonth == mTdySunset.get(Calendar.DAY_OF_MONTH)) && (curHour.hour == mTdySunset.get(Calendar.HOUR_OF_DAY))) {
                ssMinX = (int) ((curHourIndex * mHourWidth) + ((mHourWidth * mTdySunset.get(Calendar.MINUTE)) / 60));
                mDayNightPoints.add(new DayNightPoint(ssMinX, mChartBottom, mSunsetDotPaint));
                Rect backRect = new Rect(prevSSX, mChartTop, ssMinX, mChartBottom);
                canvas.drawRect(backRect, mBackgroundPaint);

                prevSSX = ssMinX;
                mBackgroundPaint.setColor(getResources().getColor(R.color.night_background));
            } else if ((curHour.dayOfMonth == mTmmrSunrise.get(Calendar.DAY_OF_MONTH)) && (curHour.hour == mTmmrSunrise.get(Calendar.HOUR_OF_DAY))) {
                srMinX = (int) ((curHourIndex * mHourWidth) + ((mHourWidth * mTmmrSunrise.get(Calendar.MINUTE)) / 60));
                mDayNightPoints.add(new DayNightPoint(srMinX, mChartBottom, mSunriseDotPaint));
                Rect backRect = new Rect(prevSSX, mChartTop, srMinX, mChartBottom);
                canvas.drawRect(backRect, mBackgroundPaint);

                prevSSX = srMinX;
                mBackgroundPaint.setColor(getResources().getColor(R.color.day_background));
            } else if ((curHour.dayOfMonth == mTmmrSunset.get(Calendar.DAY_OF_MONTH)) && (curHour.hour == mTmmrSunset.get(Calendar.HOUR_OF_DAY))) {
                ssMinX = (int) ((curHourIndex * mHourWidth) + ((mHourWidth * mTmmrSunset.get(Calendar.MINUTE)) / 60));
                mDayNightPoints.add(new DayNightPoint(ssMinX, mChartBottom, mSunsetDotPaint));
                Rect backRect = new Rect(prevSSX, mChartTop, ssMinX, mChartBottom);
                canvas.drawRect(backRect, mBackgroundPaint);

                prevSSX = ssMinX;
                mBackgroundPaint.setColor(getResources().getColor(R.color.night_background));
            } else if ((curHour.dayOfMonth == mDayAfterTmmrSunrise.get(Calendar.DAY_OF_MONTH))
                    && (curHour.hour == mDayAfterTmmrSunrise.get(Calendar.HOUR_OF_DAY))) {
                srMinX = (int) ((curHourIndex * mHourWidth) + ((mHourWidth * mDayAfterTmmrSunrise.get(Calendar.MINUTE)) / 60));
                mDayNightPoints.add(new DayNightPoint(srMinX, mChartBottom, mSunriseDotPaint));
                Rect backRect = new Rect(prevSSX, mChartTop, srMinX, mChartBottom);
                canvas.drawRect(backRect, mBackgroundPaint);

                prevSSX = srMinX;
                mBackgroundPaint.setColor(getResources().getColor(R.color.day_background));
            } else if ((curHour.dayOfMonth == mDayAfterTmmrSunset.get(Calendar.DAY_OF_MONTH))
                    && (curHour.hour == mDayAfterTmmrSunset.get(Calendar.HOUR_OF_DAY))) {
                ssMinX = (int) ((curHourIndex * mHourWidth) + ((mHourWidth * mDayAfterTmmrSunset.get(Calendar.MINUTE)) / 60));
                mDayNightPoints.add(new DayNightPoint(ssMinX, mChartBottom, mSunsetDotPaint));
                Rect backRect = new Rect(prevSSX, mChartTop, ssMinX, mChartBottom);
                canvas.drawRect(backRect, mBackgroundPaint);

                prevSSX = ssMinX;
                mBackgroundPaint.setColor(getResources().getColor(R.color.night_background));
            }
        }

        // The final band runs from the last event to the right edge, (n - 1) * width, which
        // matches the measured width. With a single hour nextHourIndex stays 0, so the band has no
        // width.
        newSSX = (int) (nextHourIndex * mHourWidth);
        Rect backRect = new Rect(prevSSX, mChartTop, newSSX, mChartBottom);
        canvas.drawRect(backRect, mBackgroundPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long drawStartTime = System.currentTimeMillis();
        boolean dataSet = isDataSet();

        // An empty list delivered by setData leaves the view blank.
        if ((mIsDataSetup) && (mListSize == 0)) {
            return;
        }

        if (dataSet == false) {
            canvas.drawText(getResources().getString(R.string.loading), (mViewWidth / 2), (mViewHeight / 2), mErrorTextPaint);

            return;
        }

        try {
            // Exceptions from the background are logged and drawing continues; the rest of onDraw
            // relies on the lists that drawBackground created.
            drawBackground(canvas);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }

        canvas.drawLine(0, mChartBottom, mViewWidth, mChartBottom, mBottomEdgetLinePaint);

        // The baseline anchor at the left edge lets the first fill path start on the bottom line
        // and rise to the first temperature.
        mPoints.add(new PointF(0, mChartBottom));

        String currDayOfWeek = "";

        WeatherHour wHour0 = mHourList.get(0);

        String strHour0 = DateTimeUtil.getNarrowHourString(wHour0.hour, PrefsUtil.isClockType12Hour(getContext()));
        canvas.drawText(strHour0.toLowerCase(), 2, mChartBottom + Util.dpToPx(getContext(), 16), mTimeTextPaint);

        // The weekday name under the first hour is drawn only when that hour is 21 or earlier.
        if (wHour0.hour <= 21) {
            currDayOfWeek =  ( wHour0.dayOfWeek != null ? wHour0.dayOfWeek : "");
            canvas.drawText(currDayOfWeek, 2, mChartBottom + Util.dpToPx(getContext(), 30), mTimeTextPaint);
        }

        float phTemp = wHour0.temp;
        String deg = Html.fromHtml("&deg;").toString();
        float graphX1 = 0 * mHourWidth;
        // Temperature maps to y as half the view height minus the difference from the midpoint
        // times ZOOM_LEVEL, so warmer hours sit higher. Example: with height 200, midpoint 15 and
        // ZOOM_LEVEL 4, a temperature of 18 gives 100 - 12 = 88.
        float graphY1 = (mViewHeight / 2) - ((phTemp - mTempRatio) * ZOOM_LEVEL);
        mPoints.add(new PointF(graphX1, graphY1));

        String strTemp = String.valueOf((int) wHour0.temp) + deg;
        // Temperature labels sit 25 px above their point, shifted half a column to the right.
        canvas.drawText(strTemp, graphX1 + ((int) mHourWidth / 2), graphY1 - 25, mTempTextPaint);

        for (int index = 1; index < mListSize; index++) {

            int curHourIndex = index - 1;
            int nextHourIndex = index;

            WeatherHour curHour = mHourList.get(curHourIndex);
            WeatherHour nextHour = mHourList.get(nextHourIndex);

            if ((curHour == null) || (nextHour == null)) {
                L.e("Weather hour is null");
                return;
            }

            float prevTemp = curHour.temp;
            float nextTemp = nextHour.temp;

            float graphX = curHourIndex * mHourWidth;
            float graphX2 = nextHourIndex * mHourWidth;
            float graphY = (mViewHeight / 2) - ((prevTemp - mTempRatio) * ZOOM_LEVEL);
            float graphY2 = (mViewHeight / 2) - ((nextTemp - mTempRatio) * ZOOM_LEVEL);

            // One point is added per iteration for the next hour, so mPoints ends with n + 1
            // entries: the anchor plus one per hour.
            mPoints.add(new PointF(graphX2, graphY2));

            canvas.drawLine(graphX, graphY, graphX2, graphY2, mLinePaint);

            // mCurrChanceOfRain is overwritten on each hour that has rain and reset to 0 on each
            // dry one. The percentage text appears only on hours divisible by three, at a fixed
            // height near the top.
            if (curHour.precipitationProbability > 0) {
                if ((curHour.hour % 3) == 0 && index != 0) {
                    mCurrChanceOfRain = curHour.precipitationProbability;

                    String strChanceOfRain = String.valueOf(curHour.precipitationProbability) + "%";
                    canvas.drawText(strChanceOfRain, graphX + ((int) mHourWidth / 2), Util.dpToPx(getContext(), 12), mPrecipTextPaint);
                }

                // rain icon for the probability rounded up to the next 10 percent
                String resName = "ic_rain_" + (int) (((float) Math.ceil(curHour.precipitationProbability / 10.0f)) * 10.0f);
                // Example: 34 percent gives ic_rain_40 and 100 gives ic_rain_100. getIdentifier
                // returns 0 when no drawable has that name, and then no icon is drawn. Each bitmap
                // is decoded for its hour and recycled right after drawing.
                int ic_rain = getResources().getIdentifier(resName, "drawable", getContext().getPackageName());

                if (ic_rain != 0) {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), ic_rain);
                    canvas.drawBitmap(bmp, graphX, mChartTop, null);
                    bmp.recycle();
                }
            } else {
                mCurrChanceOfRain = 0;
            }

            // Hours divisible by three get a longer two-part tick, an hour label and a temperature
            // label; other hours get only a short two-part tick.
            if ((nextHour.hour % 3) == 0) {
                canvas.drawLine(graphX2, mChartBottom - 30, graphX2, mChartBottom - 20, mOnHourLinePaint);
                canvas.drawLine(graphX2, mChartBottom - 10, graphX2, mChartBottom, mOnHourLinePaint);

                String strHour = DateTimeUtil.getNarrowHourString(nextHour.hour, PrefsUtil.isClockType12Hour(getContext()));
                canvas.drawText(strHour.toLowerCase(), graphX2, mChartBottom + Util.dpToPx(getContext(), 16), mTimeTextPaint);

                // A new weekday name is drawn when the day changes, but only when at least three
                // points still follow this one.
                if (currDayOfWeek.equalsIgnoreCase(nextHour.dayOfWeek) == false) {
                    if (nextHourIndex < mListSize - 3) {
                        currDayOfWeek = (nextHour.dayOfWeek != null ? nextHour.dayOfWeek : "");
                        canvas.drawText(currDayOfWeek, graphX2, mChartBottom + Util.dpToPx(getContext(), 30), mTimeTextPaint);
                    }
                }

                String strCurrTemp = String.valueOf((int) nextHour.temp) + deg;
                canvas.drawText(strCurrTemp, graphX2 + ((int) mHourWidth / 2), graphY2 - 25, mTempTextPaint);
            } else {
                canvas.drawLine(graphX2, mChartBottom - 15, graphX2, mChartBottom - 10, mOffHourLinePaint);
                canvas.drawLine(graphX2, mChartBottom - 5, graphX2, mChartBottom, mOffHourLinePaint);
            }
        }

        // The fill is split into two paths that share one point, so they meet. With 25 hours
        // mPoints has 26 entries: the first path uses entries 0 to 12 and the second uses 12 to
        // 25.
        Path pathFill = getGraphFillPath(0, mPoints.size() / 2);
        if (pathFill != null) {
            canvas.drawPath(pathFill, mGraphFillPaint);
        }

        pathFill = getGraphFillPath((mPoints.size() / 2) - 1, mPoints.size());
        if (pathFill != null) {
            canvas.drawPath(pathFill, mGraphFillPaint);
        }

        // The sun dots are drawn last, after the fill and the line.
        for (DayNightPoint dayNightPoint : mDayNightPoints) {
            canvas.drawCircle(dayNightPoint.mX, dayNightPoint.mY, SS_CIRCLE_RADIUS, dayNightPoint.mPaint);
        }

        long drawTime = System.currentTimeMillis() - drawStartTime;
        L.d("TZ: %s, DrawTime: %d", (mTZ != null ? mTZ.getDisplayName() : "null"), drawTime);
    }

    /**
     * Builds a closed shape. It runs from mPoints[start] through the points up to end - 1, goes
     * straight down to mChartBottom under the last x, then back along the bottom to under the
     * start x. For the first half, start is the baseline anchor, so that side begins on the bottom
     * line.
     */
    public Path getGraphFillPath(int start, int end) {
        if ((mPoints == null) || (start < 0 && end > mPoints.size())) {
            return null;
        }

        Path path = new Path();
        float x = mPoints.get(start).x;
        float y = mPoints.get(start).y;

        float oldX = x;

        if (mPoints.size() > 0) {
            path.moveTo(x, y);
        }

        for (int i = start; i < end; i++) {
            x = mPoints.get(i).x;
            y = mPoints.get(i).y;

            path.lineTo(x, y);
        }

        // this will complete the rectangle
        path.lineTo(x, mChartBottom);
        path.lineTo(oldX, mChartBottom);

        path.close();

        return path;
    }

    /**
     * Marker for a sunrise or sunset, holding a position and the paint that gives its colour.
     * drawBackground creates these at the event's x on the bottom line, and onDraw draws them as
     * circles of SS_CIRCLE_RADIUS.
     */
    public class DayNightPoint {
        public float mX;
        public float mY;
        public Paint mPaint;

        public DayNightPoint(float x, float y, Paint paint) {
            this.mX = x;
            this.mY = y;
            this.mPaint = paint;
        }
    }
}
