/*
 * Stand-in for the app's web service: its in-memory data, seeded from standin-data.json.
 * Each table is a JSONArray of records; handlers read and write them under the service's lock.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Store {

    private final JSONObject tables;

    Store(byte[] seed) throws JSONException {
        tables = new JSONObject(new String(seed, StandardCharsets.UTF_8));
    }

    /** The seed's single records (company, user) and settings. */
    public JSONObject object(String name) throws JSONException {
        if (!tables.has(name)) {
            tables.put(name, new JSONObject());
        }
        return tables.getJSONObject(name);
    }

    /** A table of records, made empty on first use. */
    public JSONArray table(String name) throws JSONException {
        if (!tables.has(name)) {
            tables.put(name, new JSONArray());
        }
        return tables.getJSONArray(name);
    }

    public List<JSONObject> rows(String name) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray table = table(name);
        for (int i = 0; i < table.length(); i++) {
            rows.add(table.getJSONObject(i));
        }
        return rows;
    }

    /** The first record whose field, read as text, equals the value; null if none. */
    public JSONObject find(String name, String field, Object value) throws JSONException {
        for (JSONObject row : rows(name)) {
            if (row.has(field) && String.valueOf(row.get(field)).equalsIgnoreCase(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    public List<JSONObject> where(String name, String field, Object value) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(name)) {
            if (row.has(field) && String.valueOf(row.get(field)).equalsIgnoreCase(String.valueOf(value))) {
                found.add(row);
            }
        }
        return found;
    }

    /** Adds a record under a new numeric id in the given field; returns the id. */
    public int insert(String name, String idField, JSONObject row) throws JSONException {
        int id = nextId(name, idField);
        row.put(idField, id);
        table(name).put(row);
        return id;
    }

    public int nextId(String name, String idField) throws JSONException {
        int max = 0;
        for (JSONObject row : rows(name)) {
            max = Math.max(max, row.optInt(idField, 0));
        }
        return max + 1;
    }

    public boolean delete(String name, String field, Object value) throws JSONException {
        JSONArray table = table(name);
        for (int i = 0; i < table.length(); i++) {
            if (String.valueOf(table.getJSONObject(i).opt(field)).equalsIgnoreCase(String.valueOf(value))) {
                table.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Copies every field of the source into the target. */
    public static JSONObject merge(JSONObject target, JSONObject source) throws JSONException {
        for (String key : source.keySet()) {
            target.put(key, source.get(key));
        }
        return target;
    }

    public static JSONObject status(String status, String message) throws JSONException {
        return new JSONObject().put("Status", status).put("Message", message);
    }

    public static JSONObject success(String message) throws JSONException {
        return status("Success", message);
    }

    private static final String[] DATE_FORMATS = {"yyyy-MM-dd", "dd/MM/yyyy", "dd-MM-yyyy", "MM/dd/yyyy", "yyyy/MM/dd", "dd-MMM-yyyy", "yyyy-MMM-dd"};

    /** Reads a date in any of the forms the app sends; null if none fits. */
    public static Date date(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        if (value.startsWith("/Date(")) {
            return new Date(Long.parseLong(value.replaceAll("[^0-9]", "").substring(0, 13)));
        }
        for (String format : DATE_FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ENGLISH);
            parser.setLenient(false);
            try {
                return parser.parse(format.contains("MMM") ? value.replace('/', '-').replace(' ', '-')
                        : value.length() > 10 ? value.substring(0, 10) : value);
            } catch (ParseException | IndexOutOfBoundsException ignored) {
                // next form
            }
        }
        return null;
    }

    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /** Whether the date lies within from..to, both inclusive; a missing bound is open. */
    public static boolean between(String date, String from, String to) {
        Date d = date(date), f = date(from), t = date(to);
        return d != null && (f == null || !d.before(f)) && (t == null || !d.after(t));
    }

    /** The financial year of a date: the year in which its April falls; -1 for no date. */
    public static int finYear(Date date) {
        if (date == null) {
            return -1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) >= Calendar.APRIL ? calendar.get(Calendar.YEAR) : calendar.get(Calendar.YEAR) - 1;
    }

    public static double number(Object value) {
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String money(double value) {
        return String.format(Locale.ENGLISH, "%.2f", value);
    }
}
