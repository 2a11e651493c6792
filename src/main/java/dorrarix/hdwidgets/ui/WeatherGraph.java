/*
 * Renders an hourly weather strip: a temperature line over day and night background bands, with
 * precipitation percentages and rain icons along the top, and ticks, times, day names and
 * temperatures every three hours along the bottom. setData stores the hours, location and zone,
 * derives the midpoint temperature that centres the line, computes sunrise and sunset calendars
 * through preDrawInit, and requests a new layout so onMeasure can size the view at one hour width
 * per interval. onDraw first calls drawBackground, which paints the bands and resets mPoints and
 * mDayNightPoints, then plots the line and collects its points, which getGraphFillPath turns into
 * filled polygons. Pixel sizes come from the display density and dimension resources, and the
 * chart area runs from CHART_PADDING_TOP down to the view height minus CHART_PADDING_BOTTOM.
 */
package dorrarix.hdwidgets.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import dorrarix.hdwidgets.lib.R;
import dorrarix.util.DateTimeUtil;
import dorrarix.util.ExceptionLogger;
import dorrarix.util.L;
import dorrarix.util.PrefsUtil;
import dorrarix.util.Util;
import dorrarix.weather.SunriseSunset;
import dorrarix.weather.model.WeatherHour;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WeatherGraph extends View
{

	/**
	 * Vertical pixels per degree of temperature difference from mTempRatio; at density 2 this is
	 * 4. These four values are static, so every constructor call resets them for all instances
	 * from its own display density.
	 */
	public static int ZOOM_LEVEL;
	public static int CHART_PADDING_TOP;
	public static int CHART_PADDING_BOTTOM;
	/**
	 * Radius of the circles drawn for each DayNightPoint.
	 */
	public static int SS_CIRCLE_RADIUS;
	/**
	 * Set by setData even when the list is null or empty, so onDraw can tell "data arrived but has
	 * no hours" (draw nothing) apart from "no data yet" (draw the loading text).
	 */
	protected boolean mIsDataSetup;

	protected List<WeatherHour> mHourList;
	protected int mListSize;
	/**
	 * Pixels between consecutive hours on the x axis; hour i is plotted at i * mHourWidth.
	 */
	protected float mHourWidth;
	protected int mCurrDayOfMonth;
	protected int mCurrHourOfDay;
	protected int mCurrMinute;
	protected List<PointF> mPoints;
	protected List<DayNightPoint> mDayNightPoints;

	/**
	 * Midpoint of the lowest and highest temperature in the list, plotted at half the view height;
	 * -1 until setData finds at least one hour.
	 */
	protected float mTempRatio;
	/**
	 * Rewritten on each loop step in onDraw, so after a draw it reflects the last hour the
	 * precipitation check processed.
	 */
	protected int mCurrChanceOfRain = 0;
	protected int mViewHeight;
	protected int mViewWidth;
	protected int mChartBottom;
	protected int mChartTop;
	/**
	 * Sunrise and sunset calendars for today and the next two days in mTZ; drawBackground matches
	 * each one against an hour's day of month and hour to find where a band changes colour.
	 */
	protected Calendar mTdySunrise;
	protected Calendar mTdySunset;
	protected Calendar mTmmrSunrise;
	protected Calendar mTmmrSunset;
	protected Calendar mDayAfterTmmrSunrise;
	protected Calendar mDayAfterTmmrSunset;

	/**
	 * Set by preDrawInit when the solar calculation finds no sunrise (all night) or no sunset (all
	 * day); either one makes drawBackground paint a single band.
	 */
	protected boolean mIs24Night = false;
	protected boolean mIs24Day = false;

	protected double mLat;

	protected double mLon;

	protected TimeZone mTZ;
	protected Paint mErrorTextPaint;
	protected Paint mTimeTextPaint;
	protected Paint mPrecipTextPaint;
	protected Paint mTempTextPaint;
	protected Paint mTempCirclePaint;
	protected Paint mSunriseDotPaint;
	protected Paint mSunsetDotPaint;

	protected Paint mBackgroundPaint;

	protected Paint mLinePaint;
	protected Paint mOffHourLinePaint;
	protected Paint mOnHourLinePaint;	
	protected Paint mBottomEdgetLinePaint;
	protected Paint mGraphFillPaint;

	public WeatherGraph(Context context, AttributeSet attrs) {
		super(context,attrs);

		float density = getResources().getDisplayMetrics().density;
		ZOOM_LEVEL = (int)(2 * density);
		CHART_PADDING_TOP = (int)(18 * density);
		CHART_PADDING_BOTTOM = (int)(34 * density);
		SS_CIRCLE_RADIUS = (int)(4 * density);
		
		int hourWidthPx = (int) getResources().getDimension(R.dimen.weather_graph_hour_width);
		int fontSizePx = (int) getResources().getDimension(R.dimen.weather_graph_font_size);
		int fontSizePxSmall = (int) getResources().getDimension(R.dimen.weather_graph_temp_font_size);				
		mViewHeight = (int) getResources().getDimension(R.dimen.weather_graph_height);
		mHourWidth = hourWidthPx;
		mHourList = null;
		mListSize = 0;
		mLat = 0;
		mLon = 0;
		// Placeholder zone until setData supplies one; TimeZone.getTimeZone returns GMT for an ID
		// it does not recognise.
		mTZ = TimeZone.getDefault();
		mIsDataSetup = false;

		Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.TTF");

		Typeface robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.TTF");

		Typeface robotoCondensedLight = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Light.TTF");
		
		// Only used for the loading text, which onDraw centres on the view.
		mErrorTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mErrorTextPaint.setColor(Color.RED);
		mErrorTextPaint.setTextSize(25f);
		mErrorTextPaint.setTextAlign(Align.CENTER);

		mTimeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTimeTextPaint.setColor(Color.WHITE);
		mTimeTextPaint.setTextSize(fontSizePx);
		mTimeTextPaint.setTypeface(robotoCondensedLight);
		mTimeTextPaint.setTextAlign(Align.LEFT);
		
		mPrecipTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPrecipTextPaint.setColor(Color.WHITE);
		mPrecipTextPaint.setTextSize(fontSizePx);
		mPrecipTextPaint.setTypeface(robotoCondensedLight);
		mPrecipTextPaint.setTextAlign(Align.CENTER);
	
		mTempTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTempTextPaint.setColor(Color.WHITE);
		mTempTextPaint.setTextSize(fontSizePxSmall);
		mTempTextPaint.setTypeface(robotoLight);
		mTempTextPaint.setTextAlign(Align.CENTER);

		mTempCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTempCirclePaint.setColor(Color.WHITE);
		mTempCirclePaint.setTextAlign(Align.CENTER);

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
		// Dashed stroke for the short ticks on hours that are not a multiple of three;
		// mOnHourLinePaint below is the longer, brighter one used every third hour.
		mOffHourLinePaint.setPathEffect(new DashPathEffect(new float[] {5,5,5}, 1));
		
		mOnHourLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mOnHourLinePaint.setColor(Color.WHITE);
		mOnHourLinePaint.setStrokeWidth(3);
		mOnHourLinePaint.setStyle(Paint.Style.STROKE);
		mOnHourLinePaint.setPathEffect(new DashPathEffect(new float[] {10,5,10}, 1));
		
		mBottomEdgetLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBottomEdgetLinePaint.setColor(getResources().getColor(R.color.bottom_edge));
		mBottomEdgetLinePaint.setStrokeWidth(2);
		
		mGraphFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mGraphFillPaint.setColor(getResources().getColor(R.color.temperature_background));


		// getWidth and getHeight are still 0 before layout; onSizeChanged calls this again once
		// the real size is known.
		calculateViewHeightWidth();
	}

	/**
	 * Caches the view size and the chart's vertical bounds. Example: a height of 200px at density
	 * 2 gives top 36 and bottom 200 - 68 = 132.
	 */
	protected void calculateViewHeightWidth() {
		mViewWidth = getWidth();
		mViewHeight = getHeight();
		mChartTop = CHART_PADDING_TOP;
		mChartBottom = mViewHeight - CHART_PADDING_BOTTOM;
	}

	/**
	 * Width is one mHourWidth per gap between hours, so the last hour falls exactly on the right
	 * edge: 25 hours at 40px give 24 * 40 = 960px. With no hours it falls back to the screen
	 * width, and the height is always taken from the parent's spec.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
		if(mListSize != 0){
			width = (int)mHourWidth * (mListSize-1);
		}else{
			width = getResources().getDisplayMetrics().widthPixels;
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Refreshes the cached sizes, since onDraw and drawBackground place everything relative to
	 * mViewHeight, mViewWidth and the chart bounds.
	 */
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		calculateViewHeightWidth();		
	}

	/**
	 * False only before setData has supplied a list, so onDraw shows the loading text in that
	 * state.
	 */
	boolean isDataSet()
	{
		return mHourList != null && mTZ != null;
	}


	/**
	 * Replaces all plotted data and recomputes the derived state. Example: temperatures 10 to 20
	 * give mTempRatio 15, so a 15-degree hour sits at mid-height. Sun times are only computed when
	 * there is at least one hour. requestLayout is needed because the measured width depends on
	 * mListSize.
	 */
	public void setData(List<WeatherHour> hourList, double lat, double lon, String timezoneID)
	{
		mIsDataSetup = true;
		mHourList       = hourList;
		mListSize       = mHourList == null ? 0 : mHourList.size();
		mLat            = lat;
		mLon            = lon;
		mTZ = TimeZone.getTimeZone(timezoneID);

		mTempRatio = -1;
		if (mHourList != null) {
			if (mListSize > 0) {
				float minTemp = Float.POSITIVE_INFINITY;
				float maxTemp = Float.NEGATIVE_INFINITY;
				for (WeatherHour hr : mHourList) {
					if (minTemp > hr.temp) {
						minTemp = hr.temp;
					}
					if (maxTemp < hr.temp) {
						maxTemp = hr.temp;
					}
				}
				mTempRatio = (minTemp + maxTemp)/2;
				preDrawInit();
			}
		}		
		requestLayout();
	}




	/**
	 * Reads the current date and time in mTZ, then asks SunriseSunset for today's sunrise and
	 * sunset, returning early when either is missing. When both exist it also computes tomorrow's
	 * and the day after's, stepping one Calendar reads forward a day at a time. After an early
	 * return, the calendars for later events keep whatever values they had before.
	 */
	protected void preDrawInit() {
		mIs24Night = false;
		mIs24Day = false;
		Calendar calendar = Calendar.getInstance(mTZ);
		mCurrDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		mCurrHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		mCurrMinute = calendar.get(Calendar.MINUTE);

		//Sunrise Sunset initializations

		Calendar tmmr = Calendar.getInstance(mTZ);
		// getSunrise already yields a Calendar in mTZ, while getSunset yields a Date, which is why
		// sunsets are wrapped separately here and in sunsetOn.
		mTdySunrise = new SunriseSunset().getSunrise(mLat,mLon,tmmr.getTime(), mTZ);		
		if(mTdySunrise == null){ // no sunrise today, so it is night all day
			mIs24Night = true;
			return;
		}

		// The instant is set first and the zone second, so the calendar keeps the instant and
		// reports its hour and minute in mTZ, which is how drawBackground compares them.
		mTdySunset =  Calendar.getInstance();
		Date tdySet = new SunriseSunset().getSunset(mLat,mLon,tmmr.getTime(), mTZ);
		if(tdySet == null){
			mIs24Day = true;
			return;
		}
		mTdySunset.setTime(tdySet);
		mTdySunset.setTimeZone(mTZ);

		//Get tomorrow's sunrise sunset times
		tmmr.add(Calendar.DAY_OF_MONTH, 1);
		mTmmrSunrise = new SunriseSunset().getSunrise(mLat,mLon,tmmr.getTime(), mTZ);

		mTmmrSunset = sunsetOn(tmmr.getTime());

		//Get day after tomorrow's sunrise sunset times
		tmmr.add(Calendar.DAY_OF_MONTH, 1);
		mDayAfterTmmrSunrise = new SunriseSunset().getSunrise(mLat,mLon,tmmr.getTime(), mTZ);

		mDayAfterTmmrSunset = sunsetOn(tmmr.getTime());
	}

	/**
	 * The sunset on the given day, in mTZ, or null when the sun does not set that day.
	 */
	private Calendar sunsetOn(Date day) {
		Date set = new SunriseSunset().getSunset(mLat,mLon,day, mTZ);
		if(set == null){
			return null;
		}
		Calendar sunset = Calendar.getInstance();
		sunset.setTime(set);
		sunset.setTimeZone(mTZ);
		return sunset;
	}


	/**
	 * Paints the chart area in day or night colour. The colour at the left edge comes from the
	 * first hour's time against today's sunrise and sunset. Then each hour that contains a sun
	 * event closes the current band at that event's position and switches colour. For example,
	 * with sunrise at 6:40 and sunset at 19:15, a first hour of 6:00 fails the minute test and
	 * starts at night, while 7:00 starts in the day.
	 */
	protected void drawBackground(Canvas canvas)
	{
		// Recomputes the sun times whenever a needed calendar is missing. After an all-day or
		// all-night early return in preDrawInit this happens on every draw.
		if(mTdySunrise == null || mTdySunset == null || mTmmrSunrise == null || mTmmrSunset == null){
			preDrawInit();
		}
		
		// Fresh lists on every draw, so points never accumulate across redraws; onDraw appends to
		// mPoints after this returns.
		mPoints = new ArrayList<PointF>();
		mDayNightPoints = new ArrayList<DayNightPoint>();

		//Draw initial background
		Rect backgroundRectangle = new Rect(0, mChartTop, (int)(mListSize * mHourWidth), mChartBottom);
		// With no sunrise or no sunset there are no transitions, so one rectangle covers the whole
		// width and the band loop is skipped.
		if(mIs24Day){
			mBackgroundPaint.setColor(getResources().getColor(R.color.day_background));
			canvas.drawRect(backgroundRectangle, mBackgroundPaint);
			return;
		}else if(mIs24Night){
			mBackgroundPaint.setColor(getResources().getColor(R.color.night_background));
			canvas.drawRect(backgroundRectangle, mBackgroundPaint);
			return;
		}
		
		int rectLeft = 0;
		if (mListSize > 0) {
			WeatherHour wh = mHourList.get(0);
			if (wh.hour > mTdySunrise.get(Calendar.HOUR_OF_DAY) && wh.hour < mTdySunset.get(Calendar.HOUR_OF_DAY)) {
				L.d("BackColor - Inside IF");
				mBackgroundPaint.setColor(getResources().getColor(R.color.day_background));
			}
			else if (wh.hour == mTdySunrise.get(Calendar.HOUR_OF_DAY) && wh.min >= mTdySunrise.get(Calendar.MINUTE) && wh.hour < mTdySunset.get(Calendar.HOUR_OF_DAY)) {
				L.d("BackColor - Inside ELSE IF 1");
				mBackgroundPaint.setColor(getResources().getColor(R.color.day_background));
			}
			else if (wh.hour > mTdySunrise.get(Calendar.HOUR_OF_DAY) && wh.hour == mTdySunset.get(Calendar.HOUR_OF_DAY) && wh.min < mTdySunset.get(Calendar.MINUTE)) {
				L.d("BackColor - Inside ELSE IF 2");
				mBackgroundPaint.setColor(getResources().getColor(R.color.day_background));
			}
			else {
				L.d("BackColor - Inside ELSE");
				mBackgroundPaint.setColor(getResources().getColor(R.color.night_background));
			}
		}
		// Looks at each pair of consecutive hours and checks whether the earlier one contains a
		// sun event. The else-if chain handles at most one event per hour. Matching uses only day
		// of month and hour, not month.
		for (int i=1; i<mListSize; i++) {
			WeatherHour hourPrev = mHourList.get(i-1);
			WeatherHour hourCurr = mHourList.get(i);
			// Stops without drawing the closing rectangle, leaving the rest of the chart
			// unpainted.
			if (hourPrev == null || hourCurr == null) {
				L.e("Weather hour is null");
				return;
			}
			
			int stripesAt = 0;
			
			if(hourPrev.dayOfMonth == mTdySunrise.get(Calendar.DAY_OF_MONTH) && hourPrev.hour == mTdySunrise.get(Calendar.HOUR_OF_DAY)) {
				// Event x position is the hour's left edge plus the fraction of the hour that has
				// passed. Example: mHourWidth 40, i-1 = 3, minute 30 gives 120 + 40 * 30 / 60 =
				// 140. The band so far is drawn in the old colour up to that point before the
				// colour changes.
				stripesAt = (int)((i-1) * mHourWidth + ((mHourWidth * mTdySunrise.get(Calendar.MINUTE)) / 60));
				backgroundRectangle = new Rect(rectLeft, mChartTop, stripesAt, mChartBottom);
				canvas.drawRect(backgroundRectangle, mBackgroundPaint);
				rectLeft = stripesAt;
				
				mBackgroundPaint.setColor(getResources().getColor(R.color.day_background));
			}else if(hourPrev.dayOfMonth == mTdySunset.get(Calendar.DAY_OF_MONTH) && hourPrev.hour == mTdySunset.get(Calendar.HOUR_OF_DAY)) {
				stripesAt = (int)((i-1) * mHourWidth + ((mHourWidth * mTdySunset.get(Calendar.MINUTE)) / 60));
				backgroundRectangle = new Rect(rectLeft, mChartTop, stripesAt, mChartBottom);
				canvas.drawRect(backgroundRectangle, mBackgroundPaint);
				rectLeft = stripesAt;				
				
				mBackgroundPaint.setColor(getResources().getColor(R.color.night_background));
			}else if(hourPrev.dayOfMonth == mTmmrSunrise.get(Calendar.DAY_OF_MONTH) && hourPrev.hour == mTmmrSunrise.get(Calendar.HOUR_OF_DAY)) {
				stripesAt = (int)((i-1) * mHourWidth + ((mHourWidth * mTmmrSunrise.get(Calendar.MINUTE)) / 60));
				backgroundRectangle = new Rect(rectLeft, mChartTop, stripesAt, mChartBottom);
				canvas.drawRect(backgroundRectangle, mBackgroundPaint);
				rectLeft = stripesAt;				
				
				mBackgroundPaint.setColor(getResources().getColor(R.color.day_background));
			}else if(hourPrev.dayOfMonth == mTmmrSunset.get(Calendar.DAY_OF_MONTH) && hourPrev.hour == mTmmrSunset.get(Calendar.HOUR_OF_DAY)) {
				stripesAt = (int)((i-1) * mHourWidth + ((mHourWidth * mTmmrSunset.get(Calendar.MINUTE)) / 60));
				backgroundRectangle = new Rect(rectLeft, mChartTop, stripesAt, mChartBottom);
				canvas.drawRect(backgroundRectangle, mBackgroundPaint);
				rectLeft = stripesAt;				
				
				mBackgroundPaint.setColor(getResources().getColor(R.color.night_background));
			}else if(hourPrev.dayOfMonth == mDayAfterTmmrSunrise.get(Calendar.DAY_OF_MONTH) && hourPrev.hour == mDayAfterTmmrSunrise.get(Calendar.HOUR_OF_DAY)) {
				stripesAt = (int)((i-1) * mHourWidth + ((mHourWidth * mDayAfterTmmrSunrise.get(Calendar.MINUTE)) / 60));
				backgroundRectangle = new Rect(rectLeft, mChartTop, stripesAt, mChartBottom);
				canvas.drawRect(backgroundRectangle, mBackgroundPaint);
				rectLeft = stripesAt;				
				
				mBackgroundPaint.setColor(getResources().getColor(R.color.day_background));
			}else if(hourPrev.dayOfMonth == mDayAfterTmmrSunset.get(Calendar.DAY_OF_MONTH) && hourPrev.hour == mDayAfterTmmrSunset.get(Calendar.HOUR_OF_DAY)) {
				stripesAt = (int)((i-1) * mHourWidth + ((mHourWidth * mDayAfterTmmrSunset.get(Calendar.MINUTE)) / 60));
				backgroundRectangle = new Rect(rectLeft, mChartTop, stripesAt, mChartBottom);
				canvas.drawRect(backgroundRectangle, mBackgroundPaint);
				rectLeft = stripesAt;				
				
				mBackgroundPaint.setColor(getResources().getColor(R.color.night_background));
			}			
		}
		// Closes the last band at the x of the final hour, which matches the width onMeasure gives
		// the view.
		int rightEdge = (int)((mListSize - 1) * mHourWidth);
        backgroundRectangle = new Rect(rectLeft, mChartTop, rightEdge, mChartBottom);
        canvas.drawRect(backgroundRectangle, mBackgroundPaint);
	}




	/**
	 * Draws nothing when setData delivered an empty or null list, and the loading text when no
	 * data has arrived. Otherwise it draws the background, then the line, labels and ticks hour by
	 * hour, then the fill polygons, and finally the sun dots.
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{
		long start = System.currentTimeMillis();
		boolean isDataSet = isDataSet();

		if (mIsDataSetup && mListSize == 0) {
			return;
		}

		if (!isDataSet) {
			canvas.drawText(getResources().getString(R.string.loading),mViewWidth/2,mViewHeight/2,mErrorTextPaint);
			return;
		}

		// A failure while painting the background is logged but does not stop the line and labels
		// from being drawn.
		try{
			drawBackground(canvas);
		}catch (Exception e){
			ExceptionLogger.log(e);
		}

		//Bottom Line
		canvas.drawLine(0, mChartBottom, mViewWidth, mChartBottom, mBottomEdgetLinePaint);


		// mPoints is still null only if drawBackground failed before creating it. The coordinates
		// are logged alongside because the sun calculation depends on them.
		if(mPoints == null){
			mPoints = new ArrayList<PointF>();
			ExceptionLogger.log("lat", ""+mLat);
			ExceptionLogger.log("lon", ""+mLon);
			ExceptionLogger.log("mPoints is null");
		}
		//Start from bottom so we can start fill color.
		mPoints.add(new PointF(0, mChartBottom));

		// Day name last written under the axis; a new one is drawn only when the day changes. It
		// stays empty when the first hour is after 21:00, so the next day's name appears at the
		// first 3-hourly label.
		String lastHeader = "";
		//Draw Time
		WeatherHour wh0 = mHourList.get(0);
		String label = DateTimeUtil.getNarrowHourString(wh0.hour, PrefsUtil.isClockType12Hour(getContext())).toLowerCase();
		canvas.drawText(label, 2, mChartBottom + Util.dpToPx(getContext(),16), mTimeTextPaint);
		if (wh0.hour <= 21) {
			lastHeader = wh0.dayOfWeek != null ? wh0.dayOfWeek : "";
			canvas.drawText(lastHeader, 2, mChartBottom + Util.dpToPx(getContext(),30), mTimeTextPaint);
		}

		//Draw temp and line
		float temp0 = wh0.temp;
		String unit = Html.fromHtml("&deg;").toString();

		final float x0 = 0 * mHourWidth;
		// Warmer hours plot higher. Example: view height 200, ZOOM_LEVEL 4, temperature 18,
		// mTempRatio 15 gives 100 - 3 * 4 = 88.
		final float y0 = (mViewHeight / 2) - ((temp0 - mTempRatio) * ZOOM_LEVEL);

		// mPoints now holds the baseline point and then this point, both at x 0; one point per
		// further hour follows, for mListSize + 1 in total.
		mPoints.add(new PointF(x0, y0));
		canvas.drawText(String.valueOf((int)wh0.temp) + unit, x0 + (int)mHourWidth/2, y0-25, mTempTextPaint);

		// Each step connects hour i-1 to hour i. Precipitation is handled for the earlier hour and
		// ticks and labels for the later one, so every hour after the first gets exactly one tick.
		for (int i=1; i<mListSize; i++) {
			WeatherHour wh1 = mHourList.get(i-1);			
			WeatherHour wh2 = mHourList.get(i);
			if (wh1 == null || wh2 == null) {
				L.e("Weather hour is null");
				return;
			}
			float temp1 = wh1.temp;
			float temp2 = wh2.temp;
			final float x1 = (i-1) * mHourWidth;
			final float x2 = i * mHourWidth;
			final float y1 = (mViewHeight / 2) - ((temp1 - mTempRatio) * ZOOM_LEVEL);
			final float y2 = (mViewHeight / 2) - ((temp2 - mTempRatio) * ZOOM_LEVEL);

			mPoints.add(new PointF(x2, y2));
			//Draw line between temps
			canvas.drawLine(x1, y1, x2, y2, mLinePaint);						

			//Draw Percipitation
			if (wh1.precipitationProbability >= 10) {
				if(wh1.hour % 3 == 0 && i != 0){//Really only need to be drawn every 3 hours
					mCurrChanceOfRain = wh1.precipitationProbability;
					canvas.drawText(String.valueOf(wh1.precipitationProbability)+"%", x1+(int)mHourWidth/2, Util.dpToPx(getContext(),12), mPrecipTextPaint);
				}

				// Rounds the probability up to a multiple of ten to pick the icon, e.g. 23% gives
				// ceil(2.3) = 3 and "ic_rain_30". If no such drawable exists, getIdentifier
				// returns 0 and the icon is skipped.
				String percipRain = "ic_rain_" + (int)(10 * Math.ceil((float)wh1.precipitationProbability / 10.0f));
				int resId = getResources().getIdentifier(percipRain, "drawable", getContext().getPackageName());
				if (resId != 0) {
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
					canvas.drawBitmap(bitmap, x1, mChartTop, null);
					// Each icon is decoded for its own hour and released immediately after
					// drawing.
					bitmap.recycle();
				}
			}else{
				mCurrChanceOfRain = 0;
			}

			//Draw vertical lines and time.
			if(wh2.hour % 3 == 0){ //Only do every 3 hours
				//Draw Segments
				canvas.drawLine(x2, mChartBottom-30, x2, mChartBottom-20, mOnHourLinePaint);
				canvas.drawLine(x2, mChartBottom-10, x2, mChartBottom, mOnHourLinePaint);

				//Draw time
				label = DateTimeUtil.getNarrowHourString(wh2.hour, PrefsUtil.isClockType12Hour(getContext())).toLowerCase();
				canvas.drawText(label, x2, mChartBottom + Util.dpToPx(getContext(),16), mTimeTextPaint);

				//Draw date
				if (!lastHeader.equalsIgnoreCase(wh2.dayOfWeek) && i < mListSize - 3) {
					lastHeader = wh2.dayOfWeek;
					canvas.drawText(lastHeader, x2, mChartBottom + Util.dpToPx(getContext(),30), mTimeTextPaint);
				}

				//Draw Temp			
				canvas.drawText(String.valueOf((int)wh2.temp) + unit, x2 + (int)mHourWidth/2, y2-25, mTempTextPaint);				
			}else{
				//Draw smaller ticks
				canvas.drawLine(x2, mChartBottom-15, x2, mChartBottom-10, mOffHourLinePaint);
				canvas.drawLine(x2, mChartBottom-5, x2, mChartBottom, mOffHourLinePaint);
			}
		}

		//Fill graph line
		Path path = getGraphFillPath(0, mPoints.size()/2);
		if(path != null){
			canvas.drawPath(path, mGraphFillPaint);
		}
		
		path = getGraphFillPath(mPoints.size()/2 - 1, mPoints.size());
		if(path != null){
			canvas.drawPath(path, mGraphFillPaint);
		}
		
		//Draw Sun Dots at the end to keep on top.
		for(DayNightPoint point : mDayNightPoints){
			// Each point carries its own paint, so sunrise and sunset dots can differ in colour.
			canvas.drawCircle(point.mX, point.mY, SS_CIRCLE_RADIUS, point.mPaint);
		}

		long end = System.currentTimeMillis() - start;
		L.d("TZ: %s, DrawTime: %d", mTZ != null ? mTZ.getDisplayName() : "null", end);			
	}

	/**
	 * Builds a closed polygon from the mPoints entries from start up to but not including end,
	 * then drops vertically to mChartBottom at the last x and returns along the baseline to the
	 * first x. It returns null only when mPoints is null or when start is negative and end also
	 * exceeds the list size.
	 */
	public Path getGraphFillPath(int start, int end){
		if(mPoints == null || (start < 0 && end > mPoints.size())){
			return null;			
		}
		
		float startX = 0;
		float startY = 0;
		float currX = 0;
		
		Path path = new Path();	
				
		// The first point is read before the size check below, so callers pass a non-empty list;
		// onDraw always adds at least two points first.
		startX = mPoints.get(start).x;
		startY = mPoints.get(start).y;
		currX = startX;
		
		if(mPoints.size() > 0){			
			path.moveTo(startX, startY);
		}
	
		for(int i=start;i<end;i++){
			currX = mPoints.get(i).x;
			path.lineTo(currX, mPoints.get(i).y);
		}
		
		path.lineTo(currX, mChartBottom);
		path.lineTo(startX, mChartBottom);
		path.close();
		return path;
	}

	/**
	 * Marker for a sun event on the chart: a position and the paint onDraw uses to draw its
	 * circle.
	 */
	public class DayNightPoint {
		public float mX;
		public float mY;
		public Paint mPaint;
		
		public DayNightPoint(float x, float y, Paint paint){
			mX = x;
			mY = y;
			mPaint = paint;			
		}
	}

}
