package dorrarix.weather.wunderground;

/**
 * Maps a Weather Underground icon name ("icon" in the feed, e.g. "partlycloudy"), compared
 * case-insensitively, to the AccuWeather-style condition codes the icon packs draw: a day code and
 * a night code.
 */
public enum WUnderGroundIconMapper {
    CHANCE_FLURRIES(21, 43, "CHANCEFLURRIES"),
    CHANCE_RAIN(14, 39, "CHANCERAIN"),
    CHANCE_SLEET(25, 25, "CHANCESLEET"),
    CHANCE_SNOW(23, 44, "CHANCESNOW"),
    CHANCE_TSTORMS(17, 41, "CHANCETSTORMS"),
    CLEAR(1, 33, "CLEAR"),
    CLOUDY(7, 7, "CLOUDY"),
    FLURRIES(19, 43, "FLURRIES"),
    FOG(11, 11, "FOG"),
    HAZY(5, 37, "HAZY"),
    MOSTLY_CLOUDY(6, 38, "MOSTLYCLOUDY"),
    MOSTLY_SUNNY(2, 34, "MOSTLYSUNNY"),
    PARTLY_CLOUDY(3, 35, "PARTLYCLOUDY"),
    PARTLY_SUNNY(4, 36, "PARTLYSUNNY"),
    RAIN(18, 18, "RAIN"),
    SLEET(25, 25, "SLEET"),
    SNOW(22, 22, "SNOW"),
    SUNNY(1, 33, "SUNNY"),
    TSTORMS(15, 15, "TSTORMS"),
    UNKNOWN(7, 7, "UNKNOWN"),

    ;

    private final Integer mDayImageCode;
    private final Integer mNightImageCode;
    private final String mDescription;

    private WUnderGroundIconMapper(Integer dayImageCode, Integer nightImageCode, String description) {
        mDayImageCode = dayImageCode;
        mNightImageCode = nightImageCode;
        mDescription = description;
    }

    /**
     * The day code when isDay is true, otherwise the night code.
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
     * The night prefix of icon URLs ("nt_") and spaces or underscores are ignored, so "nt_clear"
     * and "Partly Cloudy" match too. A null or unknown name returns UNKNOWN (cloudy), so this never
     * returns null.
     */
    public static WUnderGroundIconMapper getImageMapperFromDescription(String description) {
        if (description == null) {
            return UNKNOWN;
        }
        String name = description.trim().toUpperCase(java.util.Locale.ROOT);
        if (name.startsWith("NT_")) {
            name = name.substring(3);
        }
        name = name.replace(" ", "").replace("_", "");

        for (WUnderGroundIconMapper imageMapper : WUnderGroundIconMapper.values()) {
            if (imageMapper.getDescription().equals(name)) {
                return imageMapper;
            }
        }
        return UNKNOWN;
    }
}
