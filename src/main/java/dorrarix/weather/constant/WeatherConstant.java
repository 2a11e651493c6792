package dorrarix.weather.constant;

/**
 * Constants shared by the weather classes that implement this interface.
 */
public interface WeatherConstant {

	/**
	 * Name of the one setting that points every weather source at another server. It is read as a
	 * system property first, then as a string in the weather preferences. When set, e.g. to
	 * "http://127.0.0.1:8089", it replaces the scheme and host of each request URL, so
	 * "http://api.openweathermap.org/data/2.5/weather?..." becomes
	 * "http://127.0.0.1:8089/data/2.5/weather?...". Unset, each source keeps its real host.
	 */
	public static final String PREF_KEY_BASE_URL = "weather_base_url";
}
