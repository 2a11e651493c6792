/*
 * Maps condition description strings to a pair of image codes, one for day and one for night.
 * Lookup by description ignores case and falls back to SUNNY for any unmatched text, null
 * included. Several descriptions share the same codes, and some entries use one number for both
 * day and night.
 */
package dorrarix.weather.google;

public enum GoogleWeatherImageMapper {
    SUNNY(1, 33, "SUNNY"),
    MOSTLY_SUNNY(2, 34, "MOSTLY SUNNY"),
    PARTLY_SUNNY(3, 35, "PARTLY SUNNY"),
    MOSTLY_CLOUDY(6, 38, "MOSTLY CLOUDY"),
    CLOUDY(7, 38, "CLOUDY"),
    OVERCAST(8, 38, "OVERCAST"),
    FOG(11, 11, "FOG"),
    DUST(11, 11, "DUST"),
    SMOKE(11, 11, "SMOKE"),
    SHOWERS(12, 12, "SHOWERS"),
    SCATTERED_SHOWERS(12, 12, "SCATTERED SHOWERS"),
    LIGHT_RAIN(12, 12, "LIGHT RAIN"),
    THUNDERSTORM(15, 15, "THUNDERSTORM"),
    CHANCE_OF_TSTORM(15, 15, "CHANCE OF TSTORM"),
    CHANCE_OF_STORM(16, 42, "CHANCE OF STORM"),
    RAIN(18, 40, "RAIN"),
    CHANCE_OF_RAIN(18, 40, "CHANCE OF RAIN"),
    FLURRIES(19, 43, "FLURRIES"),
    SNOW(22, 42, "SNOW"),
    ICE_SNOW(22, 42, "ICE/SNOW"),
    CHANCE_OF_SNOW(22, 42, "CHANCE OF SNOW"),
    LIGHT_SNOW(23, 44, "LIGHT SNOW"),
    ICY(24, 24, "ICY"),
    SLEET(25, 25, "SLEET"),
    SNOW_SHOWERS(22, 25, "SNOW SHOWERS"),
    SCATTERED_SNOW_SHOWERS(25, 25, "SCATTERED SNOW SHOWERS"),
    FREEZING_DRIZZLE(26, 26, "FREEZING DRIZZLE"),
    RAIN_AND_SNOW(29, 29, "RAIN AND SNOW"),
    STORM(32, 32, "STORM"),
    WINDY(32, 32, "WINDY"),
    CLEAR(1, 33, "CLEAR"),
    PARTLY_CLOUDY(3, 35, "PARTLY CLOUDY"),
    HAZE(5, 37, "HAZE"),
    SCATTERED_THUNDERSTORMS(17, 41, "SCATTERED THUNDERSTORMS"),
    MIST(21, 43, "MIST"),

    ;

    /**
     * Read by getImageCode when isDay is true and by getDayImageCode, which the parser uses for
     * forecast days after the first.
     */
    private final Integer mDayImageCode;
    private final Integer mNightImageCode;
    private final String mDescription;

    private GoogleWeatherImageMapper(Integer dayImageCode, Integer nightImageCode,
            String description) {
        mDayImageCode = dayImageCode;
        mNightImageCode = nightImageCode;
        mDescription = description;
    }

    /**
     * The parser passes its computed day flag here for the current conditions and the first
     * forecast day.
     */
    public Integer getImageCode(boolean isDay) {
        return isDay ? mDayImageCode : mNightImageCode;
    }

    public Integer getDayImageCode() {
        return mDayImageCode;
    }

    public Integer getNightImageCode() {
        return mNightImageCode;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Scans the constants in declaration order and returns the first case-insensitive match. The
     * parser replaces underscores with spaces before calling, so "chance_of_rain" finds
     * CHANCE_OF_RAIN.
     */
    public static GoogleWeatherImageMapper getImageMapperFromDescription(String description) {
        GoogleWeatherImageMapper[] values = GoogleWeatherImageMapper.values();

        for (GoogleWeatherImageMapper imageMapper : values) {
            if (imageMapper.getDescription().equalsIgnoreCase(description)) {
                return imageMapper;
            }
        }

        // Unknown text, an empty string and null all land here, so callers always get a non-null
        // mapper.
        return SUNNY;
    }

}
