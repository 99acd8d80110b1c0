/*
 * Static helpers for an Android app, shared through public static fields. They build view
 * backgrounds from drawables, parse colours and URLs, wrap SharedPreferences reads and writes,
 * show a single loading dialog, and look up drawable resources by name. The loader and image
 * methods read currentActivity, so it must be set before they are called. getImageId reads the map
 * that loadImageResources fills, so loadImageResources must run first. setBaseUrl normalises the
 * stored baseUrl.
 */
package com.draronor.altlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;

public class ALTCommonUtils {
    /**
     * Activity used as the context for the loading dialog and for resource lookups in the image
     * methods. It must be non-null before those methods run.
     */
    public static Activity currentActivity;
    public static Context applicationContext;
    protected static String TAG = "Utils";

    /**
     * The one loading dialog currently shown, or null when none is shown. showLoader and
     * dismissLoader keep it in step with the screen.
     */
    private static ProgressDialog pd = null;
    /**
     * Maps drawable field names to resource ids. It stays null until loadImageResources runs, and
     * later calls add to it rather than replace it.
     */
    public static HashMap<String, Integer> imageResources = null;
    public static String baseUrl;

    /**
     * Tabs, newlines and carriage returns each become a space, and then runs of spaces collapse to
     * one. For example, "a\t\n b" becomes "a   b" and then "a b". A single leading or trailing
     * space is kept, and null gives null.
     */
    protected static String removeExtraSpace(String htmlText) {
        return htmlText != null ? htmlText.replaceAll("\t", " ").replaceAll("\n", " ").replaceAll("\r", " ")
                .replaceAll(" +", " ") : null;
    }

    protected static ShapeDrawable getRect() {
        return getRect(Color.WHITE);
    }

    /**
     * Plain rectangle filled with the given colour. It has no size of its own, so it takes the
     * bounds of the view it backs.
     */
    protected static ShapeDrawable getRect(int colour) {
        RectShape r = new RectShape();
        ShapeDrawable s = new ShapeDrawable(r);
        s.getPaint().setColor(colour);
        return s;

    }

    protected static ShapeDrawable getRoundedRect(int color) {
        // Eight values give x and y radii for the four corners, so each corner is rounded by 4 px.
        // Both the outer and inner shapes use the same radii.
        float[] outerR = new float[]{ 4, 4, 4, 4, 4, 4, 4, 4 };
        RectF inset = new RectF(0, 0, 0, 0);
        float[] innerR = new float[]{ 4, 4, 4, 4, 4, 4, 4, 4 };
        RoundRectShape rr = new RoundRectShape(outerR, inset, innerR);

        ShapeDrawable s = new ShapeDrawable(rr);
        s.getPaint().setColor(color);

        return s;

    }

    protected static Drawable getHighlightDrawable(Drawable drawable) {
        // Half-transparent orange: alpha 0x80 is 128 of 255. It is drawn over the given drawable,
        // because later LayerDrawable layers paint on top.
        PaintDrawable highlight = new PaintDrawable(Color.argb(0x80, 0xff, 0x80, 0x00));

        Drawable []drs = new Drawable[]{drawable, highlight};

        return new LayerDrawable(drs);
    }

    protected static ShapeDrawable getRoundedRect() {
        return getRoundedRect(Color.rgb(37, 74, 137));
    }

    protected static StateListDrawable getStateListDrawable() {
        return getStateListDrawable(Color.rgb(37, 74, 137));
    }

    /**
     * StateListDrawable uses the first state set that matches. The order therefore matters:
     * pressed wins over focused, and the empty set must come last as the default. Otherwise it
     * would match every state and hide the others.
     */
    protected static StateListDrawable getStateListDrawable(int color) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        ShapeDrawable roundedRectFocused = getRoundedRect(Color.rgb(255, 134, 0));
        // An alpha of 70 of 255 (about 27%) makes the focused look a faint orange. The pressed
        // look is fully opaque orange.
        roundedRectFocused.setAlpha(70);

        ShapeDrawable roundedRectUnFocused = getRoundedRect(color);

        ShapeDrawable roundedRectSelected = getRoundedRect(Color.rgb(255, 134, 0));

        stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, roundedRectSelected);

        stateListDrawable.addState(new int[]{ android.R.attr.state_focused }, roundedRectFocused);

        stateListDrawable.addState(new int[]{ }, roundedRectUnFocused);

        return stateListDrawable;
    }

    /**
     * Same state order as the colour overload, but pressed and focused share one translucent
     * orange drawable, and the given gradient is the default look.
     */
    protected static StateListDrawable getStateListDrawable(GradientDrawable gd) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        ShapeDrawable roundedRectFocused = getRoundedRect(Color.rgb(255, 134, 0));
        roundedRectFocused.setAlpha(70);

        stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, roundedRectFocused);

        stateListDrawable.addState(new int[]{ android.R.attr.state_focused }, roundedRectFocused);

        stateListDrawable.addState(new int[]{ }, gd);

        return stateListDrawable;
    }

    protected static View.OnFocusChangeListener getFocusChangeListener() {
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Replaces the whole background with a solid colour on each focus change, so any
                // drawable background set earlier is lost after the first change.
                v.setBackgroundColor(hasFocus ? Color.rgb(255, 134, 0) : Color.WHITE);

            }
        };
        return focusChangeListener;
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. Neither stream is closed. If an error
     * occurs, it is printed and the bytes already copied stay in os.
     */
    public static void copyStream(InputStream is, ByteArrayOutputStream os) {
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every "#", then accepts only exactly six hex digits. For example, "#1A2B3C" gives
     * r=26, g=43, b=60. Null input, any other length (including eight-digit ARGB) or bad hex
     * returns defColor unchanged.
     */
    protected static int getColor(String colorString, int defColor) {
        int retColor = defColor;

        if (colorString != null) {
            colorString = colorString.trim();
            colorString = colorString.replace("#", "");
            if (colorString.length() == 6) {

                int r = 0;
                int g = 0;
                int b = 0;
                try {
                    // get the RGB values
                    r = Integer.parseInt(colorString.substring(0, 2), 16);
                    g = Integer.parseInt(colorString.substring(2, 4), 16);
                    b = Integer.parseInt(colorString.substring(4, 6), 16);
                    retColor = Color.rgb(r, g, b);
                }
                catch (NumberFormatException ex) {

                }

            }

        }

        return retColor;
    }

    /**
     * Unlike the overload above, this one has no default: null, the wrong length or a parse
     * failure yields black. A parse failure keeps any channels already parsed, so "ffzz00" gives
     * r=255 and g=b=0, which is red.
     */
    protected static int getColor(String colorString) {
        int retColor;

        int r = 0;
        int g = 0;
        int b = 0;

        if (colorString != null) {
            colorString = colorString.trim();
            colorString = colorString.replace("#", "");
            if (colorString.length() == 6) {

                try {
                    // get the RGB values
                    r = Integer.parseInt(colorString.substring(0, 2), 16);
                    g = Integer.parseInt(colorString.substring(2, 4), 16);
                    b = Integer.parseInt(colorString.substring(4, 6), 16);

                }
                catch (NumberFormatException ex) {

                }

            }

        }

        retColor = Color.rgb(r, g, b);

        return retColor;
    }

    /**
     * Keeps only the scheme, host and an explicit port, and drops the path, query and fragment.
     * getPort is -1 when the URL names no port, so the default port is not added. On a malformed
     * URL it logs and returns null.
     */
    public static String getDomainUrl(String url) {
        String domain_url = null;
        try {
            URL getfullurl = new URL(url);
            String host1 = getfullurl.getHost();
            if (getfullurl.getPort() != -1) {
                String pport = Integer.toString(getfullurl.getPort());
                domain_url = getfullurl.getProtocol() + "://" + host1 + ":" + pport;
            } else {
                domain_url = getfullurl.getProtocol() + "://" + host1;
            }
        }
        catch (Exception _Ex2) {
            ALTLog.e("Exception for domain url is ", Log.getStackTraceString(_Ex2));

        }

        return domain_url;
    }

    public static String getMD5String(String uniqueId) {
        String result = "";
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null uniqueId throws here, and the catch returns "".
            digest.update(uniqueId.getBytes(), 0, uniqueId.length());

            // BigInteger.toString(16) drops leading zeros, so a digest that starts with zero bits
            // gives fewer than 32 hex characters.
            result = new BigInteger(1, digest.digest()).toString(16);
        }
        catch (Exception e) {
            ALTLog.d("ALTUtils", "Exception Occured while converting md5");
        }
        return result;
    }

    // Returns the consumer friendly device name
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive, so the manufacturer is dropped only when the model already
        // begins with it in exactly the same case.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest as they are. Null or empty gives
     * "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getApplicationName(Context context) {

        // Falls back to the package manager label when the non-localized label of ApplicationInfo
        // is null or empty; if the package is not found the name is "(unknown)".
        String applicationName = context.getApplicationInfo().nonLocalizedLabel != null
                ? context.getApplicationInfo().nonLocalizedLabel.toString() : null;

        if ((applicationName == null) || applicationName.isEmpty()) {
            final PackageManager pm = context.getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(context.getPackageName(), 0);
            }
            catch (final PackageManager.NameNotFoundException e) {
                ai = null;
                ALTLog.e("Appx getApplicationName", Log.getStackTraceString(e));
            }
            applicationName =
                    (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        }
        return applicationName;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. A null region returns null, and the setters and typed
     * getters below then fail on that null. So only getPreferenceString tolerates a null region.
     */
    public static SharedPreferences getALTPreferences(Context context, String preferenceRegion) {
        SharedPreferences ALTPreferences;
        if (preferenceRegion == null) return null;

        ALTPreferences = context.getSharedPreferences(preferenceRegion, 0);

        return ALTPreferences;

    }

    public static String getPreferenceString(Context context, String preferenceRegion, String preferenceName) {

        String preferenceVal = "";
        // The null-safe empty check comes first, so a null region never reaches equalsIgnoreCase.
        // A null context or an empty or null region returns "" without touching storage.
        if (context == null || "".equalsIgnoreCase(preferenceRegion) || preferenceRegion == null) {
            return "";
        }
        SharedPreferences ALTPreferences = getALTPreferences(context, preferenceRegion);

        if (ALTPreferences != null) {
            preferenceVal = ALTPreferences.getString(preferenceName, "");
        }

        return preferenceVal;
    }

    public static void setPreferenceString(Context context, String preferenceRegion,
                                           String preferenceName, String preferenceValue) {

        SharedPreferences ALTPreferences = getALTPreferences(context, preferenceRegion);

        // commit writes to disk synchronously on the calling thread, and its success flag is
        // ignored. The same pattern holds for each setter below.
        SharedPreferences.Editor editor = ALTPreferences.edit();

        editor.putString(preferenceName, preferenceValue);

        editor.commit();

    }

    public static int getPreferenceInt(Context context, String preferenceRegion, String preferenceName) {

        int preferenceVal;

        SharedPreferences ALTPreferences = getALTPreferences(context, preferenceRegion);

        // A missing key reads as 0. The long and float getters also default to 0, and the boolean
        // getter defaults to false, so an unset key cannot be told apart from a stored zero.
        preferenceVal = ALTPreferences.getInt(preferenceName, 0);

        return preferenceVal;
    }

    public static void setPreferenceInt(Context context, String preferenceRegion, String preferenceName,
                                        int preferenceValue) {

        SharedPreferences ALTPreferences = getALTPreferences(context, preferenceRegion);

        SharedPreferences.Editor editor = ALTPreferences.edit();

        editor.putInt(preferenceName, preferenceValue);

        editor.commit();

    }

    public static boolean getPreferenceBoolean(Context context, String preferenceRegion,
                                               String preferenceName) {

        boolean preferenceVal;

        SharedPreferences ALTPreferences = getALTPreferences(context, preferenceRegion);

        // Reading a key that was stored as another type throws ClassCastException, so each name
        // must always be written and read with the same type.
        preferenceVal = ALTPreferences.getBoolean(preferenceName, false);

        return preferenceVal;
    }

    public static void setPreferenceBoolean(Context context, String preferenceRegion, String preferenceName,
                                            boolean preferenceValue) {

        SharedPreferences ALTPreferences = getALTPreferences(context, preferenceRegion);

        SharedPreferences.Editor editor = ALTPreferences.edit();

        editor.putBoolean(preferenceName, preferenceValue);

        editor.commit();

    }

    public static long getPreferenceLong(Context context, String preferenceRegion, String preferenceName) {

        long preferenceVal;

        SharedPreferences ALTPreferences = getALTPreferences(context, preferenceRegion);

        preferenceVal = ALTPreferences.getLong(preferenceName, 0);

        return preferenceVal;
    }

    public static void setPreferenceLong(Context context, String preferenceRegion, String preferenceName,
                                         long preferenceValue) {

        SharedPreferences ALTPreferences = getALTPreferences(context, preferenceRegion);

        SharedPreferences.Editor editor = ALTPreferences.edit();

        editor.putLong(preferenceName, preferenceValue);

        editor.commit();

    }

    public static float getPreferenceFloat(Context context, String preferenceRegion, String preferenceName) {

        float preferenceVal;

        SharedPreferences ALTPreferences = getALTPreferences(context, preferenceRegion);

        preferenceVal = ALTPreferences.getFloat(preferenceName, 0);

        return preferenceVal;
    }

    public static void setPreferenceFloat(Context context, String preferenceRegion, String preferenceName,
                                          float preferenceValue) {

        SharedPreferences ALTPreferences = getALTPreferences(context, preferenceRegion);

        SharedPreferences.Editor editor = ALTPreferences.edit();

        editor.putFloat(preferenceName, preferenceValue);

        editor.commit();

    }

    public static void showLoader() {
        // Any dialog already shown is dismissed before a new one is shown, so at most one stays on
        // screen. The two true flags make it indeterminate and cancelable by the user.
        if (pd == null) {
            pd = ProgressDialog.show(currentActivity, "", "Loading ...", true, true);

        } else {
            pd.dismiss();
            pd = ProgressDialog.show(currentActivity, "", "Loading ...", true, true);
        }

    }

    public static void dismissLoader() {
        if (pd != null) {
            // Clearing pd lets the next showLoader create a fresh dialog. Calling this when
            // nothing is shown does nothing.
            pd.dismiss();
            pd = null;
        }

    }

    /**
     * Loads the app's generated R class by reflection and finds its nested drawable class by
     * canonical name, for example "pkg.R.drawable". It then copies each public static int field
     * into imageResources under the field name. If that class is absent, rClass stays null, the
     * loop throws, and the catch logs the error.
     */
    public static void loadImageResources(String PackageName) {
        try {
            String s = PackageName + ".R";
            Class<?> clazz = Class.forName(s);

            Class rClass = null;
            String drawableClass = s + ".drawable";

            Class []clazzes = clazz.getDeclaredClasses();

            for(Class cls : clazzes) {
                if (drawableClass.equals(cls.getCanonicalName())) {
                    rClass = cls;break;
                }
            }

            Field[] drawables = rClass.getFields();
            if (imageResources == null)
                imageResources = new HashMap<String, Integer>();
            for (Field dr : drawables) {
                // The fields are static, so getInt takes a null instance.
                int resourceId = dr.getInt(null);
                imageResources.put(dr.getName(), resourceId);
            }
        }
        catch (Exception ex) {
            ALTLog.e(TAG, "Error in LoadImageResources");
        }
    }

    @SuppressLint("DefaultLocale")
    public static Integer getImageId(String imageURL) {
        Integer imgId = null;
        try {
            imageURL = imageURL.toLowerCase().replace("@", "");
            int pos = imageURL.lastIndexOf(".");
            if (pos > 0) {
                imageURL = imageURL.substring(0, pos);
            }
            imgId = imageResources.get(imageURL);
        }
        catch (Exception ex) {
        }
        return imgId;
    }

    public static byte[] getimageByte(String imageName) {

        byte[] bytearray = null;

        // getIdentifier returns 0 when no drawable has this name. decodeResource then yields no
        // bitmap, and the compress call below fails, so the name must exist.
        int resId = currentActivity.getResources().getIdentifier(imageName, "drawable", currentActivity.getPackageName());

        Bitmap bitmap = BitmapFactory.decodeResource(currentActivity.getResources(), resId);

        bytearray = getDrawableImageToByteCode(bitmap);

        return bytearray;

    }

    public static byte[] getDrawableImageToByteCode(Bitmap image) {

        byte[] bytearray = null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        bytearray = out.toByteArray();
        return bytearray;

    }

    public static Bitmap getBitmapImage(int imageId) {

        Bitmap bitmap = BitmapFactory.decodeResource(currentActivity.getResources(), imageId);

        // Scales to the bitmap's own width and height without filtering, so the size is unchanged.
        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);

        return bitmap;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Stores the scheme, host, any explicit port and the path up to its last "/". For example, a
     * file part of "/a/b/page" gives "/a/b", and "/" gives "". On a malformed URL it logs and
     * leaves the old baseUrl in place.
     */
    public static void setBaseUrl(String baseUrl) {
        try {
            URL url = new URL(baseUrl);
            String path = url.getFile();
            path = path.lastIndexOf('/') >= 0 ? path.substring(0, path.lastIndexOf('/')) : "";
            ALTCommonUtils.baseUrl = url.getProtocol() + "://" + url.getHost()
                    + (url.getPort() != -1 ? ":" + url.getPort() : "") + path;
        } catch (Exception e) {
            ALTLog.e(TAG, "Error in setBaseUrl " + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns null unless the context and colour are present and the colour starts with "#".
     * Color.parseColor accepts #RRGGBB or #AARRGGBB. Other text throws, and the catch turns that
     * into null.
     */
    public static Drawable createOvalDrawable(Context context, String background) {

        try {
            if (context == null || background ==null || !background.startsWith("#"))
                return null;
            ShapeDrawable ovalShape = new ShapeDrawable(new OvalShape());
            ovalShape.getPaint().setStyle(Paint.Style.FILL);
            ovalShape.getPaint().setColor(Color.parseColor(background));
            Drawable[] layers = new Drawable[1];
            layers[0] = ovalShape;
            // The single oval is wrapped in a LayerDrawable. Callers receive a LayerDrawable
            // holding one layer, filled with the parsed colour.
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            return layerDrawable;
        }
        catch (Exception e) {
            ALTLog.d("create Oval Drawable", Log.getStackTraceString(e));
        }

        return null;
    }

}
