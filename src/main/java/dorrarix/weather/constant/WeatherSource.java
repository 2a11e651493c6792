/*
 * Maps each weather source to a short code and back. Lookup compares codes without regard to case.
 */
package dorrarix.weather.constant;

public enum WeatherSource {
    WeatherBug("wb"),
    AccuWeather("aw"),
    WUnderground("ug"),
    OpenWeather("ow");

    private String code;

    private WeatherSource(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Scans every constant and returns null when nothing matches, including for a null code, since
     * equalsIgnoreCase is false for null.
     */
    public static WeatherSource getWeatherSourceFromCode(String code) {
        WeatherSource enumVal = null;

        for (WeatherSource c : WeatherSource.values()) {
            if (c.getCode().equalsIgnoreCase(code)) {
                enumVal = c;
            }
        }

        return enumVal;
    }
}
