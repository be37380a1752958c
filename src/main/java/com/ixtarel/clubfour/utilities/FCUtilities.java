/*
 * Collects static helpers used across the app: dp/px conversion from display metrics captured once
 * at class load, lenient readers for Gson and org.json objects, list conversions, input
 * validators, network and MD5 helpers, asset image loading and a recursive search of view trees by
 * tag. The JSON readers fall back to an empty string, zero, false or an empty list. Apart from the
 * display metrics and the image base path, the methods keep no state between calls.
 */
package com.ixtarel.clubfour.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.luseen.datelibrary.DateConverter;
import com.luseen.datelibrary.DateHelper;
import com.ixtarel.clubfour.App;
import com.ixtarel.clubfour.classes.subclasses.FCIcon;
import com.ixtarel.clubfour.classes.subclasses.FCTextView;
import com.ixtarel.clubfour.classes.subclasses.view.FCView;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FCUtilities {

    /**
     * Captured when the class loads, so App.context() must already exist at that point.
     */
    private static DisplayMetrics displayMetrics = App.context().getResources().getDisplayMetrics();
    private static String BASE_PATH = "images/";

    public static int random(int min, int max) {
        // Inclusive on both ends: random(1, 3) calls nextInt(3), which gives 0..2, and adding 1
        // yields 1..3. max must be at least min, because nextInt rejects a bound of zero or less.
        return new Random().nextInt((max + 1) - min) + min;
    }

    public static Drawable placeholder(int number) {
        return new FCIcon().backgroundColor(FCColor.flatGrayLight);
    }

    public static Drawable getImage(String filename) {
        Drawable drawable;
        // Reads from the images/ folder in assets; try-with-resources closes the stream whether
        // decoding succeeds or throws.
        try (InputStream in = App.context().getAssets().open(BASE_PATH + filename)) {
            drawable = Drawable.createFromStream(in, null);
        } catch (Exception e) {
            // Fallback: decode the file with a reduced sample size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height, one sixteenth of the pixels.
            options.inSampleSize = 4;
            Bitmap bm = BitmapFactory.decodeFile(BASE_PATH + filename, options);
            drawable = new BitmapDrawable(Resources.getSystem(), bm);
        }
        return drawable;
    }

    public static Drawable getImageAbsolute(String filepath) {
        // Loads from a full file-system path rather than from the assets folder.
        return Drawable.createFromPath(filepath);
    }

    public static int dpToPx(int dp) {
        // Negative values pass through unchanged; otherwise the value is scaled and rounded, e.g.
        // 10dp at density 2.625 is 26.25, which rounds to 26px.
        if (dp > -1) {
            return Math.round(dp * displayMetrics.density);
        }
        return dp;
    }

    public static int pxToDp(int px) {
        if (px > -1) {
            // Inverse of dpToPx with the same pass-through for negatives: 26px at density 2.625 is
            // about 9.9, which rounds to 10dp.
            return Math.round(px / displayMetrics.density);
        }
        return px;
    }

    // Convert
    public static JsonArray listToJsonArray(List<String> list) {
        JsonArray jsonArr = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            jsonArr.add(new JsonPrimitive(list.get(i)));
        }
        return jsonArr;
    }

    public static JsonArray listIntToJsonArray(List<Integer> list) {
        JsonArray jsonArr = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            jsonArr.add(new JsonPrimitive(list.get(i)));
        }
        return jsonArr;
    }

    public static List<Integer> strArrToIntArr(List<String> list) {
        List<Integer> _list = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Each entry must be a decimal integer; parseInt throws NumberFormatException at the
            // first one that is not, and no partial list is returned.
            _list.add(Integer.parseInt(list.get(i)));
        }
        return _list;
    }

    // Json
    public static String getJsonString(JsonObject _jsonMain, String key) {
        String ret = "";
        // Missing keys and JSON null give an empty string.
        if (_jsonMain != null && _jsonMain.isJsonNull() == false && _jsonMain.get(key) != null && _jsonMain.get(key).isJsonNull() == false) {
            try {
                // For a value that is not a single primitive, such as an object, getAsString
                // throws and the catch returns the element's JSON text instead.
                if (_jsonMain.get(key).getAsString() != null) {
                    ret = _jsonMain.get(key).getAsString();
                }
            } catch (Exception e) {
                try {
                    ret = _jsonMain.get(key).toString();
                } catch (Exception e2) {
                    ret = "";
                }
            }
        }
        return ret;
    }

    public static String getJSONString(JSONObject jsonObject, String key) {
        String ret = "";
        // The has and isNull checks come first, so a missing key or JSON null gives an empty
        // string.
        if (jsonObject != null && jsonObject.has(key) && jsonObject.isNull(key) == false) {
            try {
               if (jsonObject.getString(key) != null) {
                   ret = jsonObject.getString(key);
               }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return ret;
    }



    public static List<String> getJsonStringArray(JsonObject _jsonMain, String key) {
        List<String> _list = new ArrayList<>();
        // Absent, null or non-array values give an empty list.
        if (_jsonMain != null && _jsonMain.get(key) != null && _jsonMain.get(key).isJsonNull() == false && _jsonMain.get(key).isJsonArray()) {
            JsonArray _jsonArray = _jsonMain.get(key).getAsJsonArray();
            if (_jsonArray != null) {
                for (int i = 0; i < _jsonArray.size(); i++) {
                    String element = _jsonArray.get(i).getAsString();
                    // Empty strings are dropped, so the result can be shorter than the JSON array.
                    if (element != null && !element.equals("")) {
                        _list.add(element);
                    }
                }
            }
        }
        return _list;
    }

    public static int getJsonInt(JsonObject _jsonMain, String key) {
        int ret = 0;
        // Missing or null gives 0; unlike getJsonString there is no catch, so a value Gson cannot
        // read as an int throws to the caller.
        if (_jsonMain != null && _jsonMain.get(key) != null && _jsonMain.get(key).isJsonNull() == false) {
            ret = _jsonMain.get(key).getAsInt();
        }
        return ret;
    }

    public static boolean getJsonBool(JsonObject _jsonMain, String key) {
        boolean ret = false;
        // Missing or null gives false, which getCountries treats the same as an explicit false
        // result.
        if (_jsonMain != null && _jsonMain.get(key) != null && _jsonMain.get(key).isJsonNull() == false) {
            ret = _jsonMain.get(key).getAsBoolean();
        }
        return ret;
    }

    public static List<String> listString(List<Object> list) {
        List<String> _list = new ArrayList<>();
        for (Object object : list) {
            // Calls toString on each element, so a null element throws NullPointerException.
            _list.add(object.toString());
        }
        return _list;
    }

    public static List<Object> listObject(final List<String> _list) {
        // Double-brace initialization: an anonymous ArrayList subclass whose initializer copies
        // every string from _list when it is created.
        return new ArrayList<Object>() {{
            addAll(_list);
        }};
    }

    public static FCView getEmptyMessageView(int width, int height, String text) {
        FCView view = new FCView();
        FCView backgroundView = view.frame(0, 0, width, height - 120);
        // The text view has the same size as the frame, with its height reduced by 120, and its
        // text is centred both ways; 40dp of side padding keeps it off the edges.
        FCTextView emptyMessageView = new FCTextView().frame(0, 0, width, height - 120).text(text).size(15).align(View.TEXT_ALIGNMENT_CENTER).gravity(Gravity.CENTER_VERTICAL);
        emptyMessageView.setPadding(FCUtilities.dpToPx(40), 0, FCUtilities.dpToPx(40), 0);
        backgroundView.addView(emptyMessageView);
        return backgroundView;
    }

    // Validators
    public static boolean isAlphanumeric(String username) {
        // Null or empty input gives false; otherwise the string must be one or more ASCII letters
        // and digits only.
        if (username != null && !username.equals("")) {
            return username.matches("^[a-zA-Z0-9]+$");
        }
        return false;
    }

    public static boolean isCity(String city) {
        // Allows letters, digits, underscore, whitespace, dots and hyphens, 3 to 64 characters in
        // all; a null city throws.
        return city.matches("^[\\w\\s.-]+$") && city.length() >= 3 && city.length() <= 64;
    }

    /**
     * Returns a status code: 2 when the length is outside 6..12, 3 when the name has a
     * non-alphanumeric character, and 1 when it is valid. Length is checked first, so "ab!" gives
     * 2, not 3.
     */
    public static int isValidUsername(String username) {
        if (username.length() < 6 || username.length() > 12) {
            return 2;
        }
        if (!isAlphanumeric(username)) {
            return 3;
        }
        return 1;
    }

    public static boolean isValidPassword(String password) {
        // Needs 6 to 12 characters, all letters, digits or the listed symbols; a space or any
        // other character fails the match.
        return !password.equals("") && password.matches("^[a-zA-Z0-9\\-_,;.:#+*?=!§$%&/()@]+$") && (password.length() >= 6 && password.length() <= 12);
    }

    // internet
    public static boolean isOnline(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // Also true while the network is still connecting; a null context, service or
                // active network gives false.
                return netInfo != null && netInfo.isConnectedOrConnecting();
            }
        }
        return false;
    }

    public static String md5(String pw) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII input depends
            // on that charset.
            md.update(pw.getBytes());
            byte[] digest = md.digest();
            StringBuilder output = new StringBuilder();
            for (byte digestByte : digest) {
                // Masking with 0xff maps the signed byte to 0..255, so toHexString never sees a
                // negative value. The loop pads single digits, e.g. 0x0a becomes "0a", so the
                // result is always 32 hex characters.
                StringBuilder builder = new StringBuilder(Integer.toHexString(digestByte & 0xff));
                while (builder.length() < 2) {
                    builder.insert(0, "0");
                }
                output.append(builder);
            }
            return output.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If the MD5 algorithm is unavailable, the method returns an empty string instead of
            // throwing.
            return "";
        }
    }

    public static String dateFormatSocial(String dateString, String format) {
        Date date = DateConverter.stringToDate(dateString, format);
        DateHelper helper = new DateHelper(date);
        // Parses the string with the given format and joins the year, month and day with hyphens;
        // no zero padding is added here.
        return helper.getYear() + "-" + helper.getMonth() + "-" + helper.getDay();
    }

    // ANDROID
    public static ArrayList<View> getViewsByTag(FCView root, String tag, boolean allVisible) {
        ArrayList<View> views = new ArrayList<>();

        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof FCView) {
                // Recurses depth-first into a nested FCView before testing that child's own tag,
                // so matches inside a container are listed ahead of the container.
                views.addAll(getViewsByTag((FCView) child, tag, allVisible));
            }
            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                // With allVisible, only children whose own visibility is VISIBLE are kept; a
                // hidden parent does not exclude its matching descendants, since the recursion
                // runs first.
                if (allVisible) {
                    if (child.getVisibility() == View.VISIBLE) {
                        views.add(child);
                    }
                } else {
                    views.add(child);
                }
            }
        }
        return views;
    }

    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        // Subtract one when the later date has not yet reached the earlier date's month and day:
        // 2000-06-15 to 2020-06-14 gives 20 minus 1, so 19.
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    private static Calendar getCalendar(Date date) {
        // Uses the default time zone and locale for both dates, so they are split into fields the
        // same way.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

}
