/*
 * A bag of stateless static helpers used across the app: logging behind a debug switch, string
 * formatting for names, counts, relative times and server dates, and small wrappers for clipboard,
 * dialogs, views, the keyboard, services and screen size. Its only shared state is a cache of
 * typefaces loaded from assets, kept for the life of the process.
 */
package com.privono.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the whole app.
 */
public class AppLibrary {

    /** Debug and info logging; errors are always logged. */
    private static final boolean DEBUG = true;

    /**
     * Maps an asset path to its loaded Typeface; getTypeface guards it by locking on the map
     * itself.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    private AppLibrary() {
    }

    public static void log_d(String tag, String msg) {
        // String.valueOf turns a null message into "null", so a null is logged as that text.
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void log_i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void log_e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** null for null, "" and "null" (as JSON optString gives them); otherwise the string. */
    public static String checkStringObject(String value) {
        // Example: optString of a JSON null gives "null", which returns null here like a missing
        // value.
        if (value == null || value.isEmpty() || value.equals("null")) return null;
        return value;
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** "jane DOE" becomes "Jane Doe". */
    public static String TitleCase(String text) {
        // Only whitespace starts a new word, so "jane DOE" becomes "Jane Doe" but "mary-jane"
        // becomes "Mary-jane"; every other letter is lower-cased.
        if (text == null) return null;
        StringBuilder out = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            out.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = Character.isWhitespace(c);
        }
        return out.toString();
    }

    /** Upper-cases the first letter only; the rest stays as it is. */
    public static String capsFirstLetter(String text) {
        if (text == null || text.isEmpty()) return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** 950 → "950", 1250 → "1.2k", 3400000 → "3.4M". */
    public static String getStringCount(int count) {
        // The value is cut to one decimal with floor, not rounded: 1999 gives 1.999, then
        // floor(19.99)/10 = 1.9, so "1.9k". An exact 2000 gives "2.0", which is trimmed to "2k".
        // Counts below 1000, negatives included, come back unchanged.
        if (count < 1000) return String.valueOf(count);
        double value = count < 1000000 ? count / 1000.0 : count / 1000000.0;
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        if (text.endsWith(".0")) text = text.substring(0, text.length() - 2);
        return text + (count < 1000000 ? "k" : "M");
    }

    /** Time since the given epoch second, e.g. "5 minutes ago"; "" when it is unknown (0). */
    public static String timeAccCurrentTime(long epochSeconds) {
        if (epochSeconds <= 0) return "";
        // A timestamp in the future is clamped to 0 seconds, so it reads "just now" instead of a
        // negative span.
        long seconds = Math.max(0, System.currentTimeMillis() / 1000 - epochSeconds);
        if (seconds < 60) return "just now";
        long[] spans = {60, 3600, 86400, 7 * 86400, 30 * 86400, 365 * 86400};
        String[] names = {"minute", "hour", "day", "week", "month", "year"};
        // Steps down from years to the largest span not above seconds; this always stops, because
        // seconds is at least 60, which equals spans[0]. Example: 7200 s stops at hour, 7200/3600
        // = 2, giving "2 hours ago". Months count as 30 days and years as 365.
        int i = spans.length - 1;
        while (seconds < spans[i]) i--;
        long n = seconds / spans[i];
        return n + " " + names[i] + (n == 1 ? "" : "s") + " ago";
    }

    /** The server's ISO-8601 UTC date ("2016-03-01T10:20:30.123Z") as epoch seconds; 0 if unreadable. */
    public static long convertDateToLong(String date) {
        if (date == null) return 0;
        // Tries the pattern with milliseconds first, then the one without. A new formatter is made
        // for each attempt because SimpleDateFormat is not thread-safe.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // Date.getTime() is in milliseconds; dividing by 1000 gives whole epoch seconds.
                return format.parse(date).getTime() / 1000;
            } catch (ParseException ignored) {
            }
        }
        log_e("AppLibrary", "unreadable date: " + date);
        return 0;
    }

    public static void copyLink(Context context, String link) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));
        Toast.makeText(context, "Link copied", Toast.LENGTH_SHORT).show();
    }

    public static void showServerDownDialog(Activity activity) {
        // Skipped for a null or finishing activity, where there is no longer a window to attach a
        // dialog to.
        if (activity == null || activity.isFinishing()) return;
        showMessageDialog(activity, "Server unavailable",
                "Our server is down for the moment. Please try again in a little while.");
    }

    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void makeViewVisible(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void makeViewInvisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name of each running service the system
            // reports.
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** A typeface from the assets, loaded once. */
    public static Typeface getTypeface(Context context, String assetPath) {
        // The check and the insert happen under one lock, so two threads cannot both load the same
        // asset.
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                typefaces.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    /** {width, height} of the screen in pixels, in the current orientation. */
    public static int[] getDeviceParams(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static boolean checkNetworkConnection(Context context) {
        return Connectivity.isConnected(context);
    }
}
