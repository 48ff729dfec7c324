/*
 * Shared constants for the in-app purchase code: purchase state codes, payment kinds, currency and
 * channel names, error codes, preference keys and level numbers. ShopProfileChecker lowercases the
 * two currency names to look up shop items, and it reports its outcome through the state and error
 * codes defined here.
 */
package com.solsatra.android2d.iap;

public interface IAPConstants {
    /**
     * State codes run from 0 to 12 with no gaps, so each value maps to exactly one state, and a
     * new state needs the next free number to keep them distinct.
     */
    public static final int    STATE_NONE                          = 0;
    public static final int    STATE_INIT                          = 1;
    public static final int    STATE_READY                         = 2;
    public static final int    STATE_PURCHASING                    = 3;
    public static final int    STATE_CONFIRMING                    = 4;
    public static final int    STATE_COMPLETED                     = 5;
    public static final int    STATE_FAILED                        = 6;
    public static final int    STATE_CANCELLED                     = 7;
    public static final int    STATE_RESTORED                      = 8;
    public static final int    STATE_PENDING                       = 9;
    public static final int    STATE_TIMED_OUT                     = 10;
    public static final int    STATE_UNAVAILABLE                   = 11;
    public static final int    STATE_CLOSED                         = 12;

    /**
     * Payment kinds start at 1, so 0 is not a payment kind.
     */
    public static final int    PAYMENT_SMS                          = 1;
    public static final int    PAYMENT_CREDIT_CARD                  = 2;
    public static final int    PAYMENT_CARRIER_BILLING              = 3;
    public static final int    PAYMENT_WALLET                       = 4;

    /**
     * ShopProfileChecker lowercases these names before the lookup, so the shop profile is searched
     * with "cash" and "coin", not with these capitalized forms.
     */
    public static final String CURRENCY_COIN                        = "Coin";
    public static final String CURRENCY_CASH                         = "Cash";

    public static final String STORE_GOOGLE                         = "google";

    public static final String ITEM_TYPE_UNLOCK                     = "UNLOCK";

    public static final String PRODUCT_TYPE_INAPP                   = "INAPP";

    public static final String SHOP_PROFILE_URL                     = "http://confirmation.publisher.example/freemium/fm_profiles_shop_2d.php";
    public static final String PROTOCOL_VERSION                     = "V009";
    public static final String DEFAULT_PROFILE_ID                   = "1";
    /**
     * 30 * 1000 gives 30000 milliseconds, that is 30 seconds.
     */
    public static final long   TIMEOUT_MS                            = 30 * 1000;
    /**
     * All three flags are compile-time false constants, so code guarded by them is fixed at build
     * time and cannot be switched on at run time.
     */
    public static final boolean FLAG_DEBUG_LOGGING                    = false;
    public static final boolean FLAG_AUTO_RETRY                        = false;
    public static final boolean FLAG_OFFLINE_MODE                     = false;
    public static final String CHANNEL_HTTP                         = "http_2d";
    public static final String CHANNEL_SMS                          = "sms_2d";
    public static final String CHANNEL_CREDIT_CARD                  = "cc_2d";
    public static final String CHANNEL_UMP                          = "ump_2d";

    /**
     * Error codes are negative, from -1 to -11, so they never collide with the non-negative state
     * codes above.
     */
    public static final int    ERROR_UNKNOWN                        = -1;
    public static final int    ERROR_INVALID_ARGUMENT               = -2;
    public static final int    ERROR_NETWORK                        = -3;
    public static final int    ERROR_TIMEOUT                        = -4;
    public static final int    ERROR_SERVER                         = -5;
    public static final int    ERROR_PARSE                          = -6;
    public static final int    ERROR_NO_PROFILE                     = -7;
    public static final int    ERROR_CANCELLED                      = -8;
    public static final int    ERROR_NOT_SUPPORTED                  = -9;
    public static final int    ERROR_DENIED                         = -10;
    public static final int    ERROR_STORAGE                        = -11;

    /**
     * Names of the preference store and the key that holds the game's unlocked flag.
     */
    public static final String PREFS_FILE_NAME                        = "SMSPrefsFile";
    public static final String PREFS_NAME                            = "SMSWrapperPreferences";
    public static final String PREF_KEY_GAME_UNLOCKED                 = "PREFERENCES_GAME_UNLOCKED";

    /**
     * Level numbers run from 0 to 6.
     */
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;

    /**
     * Holds seven entries, so valid indexes are 0 to 6; reordering the entries changes what any
     * index-based lookup returns.
     */
    public static final String[] RMS_KEYS                             = { "rmsSMS", "Cm1zY2",
                                                                            "rmsPackageId", "rmsAvailableProfiles",
                                                                                "rmsRedeemUnlocked", "rmsItemUnlocked", "rmsPackageType" };

}
