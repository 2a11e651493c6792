/*
 * Imitates the four weather services on the local server, but every answer comes from a table of
 * seventeen cities and a computed climate rather than from observations as the real services give.
 * A point more than 30 km from a listed city finds nothing, and each value depends only on the
 * place, the local date or hour and fixed hashes, so a forecast never changes as the day goes on.
 */
package standin;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the four weather services the app reads (Weather Underground, AccuWeather,
 * WeatherBug, OpenWeatherMap). Each route answers the paths and query parameters the app's
 * source classes build, in the format their parsers read. The place comes from the request
 * (coordinates, a location key/id, or a name) and is looked up in a small table of cities: the
 * nearest one within {@link #MAX_DISTANCE_KM}. The weather is computed from the place and the
 * current time (a simple climate model, sun times from the solar position), so two requests for
 * the same place at the same time give the same answer. An unknown place or a bad request answers
 * as the real service does: an error status, or the service's own "not found" body.
 */
final class WeatherRoutes {

    static final double MAX_DISTANCE_KM = 30;

    private WeatherRoutes() {
    }

    static void register(StandInServer s) {
        // Weather Underground, also asked for the GMT offset by the WeatherBug parser
        s.route("/api/", WeatherRoutes::wunderground);
        // AccuWeather
        s.route("/locations/v1/cities/geoposition/search", WeatherRoutes::accuGeoposition);
        s.route("/locations/v1/search", WeatherRoutes::accuSearch);
        s.route("/localweather/v1/", WeatherRoutes::accuLocalWeather);
        s.route("/forecasts/v1/hourly/72hour/", WeatherRoutes::accuHourly);
        s.route("/alerts/v1/", WeatherRoutes::accuAlerts);
        // WeatherBug
        s.route("/DataService/GetData.ashx", WeatherRoutes::wbData);
        s.route("/DataService/GetAlert.ashx", WeatherRoutes::wbAlert);
        s.route("/DataService/GetLocationSearch.ashx", WeatherRoutes::wbLocationSearch);
        s.route("/REST/XML/GetXml.aspx", WeatherRoutes::wbCombinedXml);
        // OpenWeatherMap
        s.route("/data/2.5/weather", WeatherRoutes::owWeather);
        s.route("/data/2.5/forecast", WeatherRoutes::owHourly);
        s.route("/data/2.5/forecast/daily", WeatherRoutes::owDaily);
        s.route("/data/2.5/find", WeatherRoutes::owFind);
    }

    // ---------------------------------------------------------------------------------------
    // Places

    static final class Place {
        final int index;
        final String name, state, stateCode, country, countryCode, zip;
        final double lat, lon;
        final ZoneId zone;

        Place(int index, String name, String state, String stateCode, String country, String countryCode,
                String zip, double lat, double lon, String zone) {
            this.index = index;
            this.name = name;
            this.state = state;
            this.stateCode = stateCode;
            this.country = country;
            this.countryCode = countryCode;
            this.zip = zip;
            this.lat = lat;
            this.lon = lon;
            this.zone = ZoneId.of(zone);
        }

        /**
         * Location keys and ids are made from the table index (New York, index 0, gets 331000 here
         * and 5300000 below), so a key or id saved from the real service need not find anything in
         * this stub.
         */
        String awKey() {
            return String.valueOf(331000 + index * 97);
        }

        long owId() {
            return 5300000L + index * 1153L;
        }

        String zmw() {
            return "zmw:" + (zip.matches("\\d{5}") ? zip : "00000") + ".1." + (10000 + index * 37);
        }

        String stationId() {
            return (countryCode.equals("US") ? "K" : "I") + name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ENGLISH).substring(0, 3) + (index + 1);
        }

        boolean isUs() {
            return countryCode.equals("US");
        }

        String slug() {
            return name.toLowerCase(Locale.ENGLISH).replace(' ', '-');
        }
    }

    static final List<Place> PLACES = new ArrayList<>();

    private static void place(String name, String state, String stateCode, String country, String cc, String zip,
            double lat, double lon, String zone) {
        PLACES.add(new Place(PLACES.size(), name, state, stateCode, country, cc, zip, lat, lon, zone));
    }

    static {
        place("New York", "New York", "NY", "United States", "US", "10001", 40.7128, -74.0060, "America/New_York");
        place("Chicago", "Illinois", "IL", "United States", "US", "60601", 41.8781, -87.6298, "America/Chicago");
        place("Denver", "Colorado", "CO", "United States", "US", "80202", 39.7392, -104.9903, "America/Denver");
        place("Boulder", "Colorado", "CO", "United States", "US", "80302", 40.0150, -105.2705, "America/Denver");
        place("San Francisco", "California", "CA", "United States", "US", "94103", 37.7749, -122.4194, "America/Los_Angeles");
        place("Mountain View", "California", "CA", "United States", "US", "94041", 37.3861, -122.0839, "America/Los_Angeles");
        place("Anchorage", "Alaska", "AK", "United States", "US", "99501", 61.2181, -149.9003, "America/Anchorage");
        place("Toronto", "Ontario", "ON", "Canada", "CA", "M5H", 43.6532, -79.3832, "America/Toronto");
        place("London", "England", "ENG", "United Kingdom", "GB", "WC2N", 51.5074, -0.1278, "Europe/London");
        place("Paris", "Ile-de-France", "IDF", "France", "FR", "75001", 48.8566, 2.3522, "Europe/Paris");
        place("Berlin", "Berlin", "BE", "Germany", "DE", "10117", 52.5200, 13.4050, "Europe/Berlin");
        place("Reykjavik", "Capital Region", "1", "Iceland", "IS", "101", 64.1466, -21.9426, "Atlantic/Reykjavik");
        place("Mumbai", "Maharashtra", "MH", "India", "IN", "400001", 19.0760, 72.8777, "Asia/Kolkata");
        place("Tokyo", "Tokyo", "13", "Japan", "JP", "100-0001", 35.6762, 139.6503, "Asia/Tokyo");
        place("Sydney", "New South Wales", "NSW", "Australia", "AU", "2000", -33.8688, 151.2093, "Australia/Sydney");
        place("Rio de Janeiro", "Rio de Janeiro", "RJ", "Brazil", "BR", "20000", -22.9068, -43.1729, "America/Sao_Paulo");
        place("Cape Town", "Western Cape", "WC", "South Africa", "ZA", "8001", -33.9249, 18.4241, "Africa/Johannesburg");
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Nearest place within MAX_DISTANCE_KM, or null (open sea, or no town the table knows). */
    static Place nearest(double lat, double lon) {
        Place best = null;
        double bestKm = MAX_DISTANCE_KM;
        for (Place p : PLACES) {
            double km = distanceKm(lat, lon, p.lat, p.lon);
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    /** The places called name (ignoring case) whose country, state or codes match region, if given. */
    static List<Place> byName(String name, String region) {
        List<Place> found = new ArrayList<>();
        if (name == null) {
            return found;
        }
        for (Place p : PLACES) {
            if (p.name.equalsIgnoreCase(name.trim()) && (region == null || region.trim().isEmpty() || regionMatches(p, region.trim()))) {
                found.add(p);
            }
        }
        return found;
    }

    static boolean regionMatches(Place p, String region) {
        return region.equalsIgnoreCase(p.country) || region.equalsIgnoreCase(p.countryCode)
                || region.equalsIgnoreCase(p.state) || region.equalsIgnoreCase(p.stateCode)
                || (region.equalsIgnoreCase("USA") && p.isUs()) || (region.equalsIgnoreCase("UK") && p.countryCode.equals("GB"));
    }

    /** NaN when the text is not a number or outside [-limit, limit]. */
    static double coordinate(String text, double limit) {
        try {
            double v = Double.parseDouble(text.trim());
            return v >= -limit && v <= limit ? v : Double.NaN;
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static boolean missing(String value) {
        return value == null || value.trim().isEmpty();
    }

    // ---------------------------------------------------------------------------------------
    // Climate: everything is computed from the place and the time.

    enum Cond {
        CLEAR("Clear", "clear", 1, 33, 0, 800, "01", 0),
        PARTLY("Partly Cloudy", "partlycloudy", 3, 35, 3, 802, "03", 10),
        CLOUDY("Cloudy", "cloudy", 7, 7, 1, 804, "04", 20),
        RAIN("Rain", "rain", 18, 18, 5, 501, "10", 80),
        TSTORMS("Thunderstorms", "tstorms", 15, 15, 18, 211, "11", 60),
        SNOW("Snow", "snow", 22, 22, 8, 601, "13", 70);

        final String text, wuIcon, owIcon;
        final int awDay, awNight, wbCode, owId, pop;

        Cond(String text, String wuIcon, int awDay, int awNight, int wbCode, int owId, String owIcon, int pop) {
            this.text = text;
            this.wuIcon = wuIcon;
            this.awDay = awDay;
            this.awNight = awNight;
            this.wbCode = wbCode;
            this.owId = owId;
            this.owIcon = owIcon;
            this.pop = pop;
        }

        boolean wet() {
            return this == RAIN || this == TSTORMS || this == SNOW;
        }

        String wbIcon() {
            return String.format(Locale.ENGLISH, "cond%03d", wbCode);
        }
    }

    static int hash(Place p, LocalDate d, int salt) {
        int h = (p.name + "|" + d + "|" + salt).hashCode();
        h ^= (h >>> 16);
        h *= 0x45d9f3b;
        h ^= (h >>> 16);
        return h;
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** Temperature in degrees Celsius at the local time t. */
    static double tempC(Place p, ZonedDateTime t) {
        double absLat = Math.abs(p.lat);
        double mean = 28 - 0.35 * absLat;
        double seasonal = Math.min(12, 0.15 * absLat) * Math.cos(2 * Math.PI * (t.getDayOfYear() - 200) / 365.25)
                * (p.lat >= 0 ? 1 : -1);
        double hour = t.getHour() + t.getMinute() / 60.0;
        double diurnal = 5 * Math.cos(2 * Math.PI * (hour - 15) / 24);
        double noise = Math.floorMod(hash(p, t.toLocalDate(), 1), 50) / 10.0 - 2.5;
        return round1(mean + seasonal + diurnal + noise);
    }

    static double highC(Place p, LocalDate d) {
        return tempC(p, d.atTime(15, 0).atZone(p.zone));
    }

    static double lowC(Place p, LocalDate d) {
        return tempC(p, d.atTime(5, 0).atZone(p.zone));
    }

    static Cond cond(Place p, LocalDate d) {
        int r = Math.floorMod(hash(p, d, 2), 100);
        Cond c = r < 35 ? Cond.CLEAR : r < 60 ? Cond.PARTLY : r < 75 ? Cond.CLOUDY : r < 90 ? Cond.RAIN : Cond.TSTORMS;
        if (c.wet() && highC(p, d) < 2) {
            c = Cond.SNOW;
        }
        return c;
    }

    static int humidity(Place p, ZonedDateTime t) {
        int base = 35 + Math.floorMod(hash(p, t.toLocalDate(), 3), 35) + (cond(p, t.toLocalDate()).wet() ? 20 : 0);
        // more humid at night
        return Math.min(100, base + (int) Math.round(8 * Math.cos(2 * Math.PI * (t.getHour() - 4) / 24)));
    }

    static double windMph(Place p, ZonedDateTime t) {
        return 2 + Math.floorMod(hash(p, t.toLocalDate(), 4), 14) + 4 * Math.sin(Math.PI * t.getHour() / 24.0);
    }

    static int windDeg(Place p, LocalDate d) {
        return Math.floorMod(hash(p, d, 5), 360);
    }

    static double pressureHpa(Place p, LocalDate d) {
        return 1000 + Math.floorMod(hash(p, d, 6), 30) - (cond(p, d).wet() ? 12 : 0);
    }

    static int cloudCover(Cond c) {
        switch (c) {
            case CLEAR: return 5;
            case PARTLY: return 40;
            default: return 90;
        }
    }

    static double dewPointC(double tC, int rh) {
        double a = 17.27, b = 237.7;
        double alpha = a * tC / (b + tC) + Math.log(Math.max(1, rh) / 100.0);
        return round1(b * alpha / (a - alpha));
    }

    static double feelsLikeC(double tC, double windMph) {
        if (tC <= 10 && windMph > 3) {
            double v = Math.pow(windMph * 1.609344, 0.16);
            return round1(13.12 + 0.6215 * tC - 11.37 * v + 0.3965 * tC * v);
        }
        if (tC >= 27) {
            return round1(tC + 0.1 * (tC - 27) * 3);
        }
        return tC;
    }

    static int uvIndex(Place p, ZonedDateTime t, Cond c) {
        long[] sun = sun(p, t.toLocalDate());
        long now = t.toEpochSecond();
        if (now <= sun[0] || now >= sun[1]) {
            return 0;
        }
        double elevation = Math.sin(Math.PI * (now - sun[0]) / (double) (sun[1] - sun[0]));
        double max = 11 * Math.cos(Math.toRadians(Math.abs(p.lat) * 0.8));
        return (int) Math.round(max * elevation * (c == Cond.CLEAR ? 1 : c == Cond.PARTLY ? 0.7 : 0.3));
    }

    static String uvText(int uv) {
        return uv <= 2 ? "Low" : uv <= 5 ? "Moderate" : uv <= 7 ? "High" : uv <= 10 ? "Very High" : "Extreme";
    }

    /** Sunrise and sunset of the local date, in epoch seconds (polar day/night: the nearest bound). */
    static long[] sun(Place p, LocalDate d) {
        int doy = d.getDayOfYear();
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + doy) / 365.0);
        double lat = Math.toRadians(p.lat);
        double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(lat) * Math.sin(decl)) / (Math.cos(lat) * Math.cos(decl));
        cosH = Math.max(-1, Math.min(1, cosH));
        double halfDayHours = Math.toDegrees(Math.acos(cosH)) / 15;
        double b = 2 * Math.PI * (doy - 81) / 364.0;
        double eotMinutes = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        double noonUtcHours = 12 - p.lon / 15 - eotMinutes / 60;
        // noon of the local date, in UTC
        long localNoon = d.atTime(12, 0).atZone(p.zone).toEpochSecond();
        long utcMidnight = d.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        long noon = utcMidnight + Math.round(noonUtcHours * 3600);
        while (noon - localNoon > 43200) {
            noon -= 86400;
        }
        while (localNoon - noon > 43200) {
            noon += 86400;
        }
        long half = Math.round(halfDayHours * 3600);
        return new long[] { noon - half, noon + half };
    }

    static boolean isDay(Place p, ZonedDateTime t) {
        long[] s = sun(p, t.toLocalDate());
        return t.toEpochSecond() > s[0] && t.toEpochSecond() < s[1];
    }

    static double fahrenheit(double c) {
        return round1(c * 9 / 5 + 32);
    }

    static double kelvin(double c) {
        return Math.round((c + 273.15) * 100) / 100.0;
    }

    static String compass(int deg) {
        String[] points = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" };
        return points[(int) Math.round(deg / 22.5) % 16];
    }

    static String weekday(LocalDate d) {
        return d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    static ZonedDateTime now(Place p) {
        return ZonedDateTime.now(p.zone).truncatedTo(ChronoUnit.MINUTES);
    }

    static String longText(Place p, LocalDate d, boolean night, boolean metric) {
        Cond c = cond(p, d);
        double t = night ? lowC(p, d) : highC(p, d);
        String temp = metric ? Math.round(t) + "C" : Math.round(fahrenheit(t)) + "F";
        return c.text + (night ? ". Low " : ". High ") + temp + ". Winds " + compass(windDeg(p, d)) + " "
                + Math.round(windMph(p, d.atTime(night ? 2 : 14, 0).atZone(p.zone))) + " mph."
                + (c.pop > 0 ? " Chance of precipitation " + c.pop + "%." : "");
    }

    // ---------------------------------------------------------------------------------------
    // Weather Underground: /api/{key}/{features}/lang:{xx}/q/{query}.json

    static StandInServer.Response wunderground(URI uri, Map<String, String> query) {
        String rest = uri.getPath().substring("/api/".length());
        int q = rest.indexOf("/q/");
        if (q < 0 || !rest.endsWith(".json")) {
            return StandInServer.Response.status(404);
        }
        String[] head = rest.substring(0, q).split("/");
        String key = head[0];
        List<String> features = new ArrayList<>();
        for (int i = 1; i < head.length; i++) {
            if (!head[i].startsWith("lang:") && !head[i].isEmpty()) {
                features.add(head[i]);
            }
        }
        // Only an empty key is refused; any other key is accepted. The real service refuses keys
        // it has not issued.
        if (missing(key)) {
            return wuError("keynotfound", "this key does not exist");
        }
        String place = rest.substring(q + 3, rest.length() - ".json".length());
        Place p = null;
        if (place.startsWith("zmw:")) {
            for (Place each : PLACES) {
                if (each.zmw().equals(place)) {
                    p = each;
                }
            }
        } else if (place.matches("-?[0-9.]+,-?[0-9.]+")) {
            String[] ll = place.split(",");
            double lat = coordinate(ll[0], 90), lon = coordinate(ll[1], 180);
            p = Double.isNaN(lat) || Double.isNaN(lon) ? null : nearest(lat, lon);
        } else {
            int slash = place.lastIndexOf('/');
            String region = slash < 0 ? null : place.substring(0, slash).replace('_', ' ');
            List<Place> found = byName(place.substring(slash + 1).replace('_', ' '), region);
            if (found.size() > 1) {
                List<Object> results = new ArrayList<>();
                for (Place each : found) {
                    results.add(o("name", each.name, "city", each.name, "state", each.stateCode, "country", each.countryCode,
                            "country_iso3166", each.countryCode, "country_name", each.country, "zmw", each.zmw().substring(4), "l", "/q/" + each.zmw()));
                }
                return StandInServer.Response.json(json(o("response", o("version", "0.1", "results", results))));
            }
            p = found.isEmpty() ? null : found.get(0);
        }
        if (p == null) {
            return wuError("querynotfound", "No cities match your search query");
        }
        ZonedDateTime now = now(p);
        LocalDate today = now.toLocalDate();
        Map<String, Object> body = o("response", o("version", "0.1", "features", featureMap(features)));
        if (features.contains("geolookup")) {
            body.put("location", o("type", "CITY", "country", p.countryCode, "country_iso3166", p.countryCode,
                    "country_name", p.country, "state", p.stateCode, "city", p.name, "tz_short",
                    now.getZone().getDisplayName(TextStyle.SHORT, Locale.ENGLISH), "tz_long", p.zone.getId(),
                    "lat", String.valueOf(p.lat), "lon", String.valueOf(p.lon), "zip", p.zip, "l", "/q/" + p.zmw()));
        }
        if (features.contains("conditions")) {
            double t = tempC(p, now);
            double wind = windMph(p, now);
            int rh = humidity(p, now);
            Cond c = cond(p, today);
            String icon = (isDay(p, now) ? "" : "nt_") + c.wuIcon;
            body.put("current_observation", o(
                    "display_location", o("full", p.name + ", " + p.stateCode, "city", p.name, "state", p.stateCode,
                            "country", p.countryCode, "zip", p.zip, "latitude", String.valueOf(p.lat), "longitude", String.valueOf(p.lon)),
                    "station_id", p.stationId(),
                    "observation_time", "Last Updated on " + now.format(DateTimeFormatter.ofPattern("MMMM d, h:mm a z", Locale.ENGLISH)),
                    "observation_epoch", String.valueOf(now.toEpochSecond()),
                    "local_epoch", String.valueOf(now.toEpochSecond()),
                    "local_tz_short", now.getZone().getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
                    "local_tz_long", p.zone.getId(),
                    "local_tz_offset", now.getOffset().getId().equals("Z") ? "+0000" : now.getOffset().getId().replace(":", ""),
                    "weather", c.text,
                    "temp_f", fahrenheit(t), "temp_c", t,
                    "relative_humidity", rh + "%",
                    "wind_dir", compass(windDeg(p, today)), "wind_degrees", windDeg(p, today),
                    "wind_mph", Math.round(wind), "wind_gust_mph", String.valueOf(Math.round(wind * 1.5)),
                    "wind_kph", Math.round(wind * 1.609344),
                    "pressure_mb", String.valueOf(Math.round(pressureHpa(p, today))),
                    "pressure_in", String.format(Locale.ENGLISH, "%.2f", pressureHpa(p, today) * 0.02953),
                    "dewpoint_f", Math.round(fahrenheit(dewPointC(t, rh))), "dewpoint_c", Math.round(dewPointC(t, rh)),
                    "feelslike_f", String.valueOf(fahrenheit(feelsLikeC(t, wind))), "feelslike_c", String.valueOf(feelsLikeC(t, wind)),
                    "UV", String.valueOf(uvIndex(p, now, c)),
                    "icon", c.wuIcon, "icon_url", "http://icons.wxug.com/i/c/k/" + icon + ".gif"));
        }
        if (features.contains("astronomy")) {
            long[] sun = sun(p, today);
            ZonedDateTime rise = Instant.ofEpochSecond(sun[0]).atZone(p.zone);
            ZonedDateTime set = Instant.ofEpochSecond(sun[1]).atZone(p.zone);
            body.put("moon_phase", o("current_time", o("hour", String.valueOf(now.getHour()), "minute", two(now.getMinute())),
                    "sunrise", o("hour", String.valueOf(rise.getHour()), "minute", two(rise.getMinute())),
                    "sunset", o("hour", String.valueOf(set.getHour()), "minute", two(set.getMinute()))));
        }
        if (features.contains("alerts")) {
            List<Object> alerts = new ArrayList<>();
            // The only alert this stub ever gives is one thunderstorm watch on a day whose
            // condition is TSTORMS, and only for a US place. The real service reports whatever
            // alerts are in force.
            if (p.isUs() && cond(p, today) == Cond.TSTORMS) {
                alerts.add(o("type", "WAT", "description", "Severe Thunderstorm Watch", "date_epoch", String.valueOf(now.toEpochSecond()),
                        "ZONES", a(o("state", p.stateCode, "ZONE", String.valueOf(100 + p.index)))));
            }
            body.put("alerts", alerts);
        }
        if (features.contains("forecast10day") || features.contains("forecast")) {
            int days = features.contains("forecast10day") ? 10 : 4;
            List<Object> txt = new ArrayList<>();
            List<Object> simple = new ArrayList<>();
            for (int i = 0; i < days; i++) {
                LocalDate d = today.plusDays(i);
                Cond c = cond(p, d);
                for (int half = 0; half < 2; half++) {
                    txt.add(o("period", 2 * i + half, "icon", (half == 1 ? "nt_" : "") + c.wuIcon,
                            "title", weekday(d) + (half == 1 ? " Night" : ""),
                            "fcttext", longText(p, d, half == 1, false), "fcttext_metric", longText(p, d, half == 1, true),
                            "pop", String.valueOf(c.pop)));
                }
                ZonedDateTime evening = d.atTime(19, 0).atZone(p.zone);
                double wind = windMph(p, d.atTime(14, 0).atZone(p.zone));
                simple.add(o("date", o("epoch", String.valueOf(evening.toEpochSecond()), "day", d.getDayOfMonth(),
                                "month", d.getMonthValue(), "year", d.getYear(), "yday", d.getDayOfYear() - 1,
                                "weekday_short", d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
                                "weekday", weekday(d), "tz_long", p.zone.getId()),
                        "period", i + 1,
                        "high", o("fahrenheit", String.valueOf(Math.round(fahrenheit(highC(p, d)))), "celsius", String.valueOf(Math.round(highC(p, d)))),
                        "low", o("fahrenheit", String.valueOf(Math.round(fahrenheit(lowC(p, d)))), "celsius", String.valueOf(Math.round(lowC(p, d)))),
                        "conditions", c.text, "icon", c.wuIcon, "pop", c.pop,
                        "maxwind", o("mph", Math.round(wind * 1.4), "kph", Math.round(wind * 1.4 * 1.609344), "dir", compass(windDeg(p, d)), "degrees", windDeg(p, d)),
                        "avewind", o("mph", Math.round(wind), "kph", Math.round(wind * 1.609344), "dir", compass(windDeg(p, d)), "degrees", windDeg(p, d)),
                        "avehumidity", humidity(p, d.atTime(12, 0).atZone(p.zone))));
            }
            body.put("forecast", o("txt_forecast", o("date", now.format(DateTimeFormatter.ofPattern("h:mm a z", Locale.ENGLISH)), "forecastday", txt),
                    "simpleforecast", o("forecastday", simple)));
        }
        if (features.contains("hourly")) {
            List<Object> hours = new ArrayList<>();
            ZonedDateTime h = now.truncatedTo(ChronoUnit.HOURS).plusHours(1);
            for (int i = 0; i < 36; i++, h = h.plusHours(1)) {
                double t = tempC(p, h);
                double wind = windMph(p, h);
                int rh = humidity(p, h);
                Cond c = cond(p, h.toLocalDate());
                hours.add(o("FCTTIME", o("hour", String.valueOf(h.getHour()), "hour_padded", two(h.getHour()), "min", "00", "sec", "0",
                                "year", String.valueOf(h.getYear()), "mon", String.valueOf(h.getMonthValue()), "month", String.valueOf(h.getMonthValue()),
                                "mday", String.valueOf(h.getDayOfMonth()), "yday", String.valueOf(h.getDayOfYear() - 1),
                                "epoch", String.valueOf(h.toEpochSecond()),
                                "month_name", h.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                                "month_name_abbrev", h.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
                                "weekday_name", weekday(h.toLocalDate()), "tz", p.zone.getId()),
                        "temp", o("english", String.valueOf(Math.round(fahrenheit(t))), "metric", String.valueOf(Math.round(t))),
                        "dewpoint", o("english", String.valueOf(Math.round(fahrenheit(dewPointC(t, rh)))), "metric", String.valueOf(Math.round(dewPointC(t, rh)))),
                        "condition", c.text, "icon", c.wuIcon, "icon_url", "http://icons.wxug.com/i/c/k/" + (isDay(p, h) ? "" : "nt_") + c.wuIcon + ".gif",
                        "fctcode", String.valueOf(c.ordinal() + 1), "sky", String.valueOf(cloudCover(c)),
                        "wspd", o("english", String.valueOf(Math.round(wind)), "metric", String.valueOf(Math.round(wind * 1.609344))),
                        "wdir", o("dir", compass(windDeg(p, h.toLocalDate())), "degrees", String.valueOf(windDeg(p, h.toLocalDate()))),
                        "wx", c.text, "uvi", String.valueOf(uvIndex(p, h, c)), "humidity", String.valueOf(rh),
                        "windchill", o("english", "-9999", "metric", "-9999"), "heatindex", o("english", "-9999", "metric", "-9999"),
                        "feelslike", o("english", String.valueOf(Math.round(fahrenheit(feelsLikeC(t, wind)))), "metric", String.valueOf(Math.round(feelsLikeC(t, wind)))),
                        "qpf", o("english", c.wet() ? "0.04" : "0.0", "metric", c.wet() ? "1" : "0"),
                        "snow", o("english", c == Cond.SNOW ? "0.4" : "0.0", "metric", c == Cond.SNOW ? "10" : "0"),
                        "pop", String.valueOf(c.pop),
                        "mslp", o("english", String.format(Locale.ENGLISH, "%.2f", pressureHpa(p, h.toLocalDate()) * 0.02953),
                                "metric", String.valueOf(Math.round(pressureHpa(p, h.toLocalDate()))))));
            }
            body.put("hourly_forecast", hours);
        }
        return StandInServer.Response.json(json(body));
    }

    static Map<String, Object> featureMap(List<String> features) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : features) {
            m.put(f, 1);
        }
        return m;
    }

    static StandInServer.Response wuError(String type, String description) {
        return StandInServer.Response.json(json(o("response", o("version", "0.1", "features", o(),
                "error", o("type", type, "description", description)))));
    }

    // ---------------------------------------------------------------------------------------
    // AccuWeather

    static StandInServer.Response accuUnauthorized() {
        return new StandInServer.Response(401, "application/json", json(o("Code", "Unauthorized",
                "Message", "Api Authorization failed", "Reference", "/")).getBytes(StandardCharsets.UTF_8));
    }

    static StandInServer.Response accuBadRequest(String message) {
        return new StandInServer.Response(400, "application/json", json(o("Code", "400",
                "Message", message, "Reference", "/")).getBytes(StandardCharsets.UTF_8));
    }

    static Place byAccuKey(String key) {
        for (Place p : PLACES) {
            if (p.awKey().equals(key)) {
                return p;
            }
        }
        return null;
    }

    /** The location key in the path: /localweather/v1/{key} or /alerts/v1/{key}.json. */
    static String pathKey(URI uri, String prefix) {
        String key = uri.getPath().substring(prefix.length());
        return key.endsWith(".json") ? key.substring(0, key.length() - 5) : key;
    }

    static Map<String, Object> accuLocation(Place p) {
        ZonedDateTime now = now(p);
        double offset = now.getOffset().getTotalSeconds() / 3600.0;
        return o("Version", 1, "Key", p.awKey(), "Type", "City", "Rank", 10,
                "LocalizedName", p.name, "EnglishName", p.name, "PrimaryPostalCode", p.zip,
                "Country", o("ID", p.countryCode, "LocalizedName", p.country, "EnglishName", p.country),
                "AdministrativeArea", o("ID", p.stateCode, "LocalizedName", p.state, "EnglishName", p.state),
                "TimeZone", o("Code", now.getZone().getDisplayName(TextStyle.SHORT, Locale.ENGLISH), "Name", p.zone.getId(),
                        "GmtOffset", offset, "IsDaylightSaving", p.zone.getRules().isDaylightSavings(now.toInstant())),
                "GeoPosition", o("Latitude", p.lat, "Longitude", p.lon));
    }

    static Map<String, Object> accuValue(double value, String unit, int unitType) {
        return o("Value", value, "Unit", unit, "UnitType", unitType);
    }

    static Map<String, Object> accuTemp(double c) {
        return accuValue(Math.round(fahrenheit(c)), "F", 18);
    }

    static String accuLink(Place p, String page) {
        return "http://m.accuweather.com/en/" + p.countryCode.toLowerCase(Locale.ENGLISH) + "/" + p.slug() + "/"
                + p.zip.toLowerCase(Locale.ENGLISH) + "/" + page + "/" + p.awKey();
    }

    static StandInServer.Response accuGeoposition(URI uri, Map<String, String> query) {
        // As with every key check in this file, a missing or blank apikey gives 401 and any other
        // value passes. The real service also rejects keys it does not know.
        if (missing(query.get("apikey"))) {
            return accuUnauthorized();
        }
        String q = query.get("q");
        String[] ll = q == null ? new String[0] : q.split(",");
        double lat = ll.length == 2 ? coordinate(ll[0], 90) : Double.NaN;
        double lon = ll.length == 2 ? coordinate(ll[1], 180) : Double.NaN;
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return accuBadRequest("Invalid latitude/longitude: " + q);
        }
        Place p = nearest(lat, lon);
        // the service answers "null" when no city is near
        return StandInServer.Response.json(p == null ? "null" : json(accuLocation(p)));
    }

    static StandInServer.Response accuSearch(URI uri, Map<String, String> query) {
        if (missing(query.get("apikey"))) {
            return accuUnauthorized();
        }
        String q = query.get("q");
        if (missing(q)) {
            return accuBadRequest("Missing search text");
        }
        String[] parts = q.split(",", 2);
        List<Object> list = new ArrayList<>();
        for (Place p : PLACES) {
            boolean match = parts.length == 2 ? p.name.equalsIgnoreCase(parts[0].trim()) && regionMatches(p, parts[1].trim())
                    : p.name.toLowerCase(Locale.ENGLISH).startsWith(q.trim().toLowerCase(Locale.ENGLISH));
            if (match) {
                list.add(accuLocation(p));
            }
        }
        return StandInServer.Response.json(json(list));
    }

    static Map<String, Object> accuCurrent(Place p, ZonedDateTime now) {
        LocalDate today = now.toLocalDate();
        Cond c = cond(p, today);
        double t = tempC(p, now);
        double wind = windMph(p, now);
        int rh = humidity(p, now);
        int uv = uvIndex(p, now, c);
        boolean day = isDay(p, now);
        return o("LocalObservationDateTime", now.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                "EpochTime", now.toEpochSecond(), "WeatherText", c.text, "WeatherIcon", day ? c.awDay : c.awNight,
                "IsDayTime", day, "Temperature", accuTemp(t), "RealFeelTemperature", accuTemp(feelsLikeC(t, wind)),
                "RelativeHumidity", rh, "DewPoint", accuTemp(dewPointC(t, rh)),
                "Wind", o("Direction", o("Degrees", windDeg(p, today), "Localized", compass(windDeg(p, today)), "English", compass(windDeg(p, today))),
                        "Speed", accuValue(round1(wind), "mi/h", 9)),
                "WindGust", o("Speed", accuValue(round1(wind * 1.5), "mi/h", 9)),
                "UVIndex", uv, "UVIndexText", uvText(uv),
                "Visibility", accuValue(c.wet() ? 3 : 10, "mi", 2), "ObstructionsToVisibility", c.wet() ? "R" : "",
                "CloudCover", cloudCover(c), "Ceiling", accuValue(c == Cond.CLEAR ? 30000 : 4000, "ft", 0),
                "Pressure", accuValue(Math.round(pressureHpa(p, today) * 2.953) / 100.0, "inHg", 12),
                "WindChillTemperature", accuTemp(feelsLikeC(t, wind)),
                "PrecipitationSummary", o("Precipitation", accuValue(c.wet() ? 0.04 : 0, "in", 1)),
                "MobileLink", accuLink(p, "current-weather"), "Link", accuLink(p, "current-weather").replace("http://m.", "http://www."));
    }

    static List<Object> accuDaily(Place p, LocalDate today, int days) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            LocalDate d = today.plusDays(i);
            Cond c = cond(p, d);
            long[] sun = sun(p, d);
            ZonedDateTime morning = d.atTime(7, 0).atZone(p.zone);
            double wind = windMph(p, d.atTime(14, 0).atZone(p.zone));
            int uv = uvIndex(p, d.atTime(13, 0).atZone(p.zone), c);
            // The air-quality and pollen entries are the same fixed values for every place and
            // day, except the UV entry. The real service reports the measured or forecast levels.
            list.add(o("Date", morning.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME), "EpochDate", morning.toEpochSecond(),
                    "Sun", o("Rise", Instant.ofEpochSecond(sun[0]).atZone(p.zone).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                            "EpochRise", sun[0],
                            "Set", Instant.ofEpochSecond(sun[1]).atZone(p.zone).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                            "EpochSet", sun[1]),
                    "Temperature", o("Minimum", accuTemp(lowC(p, d)), "Maximum", accuTemp(highC(p, d))),
                    "RealFeelTemperature", o("Minimum", accuTemp(feelsLikeC(lowC(p, d), wind)), "Maximum", accuTemp(feelsLikeC(highC(p, d), wind))),
                    "AirAndPollen", a(o("Name", "AirQuality", "Value", 30, "Category", "Good", "CategoryValue", 1, "Type", "Ozone"),
                            o("Name", "Grass", "Value", 5, "Category", "Low", "CategoryValue", 1),
                            o("Name", "Mold", "Value", 0, "Category", "Low", "CategoryValue", 1),
                            o("Name", "Ragweed", "Value", 0, "Category", "Low", "CategoryValue", 1),
                            o("Name", "Tree", "Value", 10, "Category", "Moderate", "CategoryValue", 2),
                            o("Name", "UVIndex", "Value", uv, "Category", uvText(uv), "CategoryValue", 1)),
                    "Day", accuHalfDay(p, d, c, false, wind), "Night", accuHalfDay(p, d, c, true, wind * 0.6),
                    "MobileLink", accuLink(p, "daily-weather-forecast") + "?day=" + (i + 1)));
        }
        return list;
    }

    static Map<String, Object> accuHalfDay(Place p, LocalDate d, Cond c, boolean night, double wind) {
        return o("Icon", night ? c.awNight : c.awDay, "IconPhrase", c.text, "ShortPhrase", c.text,
                "LongPhrase", longText(p, d, night, false), "PrecipitationProbability", c.pop,
                "Wind", o("Speed", accuValue(Math.round(wind), "mi/h", 9),
                        "Direction", o("Degrees", windDeg(p, d), "Localized", compass(windDeg(p, d)), "English", compass(windDeg(p, d)))),
                "WindGust", o("Speed", accuValue(Math.round(wind * 1.5), "mi/h", 9)));
    }

    static List<Object> accuHours(Place p, ZonedDateTime now, int count) {
        List<Object> list = new ArrayList<>();
        ZonedDateTime h = now.truncatedTo(ChronoUnit.HOURS).plusHours(1);
        for (int i = 0; i < count; i++, h = h.plusHours(1)) {
            Cond c = cond(p, h.toLocalDate());
            double t = tempC(p, h);
            double wind = windMph(p, h);
            int rh = humidity(p, h);
            int uv = uvIndex(p, h, c);
            boolean day = isDay(p, h);
            list.add(o("DateTime", h.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME), "EpochDateTime", h.toEpochSecond(),
                    "WeatherIcon", day ? c.awDay : c.awNight, "IconPhrase", c.text, "IsDaylight", day,
                    "Temperature", accuTemp(t), "RealFeelTemperature", accuTemp(feelsLikeC(t, wind)),
                    "WetBulbTemperature", accuTemp(round1(t - (100 - rh) / 10.0)), "DewPoint", accuTemp(dewPointC(t, rh)),
                    "Wind", o("Speed", accuValue(round1(wind), "mi/h", 9),
                            "Direction", o("Degrees", windDeg(p, h.toLocalDate()), "Localized", compass(windDeg(p, h.toLocalDate())),
                                    "English", compass(windDeg(p, h.toLocalDate())))),
                    "WindGust", o("Speed", accuValue(round1(wind * 1.5), "mi/h", 9)),
                    "RelativeHumidity", rh, "Visibility", accuValue(c.wet() ? 3 : 10, "mi", 2),
                    "Ceiling", accuValue(c == Cond.CLEAR ? 30000 : 4000, "ft", 0), "UVIndex", uv, "UVIndexText", uvText(uv),
                    "PrecipitationProbability", c.pop, "RainProbability", c == Cond.SNOW ? 0 : c.pop,
                    "SnowProbability", c == Cond.SNOW ? c.pop : 0, "IceProbability", 0,
                    "TotalLiquid", accuValue(c.wet() ? 0.04 : 0, "in", 1), "Rain", accuValue(c.wet() && c != Cond.SNOW ? 0.04 : 0, "in", 1),
                    "Snow", accuValue(c == Cond.SNOW ? 0.4 : 0, "in", 1), "Ice", accuValue(0, "in", 1),
                    "CloudCover", cloudCover(c), "MobileLink", accuLink(p, "hourly-weather-forecast")));
        }
        return list;
    }

    static StandInServer.Response accuLocalWeather(URI uri, Map<String, String> query) {
        if (missing(query.get("apikey"))) {
            return accuUnauthorized();
        }
        String key = pathKey(uri, "/localweather/v1/");
        if (!key.matches("\\d+")) {
            return accuBadRequest("Invalid location key: " + key);
        }
        Place p = byAccuKey(key);
        if (p == null) {
            return StandInServer.Response.status(404);
        }
        ZonedDateTime now = now(p);
        return StandInServer.Response.json(json(o("Location", accuLocation(p), "CurrentConditions", accuCurrent(p, now),
                "ForecastSummary", o("DailyForecasts", accuDaily(p, now.toLocalDate(), 10), "HourlyForecasts", accuHours(p, now, 72)))));
    }

    static StandInServer.Response accuHourly(URI uri, Map<String, String> query) {
        if (missing(query.get("apikey"))) {
            return accuUnauthorized();
        }
        Place p = byAccuKey(pathKey(uri, "/forecasts/v1/hourly/72hour/"));
        return p == null ? StandInServer.Response.status(404) : StandInServer.Response.json(json(accuHours(p, now(p), 72)));
    }

    static StandInServer.Response accuAlerts(URI uri, Map<String, String> query) {
        if (missing(query.get("apikey"))) {
            return accuUnauthorized();
        }
        Place p = byAccuKey(pathKey(uri, "/alerts/v1/"));
        if (p == null) {
            return StandInServer.Response.status(404);
        }
        List<Object> alerts = new ArrayList<>();
        ZonedDateTime now = now(p);
        if (cond(p, now.toLocalDate()) == Cond.TSTORMS) {
            // The alert is a fixed thunderstorm watch built from the day's computed condition,
            // unlike the real feed, which lists issued warnings.
            alerts.add(o("AlertID", 1000 + p.index, "Description", o("Localized", "Severe Thunderstorm Watch", "English", "Severe Thunderstorm Watch"),
                    "Priority", 10, "Area", a(o("Name", p.name, "StartTime", now.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME))),
                    "MobileLink", accuLink(p, "weather-warnings")));
        }
        return StandInServer.Response.json(json(alerts));
    }

    // ---------------------------------------------------------------------------------------
    // WeatherBug

    /** Local wall-clock time written as if it were UTC, the way the WeatherBug feed sends times. */
    static long wbTime(ZonedDateTime t) {
        return t.toLocalDateTime().toEpochSecond(ZoneOffset.UTC) * 1000;
    }

    static StandInServer.Response wbData(URI uri, Map<String, String> query) {
        // Any non-empty api_key is accepted, where the real feed refuses an unknown key.
        if (missing(query.get("api_key"))) {
            return StandInServer.Response.status(401);
        }
        double lat = coordinate(String.valueOf(query.get("la")), 90);
        double lon = coordinate(String.valueOf(query.get("lo")), 180);
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return StandInServer.Response.status(400);
        }
        Place p = nearest(lat, lon);
        if (p == null) {
            // what the feed sends for a place it has no data for
            return StandInServer.Response.json("{\"weather\":{}}");
        }
        boolean metric = "1".equals(query.get("units"));
        int days = 7;
        try {
            days = Math.max(1, Math.min(7, Integer.parseInt(query.get("nf"))));
        } catch (RuntimeException e) {
            // keep 7
        }
        ZonedDateTime now = now(p);
        LocalDate today = now.toLocalDate();
        double t = tempC(p, now);
        double wind = windMph(p, now);
        int rh = humidity(p, now);
        long[] sun = sun(p, today);
        Cond c = cond(p, today);
        Map<String, Object> obs = o("stationId", p.stationId(), "stationName", p.name + " Central", "dateTime", wbTime(now),
                "temperature", wbTemp(t, metric), "temperatureHigh", wbTemp(highC(p, today), metric),
                "desc", c.text, "icon", c.wbIcon(), "windSpeed", (int) Math.round(metric ? wind * 1.609344 : wind),
                "windDirection", compass(windDeg(p, today)), "humidity", rh, "dewpoint", wbTemp(dewPointC(t, rh), metric),
                "press", metric ? Math.round(pressureHpa(p, today)) : Math.round(pressureHpa(p, today) * 2.953) / 100.0,
                "feelsLike", wbTemp(feelsLikeC(t, wind), metric),
                "sunriseDateTime", wbTime(Instant.ofEpochSecond(sun[0]).atZone(p.zone)),
                "sunsetDateTime", wbTime(Instant.ofEpochSecond(sun[1]).atZone(p.zone)));
        List<Object> forecasts = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            LocalDate d = today.plusDays(i);
            Cond dc = cond(p, d);
            Map<String, Object> day = o("dateTime", wbTime(d.atStartOfDay(p.zone)), "dayTitle", weekday(d),
                    "dayDesc", dc.text, "dayPred", longText(p, d, false, metric), "dayIcon", dc.wbIcon(),
                    "nightDesc", dc.text, "nightPred", longText(p, d, true, metric), "nightIcon", dc.wbIcon(),
                    "high", String.valueOf(Math.round(wbTemp(highC(p, d), metric))), "low", String.valueOf(Math.round(wbTemp(lowC(p, d), metric))));
            if (i < 2) {
                List<Object> hourly = new ArrayList<>();
                ZonedDateTime h = i == 0 ? now.truncatedTo(ChronoUnit.HOURS).plusHours(1) : d.atStartOfDay(p.zone);
                for (; h.toLocalDate().equals(d); h = h.plusHours(1)) {
                    double ht = tempC(p, h);
                    double hw = windMph(p, h);
                    int hrh = humidity(p, h);
                    hourly.add(o("dateTime", wbTime(h), "temperature", wbTemp(ht, metric), "icon", dc.wbIcon(), "desc", dc.text,
                            "skyCover", cloudCover(dc), "chancePrecip", dc.pop, "feelsLike", wbTemp(feelsLikeC(ht, hw), metric),
                            "windDir", compass(windDeg(p, d)), "windSpeed", (int) Math.round(metric ? hw * 1.609344 : hw),
                            "dewPoint", wbTemp(dewPointC(ht, hrh), metric), "humidity", hrh));
                }
                day.put("hourly", hourly);
            }
            forecasts.add(day);
        }
        return StandInServer.Response.json(json(o("weather", o(
                "LocationData", o("location", o("city", p.name, "state", p.isUs() ? p.stateCode : p.state, "country", p.country,
                        "zipCode", p.isUs() ? p.zip : null, "lat", p.lat, "lon", p.lon, "isUs", p.isUs())),
                "ObsData", obs,
                "ForecastData", o("forecastList", forecasts),
                "AlertData", o("supportsAlerts", p.isUs(), "alertCount", p.isUs() && c == Cond.TSTORMS ? 1 : 0)))));
    }

    static double wbTemp(double c, boolean metric) {
        return metric ? round1(c) : fahrenheit(c);
    }

    static StandInServer.Response wbAlert(URI uri, Map<String, String> query) {
        if (missing(query.get("api_key"))) {
            return StandInServer.Response.status(401);
        }
        double lat = coordinate(String.valueOf(query.get("la")), 90);
        double lon = coordinate(String.valueOf(query.get("lo")), 180);
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return StandInServer.Response.status(400);
        }
        Place p = nearest(lat, lon);
        boolean supported = p != null && p.isUs();
        // At most one alert is counted, and only for a US place on a TSTORMS day, so a US place on
        // any other day always reports zero.
        int count = supported && cond(p, now(p).toLocalDate()) == Cond.TSTORMS ? 1 : 0;
        return StandInServer.Response.json(json(o("supportsAlerts", supported, "alertCount", count)));
    }

    static StandInServer.Response wbLocationSearch(URI uri, Map<String, String> query) {
        if (missing(query.get("api_key"))) {
            return StandInServer.Response.status(401);
        }
        if (missing(query.get("ci"))) {
            return StandInServer.Response.status(400);
        }
        List<Object> list = new ArrayList<>();
        for (Place p : byName(query.get("ci"), query.get("co"))) {
            list.add(o("city", p.name, "state", p.isUs() ? p.stateCode : p.state, "country", p.country,
                    "zipCode", p.isUs() ? p.zip : null, "lat", p.lat, "lon", p.lon));
        }
        return StandInServer.Response.json(json(o("cityList", list)));
    }

    static StandInServer.Response wbCombinedXml(URI uri, Map<String, String> query) {
        if (missing(query.get("api_key"))) {
            return StandInServer.Response.status(401);
        }
        double lat = coordinate(String.valueOf(query.get("Latitude")), 90);
        double lon = coordinate(String.valueOf(query.get("Longitude")), 180);
        if (!"22".equals(query.get("RequestType")) || Double.isNaN(lat) || Double.isNaN(lon)) {
            return StandInServer.Response.status(400);
        }
        Place p = nearest(lat, lon);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<aws:weather xmlns:aws=\"http://www.aws.com/aws\">");
        if (p != null) {
            ZonedDateTime now = now(p);
            LocalDate today = now.toLocalDate();
            double t = tempC(p, now);
            double wind = windMph(p, now);
            int rh = humidity(p, now);
            Cond c = cond(p, today);
            String deg = " units=\"&amp;deg;F\"";
            long[] sun = sun(p, today);
            x.append("<aws:ob>")
                    .append("<aws:station-id>").append(p.stationId()).append("</aws:station-id>")
                    .append("<aws:station>").append(xml(p.name + " Central")).append("</aws:station>")
                    .append("<aws:city-state zipcode=\"").append(p.isUs() ? p.zip : "").append("\">").append(xml(p.name + ", " + (p.isUs() ? p.stateCode : p.state))).append("</aws:city-state>")
                    .append("<aws:country>").append(xml(p.country)).append("</aws:country>")
                    .append("<aws:temp").append(deg).append(">").append(fahrenheit(t)).append("</aws:temp>")
                    .append("<aws:temp-high").append(deg).append(">").append(Math.round(fahrenheit(highC(p, today)))).append("</aws:temp-high>")
                    .append("<aws:temp-low").append(deg).append(">").append(Math.round(fahrenheit(lowC(p, today)))).append("</aws:temp-low>")
                    .append("<aws:dew-point").append(deg).append(">").append(Math.round(fahrenheit(dewPointC(t, rh)))).append("</aws:dew-point>")
                    .append("<aws:feels-like").append(deg).append(">").append(Math.round(fahrenheit(feelsLikeC(t, wind)))).append("</aws:feels-like>")
                    .append("<aws:current-condition icon=\"http://deskwx.weatherbug.com/images/Forecast/icons/").append(c.wbIcon()).append(".gif\">")
                    .append(c.text).append("</aws:current-condition>")
                    .append("<aws:humidity units=\"%\">").append(rh).append("</aws:humidity>")
                    .append("<aws:wind-speed units=\"mph\">").append(Math.round(wind)).append("</aws:wind-speed>")
                    .append("<aws:wind-direction>").append(compass(windDeg(p, today))).append("</aws:wind-direction>")
                    .append("<aws:pressure units=\"&quot;\">").append(String.format(Locale.ENGLISH, "%.2f", pressureHpa(p, today) * 0.02953)).append("</aws:pressure>");
            String[] names = { "sunrise", "sunset" };
            for (int i = 0; i < 2; i++) {
                ZonedDateTime s = Instant.ofEpochSecond(sun[i]).atZone(p.zone);
                x.append("<aws:").append(names[i]).append(">")
                        .append("<aws:year number=\"").append(s.getYear()).append("\"/>")
                        .append("<aws:month number=\"").append(s.getMonthValue()).append("\"/>")
                        .append("<aws:day number=\"").append(s.getDayOfMonth()).append("\"/>")
                        .append("<aws:hour number=\"").append(s.getHour() % 12 == 0 ? 12 : s.getHour() % 12).append("\" hour-24=\"").append(two(s.getHour())).append("\"/>")
                        .append("<aws:minute number=\"").append(two(s.getMinute())).append("\"/>")
                        .append("<aws:am-pm abbrv=\"").append(s.getHour() < 12 ? "AM" : "PM").append("\"/>")
                        .append("</aws:").append(names[i]).append(">");
            }
            x.append("</aws:ob><aws:forecasts type=\"Detailed\">");
            for (int i = 0; i < 7; i++) {
                LocalDate d = today.plusDays(i);
                Cond dc = cond(p, d);
                x.append("<aws:forecast>")
                        .append("<aws:title alttitle=\"").append(d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH).toUpperCase(Locale.ENGLISH))
                        .append("\">").append(weekday(d)).append("</aws:title>")
                        .append("<aws:short-prediction>").append(dc.text).append("</aws:short-prediction>")
                        .append("<aws:image isNight=\"0\" icon=\"").append(dc.wbIcon()).append("\">http://deskwx.weatherbug.com/images/Forecast/icons/")
                        .append(dc.wbIcon()).append(".gif</aws:image>")
                        .append("<aws:prediction>").append(xml(longText(p, d, false, false))).append("</aws:prediction>")
                        .append("<aws:high").append(deg).append(">").append(Math.round(fahrenheit(highC(p, d)))).append("</aws:high>")
                        .append("<aws:low").append(deg).append(">").append(Math.round(fahrenheit(lowC(p, d)))).append("</aws:low>")
                        .append("</aws:forecast>");
            }
            x.append("</aws:forecasts>");
        }
        x.append("</aws:weather>");
        return StandInServer.Response.xml(x.toString());
    }

    // ---------------------------------------------------------------------------------------
    // OpenWeatherMap: /data/2.5/{weather,forecast,forecast/daily,find}

    static StandInServer.Response owError(int status, String message) {
        return new StandInServer.Response(status, "application/json",
                json(o("cod", String.valueOf(status), "message", message)).getBytes(StandardCharsets.UTF_8));
    }

    /** The place of a weather/forecast request (id= or lat=&lon=), or an error response. */
    static Object owPlace(Map<String, String> query) {
        // Any non-empty APPID passes this check, though the real service answers 401 for a key it
        // has not issued. Like the real API this check is case-sensitive on the parameter name, so
        // appid in lower case counts as missing here.
        if (missing(query.get("APPID"))) {
            return owError(401, "Invalid API key. Please see http://openweathermap.org/faq#error401 for more info.");
        }
        Place p = null;
        if (query.containsKey("id")) {
            for (Place each : PLACES) {
                if (String.valueOf(each.owId()).equals(query.get("id"))) {
                    p = each;
                }
            }
        } else {
            double lat = coordinate(String.valueOf(query.get("lat")), 90);
            double lon = coordinate(String.valueOf(query.get("lon")), 180);
            if (Double.isNaN(lat)) {
                return owError(400, "wrong latitude");
            }
            if (Double.isNaN(lon)) {
                return owError(400, "wrong longitude");
            }
            p = nearest(lat, lon);
        }
        return p != null ? p : owError(404, "city not found");
    }

    static List<Object> owConditions(Cond c, boolean day) {
        return a(o("id", c.owId, "main", c == Cond.CLEAR ? "Clear" : c == Cond.PARTLY || c == Cond.CLOUDY ? "Clouds"
                : c == Cond.TSTORMS ? "Thunderstorm" : c.text, "description", c.text.toLowerCase(Locale.ENGLISH),
                "icon", c.owIcon + (day ? "d" : "n")));
    }

    static Map<String, Object> owCity(Place p) {
        return o("id", p.owId(), "name", p.name, "coord", o("lat", p.lat, "lon", p.lon), "country", p.countryCode,
                "timezone", now(p).getOffset().getTotalSeconds());
    }

    static Map<String, Object> owCurrent(Place p) {
        ZonedDateTime now = now(p);
        LocalDate today = now.toLocalDate();
        Cond c = cond(p, today);
        double t = tempC(p, now);
        double wind = windMph(p, now);
        long[] sun = sun(p, today);
        // temp_min and temp_max are always the current temperature minus and plus 1.5 degrees, not
        // a spread of observed values across the area as the real service gives.
        return o("coord", o("lon", p.lon, "lat", p.lat), "weather", owConditions(c, isDay(p, now)), "base", "stations",
                "main", o("temp", kelvin(t), "feels_like", kelvin(feelsLikeC(t, wind)), "temp_min", kelvin(t - 1.5), "temp_max", kelvin(t + 1.5),
                        "pressure", Math.round(pressureHpa(p, today)), "humidity", humidity(p, now)),
                "visibility", c.wet() ? 4000 : 10000,
                "wind", o("speed", Math.round(wind / 2.23694 * 100) / 100.0, "deg", windDeg(p, today), "gust", Math.round(wind * 1.5 / 2.23694 * 100) / 100.0),
                "clouds", o("all", cloudCover(c)), "dt", now.toEpochSecond(),
                "sys", o("country", p.countryCode, "sunrise", sun[0], "sunset", sun[1]),
                "timezone", now.getOffset().getTotalSeconds(), "id", p.owId(), "name", p.name, "cod", 200);
    }

    static StandInServer.Response owWeather(URI uri, Map<String, String> query) {
        Object p = owPlace(query);
        return p instanceof Place ? StandInServer.Response.json(json(owCurrent((Place) p))) : (StandInServer.Response) p;
    }

    static StandInServer.Response owDaily(URI uri, Map<String, String> query) {
        Object found = owPlace(query);
        if (!(found instanceof Place)) {
            return (StandInServer.Response) found;
        }
        Place p = (Place) found;
        int cnt = 7;
        try {
            cnt = Math.max(1, Math.min(16, Integer.parseInt(query.get("cnt"))));
        } catch (RuntimeException e) {
            // keep 7
        }
        LocalDate today = now(p).toLocalDate();
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < cnt; i++) {
            LocalDate d = today.plusDays(i);
            Cond c = cond(p, d);
            long[] sun = sun(p, d);
            double wind = windMph(p, d.atTime(14, 0).atZone(p.zone));
            Map<String, Object> day = o("dt", d.atTime(12, 0).atZone(p.zone).toEpochSecond(), "sunrise", sun[0], "sunset", sun[1],
                    "temp", o("day", kelvin(tempC(p, d.atTime(12, 0).atZone(p.zone))), "min", kelvin(lowC(p, d)), "max", kelvin(highC(p, d)),
                            "night", kelvin(tempC(p, d.atTime(0, 0).atZone(p.zone))), "eve", kelvin(tempC(p, d.atTime(18, 0).atZone(p.zone))),
                            "morn", kelvin(tempC(p, d.atTime(6, 0).atZone(p.zone)))),
                    "pressure", Math.round(pressureHpa(p, d)), "humidity", humidity(p, d.atTime(12, 0).atZone(p.zone)),
                    "weather", owConditions(c, true), "speed", Math.round(wind / 2.23694 * 100) / 100.0, "deg", windDeg(p, d),
                    "clouds", cloudCover(c), "pop", c.pop / 100.0);
            if (c.wet()) {
                // Every wet day reports the same fixed 2.5 of rain or snow, whatever the
                // condition.
                day.put(c == Cond.SNOW ? "snow" : "rain", 2.5);
            }
            list.add(day);
        }
        return StandInServer.Response.json(json(o("city", owCity(p), "cod", "200", "message", 0.1, "cnt", cnt, "list", list)));
    }

    static StandInServer.Response owHourly(URI uri, Map<String, String> query) {
        Object found = owPlace(query);
        if (!(found instanceof Place)) {
            return (StandInServer.Response) found;
        }
        Place p = (Place) found;
        // 3-hourly steps on UTC boundaries, five days
        long step = 3 * 3600;
        long first = (Instant.now().getEpochSecond() / step + 1) * step;
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            ZonedDateTime h = Instant.ofEpochSecond(first + i * step).atZone(p.zone);
            Cond c = cond(p, h.toLocalDate());
            double t = tempC(p, h);
            double wind = windMph(p, h);
            Map<String, Object> entry = o("dt", h.toEpochSecond(),
                    "main", o("temp", kelvin(t), "feels_like", kelvin(feelsLikeC(t, wind)), "temp_min", kelvin(t), "temp_max", kelvin(t),
                            "pressure", Math.round(pressureHpa(p, h.toLocalDate())), "humidity", humidity(p, h)),
                    "weather", owConditions(c, isDay(p, h)), "clouds", o("all", cloudCover(c)),
                    "wind", o("speed", Math.round(wind / 2.23694 * 100) / 100.0, "deg", windDeg(p, h.toLocalDate())),
                    "pop", c.pop / 100.0, "sys", o("pod", isDay(p, h) ? "d" : "n"),
                    "dt_txt", h.withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            if (c.wet()) {
                // Each wet 3-hour step reports a fixed 1.2 of rain or snow.
                entry.put(c == Cond.SNOW ? "snow" : "rain", o("3h", 1.2));
            }
            list.add(entry);
        }
        return StandInServer.Response.json(json(o("cod", "200", "message", 0, "cnt", list.size(), "list", list, "city", owCity(p))));
    }

    static StandInServer.Response owFind(URI uri, Map<String, String> query) {
        if (missing(query.get("APPID"))) {
            return owError(401, "Invalid API key. Please see http://openweathermap.org/faq#error401 for more info.");
        }
        String q = query.get("q");
        if (missing(q)) {
            return owError(400, "Nothing to geocode");
        }
        // q=name[,state][,country code]
        String[] parts = q.split(",");
        List<Object> list = new ArrayList<>();
        for (Place p : PLACES) {
            // The name must match a table city exactly, ignoring case, so a partial name finds
            // nothing in this stub.
            boolean match = p.name.equalsIgnoreCase(parts[0].trim());
            for (int i = 1; i < parts.length && match; i++) {
                match = regionMatches(p, parts[i].trim());
            }
            if (match) {
                Map<String, Object> current = owCurrent(p);
                list.add(o("id", p.owId(), "name", p.name, "coord", current.get("coord"), "main", current.get("main"),
                        "dt", current.get("dt"), "wind", current.get("wind"), "sys", o("country", p.countryCode),
                        "clouds", current.get("clouds"), "weather", current.get("weather")));
            }
        }
        return StandInServer.Response.json(json(o("message", "accurate", "cod", "200", "count", list.size(), "list", list)));
    }

    // ---------------------------------------------------------------------------------------
    // Small JSON/XML writers

    static Map<String, Object> o(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static List<Object> a(Object... items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    static String two(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String) {
            sb.append('"');
            for (char ch : ((String) v).toCharArray()) {
                if (ch == '"' || ch == '\\') {
                    sb.append('\\').append(ch);
                } else if (ch < 0x20) {
                    sb.append(String.format("\\u%04x", (int) ch));
                } else {
                    sb.append(ch);
                }
            }
            sb.append('"');
        } else if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            sb.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : String.valueOf(d));
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<Object>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, item);
            }
            sb.append(']');
        } else {
            write(sb, String.valueOf(v));
        }
    }

}
