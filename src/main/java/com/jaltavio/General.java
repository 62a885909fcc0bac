/*
 * Static helpers keyed mostly by belt number, giving each grade's color, stripe color and
 * visibility, name string, text color and drawable. LevelOverviewActivity combines several of
 * these to draw one belt. Other helpers style answer buttons, give fixed correct and wrong colors,
 * switch the resource locale and format the app version.
 */
package com.jaltavio;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class General {

    public static final Boolean ADS_ENABLED = false;
    public static final Boolean SOUNDS_ENABLED = true;

    /**
     * One shared generator, seeded with the current time in milliseconds when the class loads, so
     * sequences differ between runs.
     */
    public static Random Random = new Random(new Date().getTime());

    private static final String ANALYTICS_TRACKING_ID = "ANALYTICS_TRACKING_ID_PLACEHOLDER";
    public static final String DEVICE_ID = "DEVICE_ID_PLACEHOLDER";

    public static final String AD_UNIT_ID = "AD_UNIT_ID_PLACEHOLDER";

    /**
     * @return the color associated with the given belt number
     */
    public static int getBeltColor(int beltNumber) {
        // Belt numbers 1 to 11 map to colors. 5 and 6 share blue and 7 to 10 share red, and
        // stripes tell them apart. Any other number falls back to white.
        switch (beltNumber) {
            case 1: return Color.parseColor("#ffffff");
            case 2: return Color.parseColor("#ffd800");
            case 3: return Color.parseColor("#ff6a00");
            case 4: return Color.parseColor("#267f00");
            case 5: return Color.parseColor("#0026ff");
            case 6: return Color.parseColor("#0026ff");
            case 7: return Color.parseColor("#ff0000");
            case 8: return Color.parseColor("#ff0000");
            case 9: return Color.parseColor("#ff0000");
            case 10: return Color.parseColor("#ff0000");
            case 11: return Color.parseColor("#000000");
        }
        return Color.parseColor("#ffffff");
    }

    /**
     * @return the color associated with the stripe on the given belt number
     */
    public static int getStripeColor(int beltNumber) {
        // Only belts 1, 6, 8, 9, 10 and 11 have a stripe color; every other belt returns 0, which
        // as an ARGB int is fully transparent.
        if (beltNumber == 6) {
            return Color.parseColor("#ff0000");
        }
        else if (beltNumber == 8 || beltNumber == 9 || beltNumber == 10) {
            return Color.parseColor("#000000");
        }
        else if (beltNumber == 1 || beltNumber == 11) {
            return Color.parseColor("#ffd800");
        }
        return 0;
    }

    /**
     * @return the name and degree of the given belt number
     */
    public static String getBeltName(Context context, int beltNumber) {
        Resources res = context.getResources();

        // Number 1 gives general_belt_kup10 and each step up lowers the kup number, so 10 gives
        // kup1 and 11 gives dan1; any other number reuses kup10.
        switch (beltNumber) {
            case 1: return res.getString(R.string.general_belt_kup10);
            case 2: return res.getString(R.string.general_belt_kup9);
            case 3: return res.getString(R.string.general_belt_kup8);
            case 4: return res.getString(R.string.general_belt_kup7);
            case 5: return res.getString(R.string.general_belt_kup6);
            case 6: return res.getString(R.string.general_belt_kup5);
            case 7: return res.getString(R.string.general_belt_kup4);
            case 8: return res.getString(R.string.general_belt_kup3);
            case 9: return res.getString(R.string.general_belt_kup2);
            case 10: return res.getString(R.string.general_belt_kup1);
            case 11: return res.getString(R.string.general_belt_dan1);
        }
        return res.getString(R.string.general_belt_kup10);
    }

    /**
     * @return the text color that fits with the given belt number
     */
    public static int getBeltTextColor(int beltNumber) {
        // Belts 1 to 3 are white, yellow and orange in getBeltColor, so they get black text;
        // darker belts and out-of-range numbers get white.
        if (beltNumber == 1 || beltNumber == 2 || beltNumber == 3) {
            return Color.parseColor("#000000");
        }
        return Color.parseColor("#ffffff");
    }

    /**
     * Applies a style to the given answer button
     */
    public static void applyStyleAnswerButton(Button button) {
        // Text size 22 is in scaled pixels, the default unit of setTextSize(float); the white
        // shadow has radius 2 and is offset 1 pixel right and down.
        button.setBackgroundResource(R.drawable.button_white);
        button.setTextSize(22);
        button.setTypeface(null, Typeface.BOLD);
        button.setShadowLayer(2, 1, 1, Color.WHITE);
        button.setTextColor(Color.BLACK);
    }

    public static int getCorrectColor() {
        return Color.parseColor("#267F00");
    }
    public static int getCorrectTextColor() {
        return Color.parseColor("#38B200");
    }
    public static int getWrongColor() { return Color.parseColor("#FF6A00"); }
    public static int getWrongTextColor() { return Color.parseColor("#FFA76D"); }

    public static void setLanguage(Context context, String language) {
        Resources res = context.getResources();

        DisplayMetrics metrics = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();
        // Replaces the locale on the Resources configuration in place and reapplies it with the
        // current display metrics. ApplicationOverride repeats this after every configuration
        // change.
        config.locale = new Locale(language);
        res.updateConfiguration(config, metrics);
    }

    /**
     * @return the app version
     */
    public static String getVersion(Context context) {
        String result = "";
        // Prefixes the package versionName with v; if the lookup throws, the empty initial value
        // is returned.
        try {
            result = "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception ignored) { }
        return result;
    }

    /**
     * @return the belt drawable for the given belt number
     */
    public static int getBeltImage(int beltNumber) {
        // Unlike the other belt lookups, this accepts 1 to 12, with 1 as the beginner image and 12
        // as dan1; any other number returns the beginner image.
        switch (beltNumber) {
            case 1:
                return R.drawable.belt_beginner;
            case 2:
                return R.drawable.belt_kup10;
            case 3:
                return R.drawable.belt_kup9;
            case 4:
                return R.drawable.belt_kup8;
            case 5:
                return R.drawable.belt_kup7;
            case 6:
                return R.drawable.belt_kup6;
            case 7:
                return R.drawable.belt_kup5;
            case 8:
                return R.drawable.belt_kup4;
            case 9:
                return R.drawable.belt_kup3;
            case 10:
                return R.drawable.belt_kup2;
            case 11:
                return R.drawable.belt_kup1;
            case 12:
                return R.drawable.belt_dan1;
        }
        return R.drawable.belt_beginner;
    }

    /**
     * @return Whether the given stripe number should be visible for the given belt number
     */
    public static int getStripeVisibility(int beltNumber, int stripeNumber) {
        // Belts 1, 6, 8 and 11 show one stripe, 9 shows two, 10 shows three and all others show
        // none. For example, belt 9 with stripeNumber 2 is VISIBLE and with 3 is GONE, which
        // removes the view from the layout.
        if (stripeNumber == 1 && (beltNumber == 1 || beltNumber == 6 || beltNumber == 8 || beltNumber == 9 || beltNumber == 10 || beltNumber == 11)) {
            return View.VISIBLE;
        }
        else if (stripeNumber == 2 && (beltNumber == 9 || beltNumber == 10)) {
            return View.VISIBLE;
        }
        else if (stripeNumber == 3 && beltNumber == 10) {
            return View.VISIBLE;
        }
        return View.GONE;
    }

}
