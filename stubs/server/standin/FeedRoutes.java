/*
 * register maps four paths to handlers that build each answer from the static PACKS list, so that
 * one list drives the add-on feed, the images served and the promo's listed packages. addons and
 * promo build fresh JSON on every call. image takes the last path segment's text before its first
 * underscore as the pack id. It gives null for an unknown id, or for a name with no underscore or
 * not ending in .png; otherwise it serves an 8x8 PNG coloured from the name's hash. png deflates
 * raw RGB rows and wraps them in IHDR, IDAT and IEND chunks, each checked by a CRC32 over its type
 * and body.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the add-on pack feed and the promo feed: answers
 * /addons/addons-v2.json (and dev-addons-v2.json) with {"addons":[...]} as WidgetPackManager reads it,
 * /addons/images/&lt;density&gt;/&lt;id&gt;_&lt;image|bg|app_icon&gt;.png with a small solid-colour PNG made from
 * the pack id, and /promo/promo-v3.json with the promo object PromoNotifier and HDWPromoNotifier read.
 */
public final class FeedRoutes {

    /** One add-on entry of the stand-in's catalogue. */
    public static final class Pack {
        public final String id;
        public final String title;
        public final String packageName;
        public final int minVersion;
        public final boolean available;
        public final boolean free;
        public final boolean isNew;

        Pack(String id, String title, String packageName, int minVersion, boolean available, boolean free, boolean isNew) {
            this.id = id;
            this.title = title;
            this.packageName = packageName;
            this.minVersion = minVersion;
            this.available = available;
            this.free = free;
            this.isNew = isNew;
        }

        public String link() {
            return "https://play.google.com/store/apps/details?id=" + packageName;
        }

        JSONObject toJson() {
            JSONObject o = new JSONObject();
            try {
                o.put("id", id);
                o.put("title", title);
                o.put("type", "widgets");
                o.put("description", title + " widget pack");
                o.put("packageName", packageName);
                o.put("minVersion", minVersion);
                o.put("link", link());
                o.put("free", free);
                o.put("new", isNew);
                o.put("available", available);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return o;
        }
    }

    /** The catalogue: two packs the app lists, one not available, one for a newer app version. */
    public static final List<Pack> PACKS = new ArrayList<>();
    static {
        PACKS.add(new Pack("aurora", "Aurora", "standin.packs.aurora", 0, true, true, true));
        PACKS.add(new Pack("basalt", "Basalt", "standin.packs.basalt", 1, true, false, false));
        PACKS.add(new Pack("cobalt", "Cobalt", "standin.packs.cobalt", 0, false, false, false));
        PACKS.add(new Pack("dune", "Dune", "standin.packs.dune", 100000, true, false, false));
    }

    /** Id of the promo the feed answers; the promo advertises the listed packs in this order. */
    public static final int PROMO_ID = 3;

    private FeedRoutes() {
    }

    static void register(StandInServer s) {
        s.route("/addons/addons-v2.json", FeedRoutes::addons);
        s.route("/addons/dev-addons-v2.json", FeedRoutes::addons);
        s.route("/addons/images/", FeedRoutes::image);
        s.route("/promo/promo-v3.json", FeedRoutes::promo);
    }

    static StandInServer.Response addons(URI uri, Map<String, String> query) {
        JSONArray addons = new JSONArray();
        for (Pack p : PACKS) {
            addons.put(p.toJson());
        }
        JSONObject root = new JSONObject();
        try {
            root.put("addons", addons);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return StandInServer.Response.json(root.toString());
    }

    /** /addons/images/&lt;density&gt;/&lt;id&gt;_&lt;postfix&gt;: 404 for an id not in the catalogue. */
    static StandInServer.Response image(URI uri, Map<String, String> query) throws IOException {
        String path = uri.getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        int underscore = name.indexOf('_');
        if (underscore < 0 || !name.endsWith(".png")) {
            return null;
        }
        String id = name.substring(0, underscore);
        for (Pack p : PACKS) {
            if (p.id.equals(id)) {
                int rgb = (name.hashCode() & 0x7f7f7f) | 0x404040;
                return new StandInServer.Response(200, "image/png", png(8, 8, rgb));
            }
        }
        return null;
    }

    static StandInServer.Response promo(URI uri, Map<String, String> query) {
        JSONObject root = new JSONObject();
        try {
            root.put("live", true);
            root.put("developerOnly", false);
            root.put("id", PROMO_ID);
            root.put("minVersion", 0);
            root.put("rolloutRandom", 1);
            JSONArray listed = new JSONArray();
            for (Pack p : PACKS) {
                listed.put(p.packageName);
            }
            JSONObject app = new JSONObject();
            app.put("addons", listed);
            root.put("app", app);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return StandInServer.Response.json(root.toString());
    }

    /** A width x height PNG of one colour (8-bit RGB). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            compressed.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0});
        chunk(data, "IHDR", ihdr.toByteArray());
        chunk(data, "IDAT", compressed.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(body.length);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}
