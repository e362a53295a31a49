/*
 * Holds the values other classes share: drawable style names for buttons, alpha levels for enabled
 * and disabled views, names of preference files and the backup database, broadcast action strings,
 * in-app purchase product ids, store and policy links, and the ad publisher id. Every member is a
 * static final constant, so the class is only read.
 */
package com.belrorio.randomteamgenerator.util;

/**
 * Constants Class
 */
public class Constants {

    /** Default button style */
    public static final String INCREMENT_BUTTON_STYLE_DEFAULT = "500_square_drawable";
    public static final String BUTTON_ROUNDED_SQUARE_STYLE = "500_rounded_square_drawable";
    /**
     * Holds the same string as INCREMENT_BUTTON_STYLE_DEFAULT, so the square drawable is also the
     * default style.
     */
    public static final String BUTTON_SQUARE_STYLE = "500_square_drawable";
    public static final String BUTTON_CIRCLE_STYLE = "500_circle_drawable";
    /**
     * 1 is fully opaque; views use ALPHA_DISABLED to look dimmed while still shown.
     */
    public static final float ALPHA_ENABLED = 1f;
    public static final float ALPHA_DISABLED = 0.3f;

    // Files
    public static final String GENERAL_XML_FILENAME = "preferences";
    public static final String INAPP_XML_FILENAME = "inapp";
    public static final String BACKUP_DATABASE_NAME = "random_team_generator_backup";

    // key for storing consent status of user
    public static final String IS_EEA_OR_UNKNOWN_XML_KEY = "is_eea_or_unknown";

    public static final int MAX_MODELS = 1000;

    /** The default color of the app */
    public static final String STYLE_DEFAULT = "red";
    public static final String STYLE_USERS_VIEW = "amber";

    // Broadcast Intents
    public static final String BROADCAST_ACTION_SELECTION_STATUS_CHANGED = "com.belrorio.randomteamgenerator.SELECTION_STATUS_CHANGED";
    /**
     * Every action string starts with the package name so it cannot clash with actions from other
     * apps; the sender and the receiver must use the same constant.
     */
    public static final String BROADCAST_ACTION_TEMPLATE_EXTRA_OPTIONS =   "com.belrorio.randomteamgenerator.TEMPLATE_EXTRA_OPTIONS";
    public static final String BROADCAST_ACTION_TEMPLATE_TO_MOVE_SELECTED =   "com.belrorio.randomteamgenerator.TEMPLATE_TO_MOVE_SELECTED";
    public static final String BROADCAST_ACTION_GROUP_TO_MOVE_SELECTED =   "com.belrorio.randomteamgenerator.GROUP_TO_MOVE_SELECTED";
    public static final String BROADCAST_ACTION_TEMPLATE_PREVIEW = "com.belrorio.randomteamgenerator.TEMPLATE_PREVIEW";
    public static final String BROADCAST_ACTION_SERVICE_STATUS_CHANGED = "com.belrorio.randomteamgenerator.SERVICE_STATUS_CHANGED";
    public static final String BROADCAST_ACTION_GROUPS_SORTING_CHANGED = "com.belrorio.randomteamgenerator.GROUPS_SORTING_CHANGED";
    public static final String BROADCAST_ACTION_TEMPLATES_SORTING_CHANGED = "com.belrorio.randomteamgenerator.TEMPLATES_SORTING_CHANGED";
    public static final String BROADCAST_ACTION_READ_STATUS_CHANGED = "com.belrorio.randomteamgenerator.READ_STATUS_CHANGED";
    public static final String BROADCAST_ACTION_EDIT_TEMPLATE =   "com.belrorio.randomteamgenerator.EDIT_TEMPLATE";

    // Email to send users to
    public static final String SUPPORT_EMAIL = "support@mail.example";

    // InApp Purchases
    public static final String ITEM_SKU_PREMIUM = "com.belrorio.randomteamgenerator.inapp.premium";
    /**
     * The reserved test product id of Google Play billing, which completes a purchase without a
     * real charge.
     */
    public static final String ITEM_SKU_TEST = "android.test.purchased";

    // Play Store info
    public static final String APP_PACKAGE_NAME = "com.belrorio.randomteamgenerator";
    /**
     * Both store links are built from APP_PACKAGE_NAME, so only that constant has to change if the
     * package does; this one opens in a browser.
     */
    public static final String WEB_APP_LINK = "https://play.google.com/store/apps/details?id=" + APP_PACKAGE_NAME;
    /**
     * The market scheme opens the store app directly instead of a browser.
     */
    public static final String PLAY_STORE_APP_LINK = "market://details?id=" + APP_PACKAGE_NAME;
    public static final String DEVELOPER_CONSOLE_LINK = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
    // the link to the privacy policy
    public static final String PRIVACY_LINK =
            "https://policy.example/p/privacy-policy-general.html";

    // Ads

    /**
     * Publisher app id
     */
    public static final String ADS_PUBLISHER_IDS = "pub-YOUR_PUBLISHER_ID";
}
