/*
 * Keeps one process-wide configuration object for the app: platform URL, key pair, colors,
 * language, country and phone-code tables, session flags and time marks. init(Context) must run
 * first. It opens an encrypted SecurePreferences store, moves values out of an older plain
 * SharedPreferences file, loads the persisted fields, copies a default CSS asset into private
 * storage and checks Google Play services. Setters of persisted fields write back through
 * saveConfig. Session flags, time marks and country tables live only in memory. The
 * authentication, reconnect and opt-in checks all go through isIntervalElapsed.
 */
package app.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.recipient.AppUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.securepreferences.SecurePreferences;
import fr.valvaren.persistence.ProviderCategoryController;
import fr.valvaren.persistence.ProviderController;
import fr.valvaren.persistence.UserServiceConfigController;
import vallaro.mwallet.app.pepele.R;

/** Configuration */

public class TagConfig {

    /**
     * 5 minutes, 300000 ms; needsAuthentication measures lastAuthenticationTime against it.
     */
    private static final long AUTH_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(5);
    /**
     * 10 minutes, 600000 ms; needsReconnect measures lastConnectionTime against it.
     */
    private static final long CONNECTION_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(10);
    /**
     * 7 days, 604800000 ms; the minimum gap between notification opt-in prompts, as checked in
     * shouldAskNotificationOptIn.
     */
    private static final long OPTIN_INTERVAL_MS = TimeUnit.DAYS.toMillis(7);
    private static Logger LOG = LoggerFactory.getLogger(TagConfig.class);
    /**
     * Created lazily by the first getInstance call and reused for the rest of the process.
     */
    private static TagConfig INSTANCE = null;

    private boolean selfEnrollmentEnabled = false;
    /**
     * When true, getPrivateKey returns selfEnrollPrivateKey if no private key is stored.
     */
    private boolean fallbackToSelfEnroll = false;

    /**
     * retryCount and attemptLimit are not persisted; resetToDefaults puts back 4 and 5.
     */
    private int retryCount = 4;
    private boolean rememberLogin = false;
    private int attemptLimit = 5;
    private String selfEnrollPrivateKey = "";
    private String cssTheme = "";
    private String activationCode = "";
    /**
     * Set by checkNotificationService; isNotificationEnabled and canUseNotifications both require
     * it to be true.
     */
    private boolean notificationServiceAvailable = false;
    private boolean optInRequested = false;
    private boolean notificationsEnabled = false;
    private String lastCountry = "";
    /**
     * Null means not yet read from the store; shouldAskNotificationOptIn loads it only once.
     */
    private Date optInDate = null;
    /** app context to init shared storage if needed */
    private Context appContext = null;
    /**
     * Null until init or initPrefs opens the "AppPrefs" store; several getters read it without a
     * null check, so they need init first.
     */
    private SecurePreferences prefs = null;
    /**
     * Persisted platform URL; getHostUrl returns activationUrl instead while that one has text.
     */
    private String hostUrl = "";
    /** when in activation, this is the temporary URL */
    private String activationUrl = "";
    private String mainColor = "";
    private String secondaryColor = "";
    private String publicKey = "";
    private String privateKey = "";
    private String phoneNumber = "";
    private String platformName = "";
    /**
     * loadPreferences replaces this initial value with the stored one, or "" if none is stored.
     */
    private String platformVersion = "0.0";
    private String platformRevision = "0";
    private String appVersionName = "";
    private String language = "";
    /**
     * Kept sorted by localized country display name by setCountryCodes.
     */
    private ArrayList<String> countryCodes = new ArrayList<>();
    /**
     * Country code to dialing prefix; setPhoneCodes never keeps an empty prefix.
     */
    private HashMap<String,String> phoneCodes = new HashMap<>();

    private String isoCountryCode = "";
    private String tagSession = "";
    private String serverSession = "";
    private String logoUrl = "";

    /**
     * In this class the six flags below are only ever set to true, never back to false, and none
     * of them is persisted.
     */
    private boolean ready = false;
    private boolean sessionStarted = false;
    private boolean loggedIn = false;
    private boolean biometricEnabled = false;
    private boolean consentGiven = false;
    private boolean termsAccepted = false;

    private String pushToken = null;
    /**
     * Null means no valid date; getBillLastChangeMillis then returns -1.
     */
    private DateTime billLastChangeDate = null;
    /**
     * Persisted as strings by saveConfig and parsed back in loadPreferences.
     */
    private int spadPaVersion = 0;
    private int spadPiVersion = 0;
    /**
     * Account identifier to last seen transaction ID, memory only.
     */
    private HashMap<String, String> lastTransactions = new HashMap<>();

    /**
     * Null means never marked or reset; isIntervalElapsed treats null as elapsed.
     */
    private Date lastAuthenticationTime;
    private Date lastConnectionTime;
    /**
     * Keys carry the "userVisit_" prefix, so loadPreferences can pick them out of the full store
     * map.
     */
    private Map<String, Date> userVisits = new HashMap<>();

    /**
     * Private; instances come only from getInstance.
     */
    private TagConfig() {

    }

    /**
     * get the color to apply as main color
     * used in XSL transformations
     * @return main color, this value may be not set if it's not set during activation
     */
    private String getMainColor() {
        // Reloads from the store when the field is empty; returns "" if nothing is stored.
        if("".equals(mainColor)) {
            mainColor = prefs.getString("app_main_color", "");
        }
        return mainColor;
    }

    /**
     * Copies persisted values into the fields; init calls it after migratePreferences, so migrated
     * values are read from the secured store.
     */
    private void loadPreferences() {
        hostUrl = prefs.getString("valvaren_url", "https://platform.example");
        platformName = prefs.getString("valvaren_platform_name", "");
        platformVersion = prefs.getString("valvaren_platform_version", "");
        platformRevision = prefs.getString("valvaren_platform_revision", "");
        // Both versions are stored as strings. One bad value resets both: "7" and "x" give 0 and
        // 0.
        try {
            spadPaVersion = Integer.parseInt(prefs.getString("valvaren_platform_spad_pa", "0"));
            spadPiVersion = Integer.parseInt(prefs.getString("valvaren_platform_spad_pi", "0"));
        } catch(NumberFormatException nfe) {
            LOG.warn("Failed to parse protocol version");
            spadPaVersion = 0;
            spadPiVersion = 0;
        }
        privateKey = prefs.getString("user_private_key", "");
        publicKey = prefs.getString("user_public_key", "");
        // An empty public key means a fresh install or a reset store. A random UUID is stored at
        // once so later loads reuse it, and getPublicKeyId takes its last hyphen group.
        if("".equals(publicKey)) {
            // if public key is not already present, generate an installation identifier
            publicKey = UUID.randomUUID().toString();
            SecurePreferences.Editor edit = prefs.edit();
            edit.putString("user_public_key", publicKey);
            edit.apply();
            LOG.info("Generated installation ID: {}", publicKey);
        }

        phoneNumber = prefs.getString("user_phone_number", "");
        language = prefs.getString("user_language", "");
        mainColor = prefs.getString("app_main_color", "#76B33F");
        secondaryColor = prefs.getString("app_secondary_color", "#1995DA");
        // Visit keys depend on the user, so every stored entry is scanned; the Long cast matches
        // the putLong writes in saveConfig.
        for(Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if(entry.getKey().startsWith("userVisit_")) {
                userVisits.put(entry.getKey(), new Date((Long)entry.getValue()));
            }
        }
        // Stored on its own by saveNotificationSetting rather than by the main save batch.
        notificationsEnabled = prefs.getBoolean("app_notification", false);
        logConfig();
    }

    /**
     * Copies the bundled default CSS into app-private files once; any existing file name
     * containing the asset name counts as already copied.
     */
    private void copyDefaultCss() {
        String[] files = appContext.fileList();
        boolean foundFile = false;
        for(String s : files) {
            if(s.contains("tagicon.default.css")) {
                LOG.debug("Found CSS default file");
                foundFile = true;
                break;
            }
        }

        if(!foundFile) {
            LOG.debug("CSS default file not found");
            InputStream in;
            FileOutputStream out;
            try {
                in = appContext.getAssets().open("tagicon.default.css");
                // Read and write in a target file
                out = appContext.openFileOutput("tagicon.default.css", Context.MODE_PRIVATE);
                byte[] buffer = new byte[512];
                int read;
                // Copies in 512-byte chunks until read returns -1; an IOException is only logged,
                // so the copy is tried again on the next init.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.flush();
                out.close();
            }  catch (IOException e) {
                LOG.error("CSS default file write failed: ", e);
            }
        }
    }

    /**
     * apply() returns at once and writes in the background.
     */
    private void saveAsync() {
        saveConfig(false);
    }

    /**
     * Writes every persisted field in one editor batch; with no store open nothing is written but
     * the log lines still run.
     */
    private void saveConfig(boolean sync) {
        if(prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            LOG.debug("---- SAVING URL: {} -----", hostUrl);
            edit.putString("valvaren_url", hostUrl);
            edit.putString("valvaren_platform_name", platformName);
            edit.putString("valvaren_platform_version", platformVersion);
            edit.putString("valvaren_platform_revision", platformRevision);
            edit.putString("valvaren_platform_spad_pa", String.valueOf(spadPaVersion));
            // Written as strings to match the Integer.parseInt in loadPreferences.
            edit.putString("valvaren_platform_spad_pi", String.valueOf((spadPiVersion)));

            edit.putString("app_main_color", mainColor);
            edit.putString("app_secondary_color", secondaryColor);
            edit.putString("user_private_key", privateKey);
            edit.putString("user_public_key", publicKey);
            edit.putString("user_phone_number", phoneNumber);
            edit.putString("user_language", language);

            // Only adds or overwrites visit keys; no visit entry is ever deleted here.
            for(Map.Entry<String, Date> entry : userVisits.entrySet()) {
                edit.putLong(entry.getKey(), entry.getValue().getTime());
            }

            // Runs with its own editor and applies at once, so the notification flag is stored
            // apart from this batch.
            saveNotificationSetting();

            // commit() blocks until written, which migratePreferences needs before it deletes the
            // old file; apply() does not block.
            if(sync) {
                edit.commit();
            } else {
                edit.apply();
            }
        }
        LOG.debug("-- TagConfig saved to shared prefs");
        logConfig();
    }

    private void saveNotificationSetting() {
        // Does nothing if neither prefs nor appContext is set yet, and then the flag is not
        // stored.
        initPrefs(appContext);
        if(prefs != null) {
            SecurePreferences.Editor edit = prefs.edit();
            edit.putBoolean("app_notification", notificationsEnabled);
            edit.apply();
        }
    }

    /**
     * get the color to apply to secondary elements of interface
     * used in XSL transformations
     * @return secondary color, this value may not be set if it's not set during activation
     */
    private String getSecondaryColor() {
        // Reloads from the store when the field is empty; returns "" if nothing is stored.
        if("".equals(secondaryColor)) {
            secondaryColor = prefs.getString("app_secondary_color", "");
        }
        return secondaryColor;
    }

    /**
     * Persists the flag, then clears the authentication time, after which needsAuthentication
     * returns false.
     */
    private void saveConfidentiality(Context context, boolean confidential) {
        initPrefs(context);
        SecurePreferences.Editor edit = prefs.edit();
        edit.putBoolean("app_confidentiality", confidential);
        edit.apply();
        resetLastAuthentication();
    }

    /**
     * The first call builds the instance without a check. Every later call throws
     * IllegalStateException until init has set appContext.
     */
    public static TagConfig getInstance() {
        if(INSTANCE == null) {
           INSTANCE = new TagConfig();
        } else {
            INSTANCE.checkInitialized();
        }
        return INSTANCE;
    }

    private void initPrefs(Context context) {
        // Opens the same "AppPrefs" store as init; does nothing if it is already open or no
        // context is given.
        if(prefs == null && context != null) {
            // init shared prefs if null and if context is initialized
            prefs = new SecurePreferences(context, "", "AppPrefs");
        }
    }

    private void checkInitialized() {
        if(appContext == null) {
            throw new IllegalStateException("Context is not initialized");
        }
    }

    private void checkNotificationService() {
        // True only for ConnectionResult.SUCCESS. canUseNotifications repeats this check on every
        // call.
        notificationServiceAvailable =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext)
                        == ConnectionResult.SUCCESS;
        LOG.info("Notification service availability: {}", notificationServiceAvailable);
    }

    /**
     * checks if the delay set between event and "now" is greater or equal to a set value
     * @param event the timestamp of last event, it may be null
     * @param minInterval the minimum interval that must be respected between "now" and/or "event"
     * @return true if the interval is elapsed or the event is null
     */
    private boolean isIntervalElapsed(Date event, long minInterval) {
        // An event that never happened counts as elapsed.
        if(event == null) {
            return true;
        }

        // A negative interval is treated as 0, so any event at or before now counts as elapsed.
        if(minInterval < 0) {
            minInterval = 0;
        }

        // Example with a 300000 ms interval: an event 120000 ms ago gives diff in [0, 300000), so
        // false. An event 360000 ms ago gives true. A future event gives a negative diff, so true.
        long diff = new Date().getTime() - event.getTime();
        // in the equation below, consider that if diff is negative it means
        // event >>> now --> force a new initialization or authentication
        return !(diff >= 0 && diff < minInterval);
    }

    /**
     * reads old shared preferences and use them to initialize the new ones
     */
    @SuppressLint("ApplySharedPref")
    private void migratePreferences() {
        // Legacy plain file; data is moved only when it still holds a user_private_key entry.
        SharedPreferences oldPrefs = appContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        if(oldPrefs.contains("user_private_key")) {
            LOG.info("Migration of unsecured preferences to secured storage");
            hostUrl = oldPrefs.getString("valvaren_url", "https://platform.example");
            platformName = oldPrefs.getString("valvaren_platform_name", "");
            platformVersion = oldPrefs.getString("valvaren_platform_version", "");
            platformRevision = oldPrefs.getString("valvaren_platform_revision", "");
            // The old file held these as ints, while the secured store keeps them as strings.
            spadPaVersion = oldPrefs.getInt("valvaren_platform_spad_pa", 0);
            spadPiVersion = oldPrefs.getInt("valvaren_platform_spad_pi", 0);
            privateKey = oldPrefs.getString("user_private_key", "");
            publicKey = oldPrefs.getString("user_public_key", "");
            phoneNumber = oldPrefs.getString("user_phone_number", "");
            language = oldPrefs.getString("user_language", "");
            mainColor = oldPrefs.getString("app_main_color", "#76B33F");
            secondaryColor = oldPrefs.getString("app_secondary_color", "#1995DA");
            for(Map.Entry<String, ?> entry : oldPrefs.getAll().entrySet()) {
                if(entry.getKey().startsWith("userVisit_")) {
                    userVisits.put(entry.getKey(), new Date((Long)entry.getValue()));
                }
            }
            LOG.info("Saving values into secured storage");
            // A blocking save, so the secured copy exists before the old values are cleared on the
            // next line.
            saveConfig(true);
            LOG.info("Deleting all unsecured values");
            // Once cleared, the old file no longer holds user_private_key, so later inits skip the
            // migration.
            oldPrefs.edit().clear().commit(); // deletes all values
        }
    }

    /**
     * Uses the same key prefix as setUserVisit; returns null if no visit was recorded.
     */
    public Date getUserVisit(String user) {
        return userVisits.get("userVisit_"+user);
    }

    /**
     * Same as isReadyForUse with the authentication check included.
     */
    public boolean isReady(Context context) {
        return isReadyForUse(context, false);
    }

    public void setPrivateKey(String privateKey) {
        // Strips every CR and LF, so a key wrapped over several lines is stored as one line.
        this.privateKey = privateKey.replace("\n", "").replace("\r", "");
        saveAsync();
    }

    public String getLocaleChecksum() {
        initPrefs(appContext);
        // A locale checksum cleared by setLanguage comes back as "".
        String checksum = prefs.getString("locale_checksum", "");
        if(AppUtils.hasText(checksum)) {
            return checksum;
        } else {
            return "";
        }
    }

    /**
     * checks the confidentiality setting and, unless ignored, the last authentication time
     * @param context the calling activity
     * @param ignoreAuthentication whether to skip the authentication time check
     * @return true if the confidentiality setting is on and the authentication check passes or is skipped
     */
    public boolean isReadyForUse(Context context, boolean ignoreAuthentication) {
        // False whenever confidentiality is off. When it is on, the result is true only if the
        // check is skipped or needsAuthentication is false.
        return TagConfig.getInstance().isConfidential(context) &&
                (ignoreAuthentication || !TagConfig.getInstance().needsAuthentication());
    }

    public void setFallbackToSelfEnroll(boolean fallback) {
        fallbackToSelfEnroll = fallback;
    }

    public int getPrimaryColorInt() {
        int baseColor;
        try {
            // parseColor throws on a malformed value such as "" or "#12"; the catch then uses the
            // colorPrimary resource, or 0 if there is no context.
            baseColor = Color.parseColor(getMainColor());
        } catch(Exception e) {
            // if error fall back to internal color
            if(appContext!=null) {
                @SuppressWarnings("deprecation")
                int iColor = appContext.getResources()
                        .getColor(R.color.colorPrimary);
                baseColor = iColor;
            } else {
                baseColor = 0;
            }
        }

        return baseColor;
    }

    /**
     * Moves a pending activation URL into the persisted hostUrl; does nothing when none is
     * pending.
     */
    public void promoteActivationUrl() {
        String actUrl = activationUrl;
        if(!"".equals(actUrl)) {
            LOG.debug("Activation URL promoted");
            // setHostUrl strips one trailing slash and saves; clearing activationUrl afterwards
            // makes getHostUrl return hostUrl.
            setHostUrl(actUrl);
            activationUrl = ""; // used!
            saveAsync();
        }
    }

    public void setTagSession(String tagSession) {
        // A null session is kept as null; otherwise CR and LF are removed.
        this.tagSession = tagSession;
        if(tagSession != null) {
            this.tagSession = tagSession.replace("\n", "").replace("\r", "");
        }
    }

    public boolean shouldAskNotificationOptIn() {
        initPrefs(appContext);
        // Only evaluated while optInDate is still unloaded. After the first call or recordOptIn,
        // it returns false for the rest of the process.
        if(optInDate == null && prefs!=null) {
            long lastOptIn = prefs.getLong("app_notification_optin", 0);
            // A stored 0 gives an epoch date, so the 7-day interval counts as elapsed on the first
            // check.
            optInDate = new Date(lastOptIn);
            LOG.trace("should ask for notification service opt-in: {} {} {} {}",
                    isNotificationEnabled(appContext), isOptInRequested(),
                    canUseNotifications(), optInDate.getTime());

            // Asks only when notifications are off in the store, an opt-in was requested, the
            // service and server allow them, and 7 days have passed.
            return !isNotificationEnabled(appContext) && isOptInRequested() &&
                    canUseNotifications() &&
                    isIntervalElapsed(optInDate, OPTIN_INTERVAL_MS);
        }
        return false;
    }

    public int getPrimaryColorLuminance() {
        int color = getPrimaryColorInt();
        return AppUtils.contrastColor(color);
    }

    public void resetSettings() {
        // The Throwable records the caller's stack trace in the log.
        LOG.debug("---- RESET SETTINGS ----- ", new Throwable("Config was reset"));
        if(prefs!=null) {
            SecurePreferences.Editor edit = prefs.edit();
            // Clears every key in the secured store, including keys, visits, confidentiality and
            // opt-in time.
            edit.clear();
            edit.apply();
        }
        // Writes defaults back, including an empty public key. The next init then generates a new
        // installation ID.
        resetToDefaults();
        // The clear and save pairs reset each controller's stored data.
        ProviderCategoryController.getInstance().clear();
        ProviderCategoryController.getInstance().save(appContext);
        ProviderController.getInstance().clear();
        ProviderController.getInstance().save(appContext);
        UserServiceConfigController.getInstance().clear();
        UserServiceConfigController.getInstance().save(appContext);
    }

    public String getLastCountry() {
        return lastCountry;
    }

    public void resetActivation() {
        // Clears only when an activation URL is pending.
        clearActivation(false);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void clearActivation(boolean ignoreCheck) {
        String actUrl = activationUrl;
        // With ignoreCheck true the reset runs even with no activation in progress.
        if(!"".equals(actUrl) || ignoreCheck) {
            LOG.debug("----- Activation data RESET -----");
            activationUrl = ""; // used!
            tagSession = "";
            platformName = "";
            phoneNumber = "";
            isoCountryCode = "";
            saveAsync();
        }
    }

    public String getPlatformName() {
        return platformName;
    }

    /**
     * Persists the defaults. phoneNumber, userVisits, session flags and time marks are left
     * unchanged.
     */
    public void resetToDefaults() {
        hostUrl = "https://platform.example";
        activationUrl = "";
        platformName = "";
        platformVersion = "";
        platformRevision = "";
        publicKey = "";
        privateKey = "";
        language = "";
        mainColor = "#76B33F";
        secondaryColor = "#1995DA";
        fallbackToSelfEnroll = false;
        retryCount = 4;
        rememberLogin = false;
        attemptLimit = 5;
        saveAsync();
    }

    public String getPlatformRevision() {
        return platformRevision;
    }

    public void resetLastAuthentication() {
        LOG.trace("Last authentication time reset");
        // With a null time, needsAuthentication returns false.
        lastAuthenticationTime = null;
    }

    public int getSpadPaVersion() {
        return spadPaVersion;
    }

    public void resetLastConnection() {
        LOG.trace("Last connection time reset");
        // With a null time, needsReconnect returns false.
        lastConnectionTime = null;
    }

    public int getSpadPiVersion() {
        return spadPiVersion;
    }

    public void clearLanguage() {
        setLanguage("");
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public int getSecondaryColorLuminance() {
        int color = getSecondaryColorInt();
        return AppUtils.contrastColor(color);
    }

    public int getSecondaryColorInt() {
        int baseColor;
        try {
            // Same fallback as getPrimaryColorInt, using the colorSecondary resource.
            baseColor = Color.parseColor(getSecondaryColor());
        } catch(Exception e) {
            // if error fall back to internal color
            if(appContext!=null) {
                @SuppressWarnings("deprecation")
                int iColor = appContext.getResources()
                        .getColor(R.color.colorSecondary);
                baseColor = iColor;
            } else {
                baseColor = 0;
            }
        }

        return baseColor;
    }

    /**
     * set the temporary host URL used during activation, it is not saved to app preferences
     * @param explicitHostUrl the host url to use
     */
    public void setActivationHostUrl(String explicitHostUrl) {
        if(explicitHostUrl.endsWith("/")) {
            explicitHostUrl = explicitHostUrl.substring(0, explicitHostUrl.length()-1);
        }
        // Not saved; getHostUrl returns it while it has text.
        activationUrl = explicitHostUrl;
        LOG.debug("setActivationHostURL: {}", explicitHostUrl);
    }

    public void setCountryCodes(List<String> countryCodes) {
        // Copies the list and sorts the copy by localized country name. A PRIMARY-strength
        // collator ignores case and accents, so in English "DE","AT" sorts to "AT","DE" (Austria
        // before Germany).
        this.countryCodes = new ArrayList<>(countryCodes);
        Collections.sort(this.countryCodes, new Comparator<String>() {
            private Collator collator = null;

            @Override
            public int compare(String lhsCode, String rhsCode) {
                if(collator == null) {
                    // Created once per comparator, so each sort builds it at most once.
                    collator = Collator.getInstance(Locale.getDefault());
                    collator.setStrength(Collator.PRIMARY);
                }

                // A Locale built with an empty language is enough for getDisplayCountry; an
                // unknown code shows as the code itself.
                Locale lhsl = new Locale("", lhsCode);
                Locale rhsl = new Locale("", rhsCode);

                String lhsStr = lhsl.getDisplayCountry();
                String rhsStr = rhsl.getDisplayCountry();

                return collator.compare(lhsStr, rhsStr);
            }
        });
        LOG.debug("{}", this.countryCodes.toString());
    }

    public String getSelfEnrollPrivateKey() {
        LOG.debug("Return self-enrollment private key");
        return selfEnrollPrivateKey;
    }

    /**
     * A code with no phone entry is skipped with a warning. Codes are set before phone codes
     * because setPhoneCodes removes codes with empty prefixes from countryCodes.
     */
    public void loadCountries(JSONArray countryCodes, JSONObject phoneCodes) {
        ArrayList<String> codes = new ArrayList<>();
        HashMap<String, String> prefixes = new HashMap<>();
        for(int i = 0; i < countryCodes.length(); i++) {
            try {
                String code = countryCodes.getString(i);
                String phone = phoneCodes.getString(code);
                codes.add(code);
                prefixes.put(code, phone);
            } catch (JSONException e) {
                LOG.warn("", e);
            }
        }
        setCountryCodes(codes);
        setPhoneCodes(prefixes);
    }

    public int getAttemptLimit() {
        return attemptLimit;
    }

    public void setPhoneCodes(HashMap<String,String> phoneCodes) {
        // Copies the map so later changes by the caller do not affect it.
        this.phoneCodes = new HashMap<>(phoneCodes);
        ArrayList<String> toRemove = new ArrayList<>();
        // Keys are collected first, then removed, because removing during keySet iteration would
        // throw ConcurrentModificationException.
        for(String key : this.phoneCodes.keySet()) {
            if("".equals(this.phoneCodes.get(key))) {
                toRemove.add(key);
            }
        }

        for(String key : toRemove) {
            // Removed from the country list too, so every listed country has a non-empty prefix.
            countryCodes.remove(key);
            this.phoneCodes.remove(key);
        }

        LOG.debug("{} (removed: {})", this.phoneCodes.toString(), toRemove);
    }

    public String getServerSession() {
        return serverSession;
    }

    /**
     * Leaves phoneCodes unchanged; unreadable entries are logged and skipped.
     */
    public void loadCountryList(JSONArray countryCodes) {
        ArrayList<String> codes = new ArrayList<>();
        for(int i = 0; i < countryCodes.length(); i++) {
            try {
                String code = countryCodes.getString(i);
                codes.add(code);
            } catch (JSONException e) {
                LOG.warn("index {}: ", i, e);
            }
        }
        // setCountryCodes sorts again by display name, so that order is the one that stays.
        Collections.sort(codes);
        setCountryCodes(codes);
    }

    public String getPublicKeyId() {
        String publicKey = getPublicKey();
        // With no hyphen lastIndexOf gives -1 and the whole key is returned; for "a-b-c" the
        // result is "c".
        int splitPos = publicKey.lastIndexOf('-');
        return publicKey.substring(splitPos+1);
    }

    /**
     * use a date in a format compliant with last version protocol
     * @param lastChange a date, formatted using UTC time zone and ISO Date format
     */
    public void setBillLastChange(String lastChange) {
        // An empty string clears the date.
        if(lastChange.length() == 0) {
            billLastChangeDate = null;
            return;
        }

        DateTimeFormatter format;
        // ISO date-time with seconds and a zone offset but no fractional seconds; a value with
        // milliseconds fails to parse and stores null.
        format = ISODateTimeFormat.dateTimeNoMillis();
        DateTime dt;
        try {
            dt = format.parseDateTime(lastChange);
            this.setBillLastChangeDate(dt);
        } catch (IllegalArgumentException e) {
            LOG.info("Failed to parse bill last change date: ", e);
            setBillLastChangeDate(null);
        }
    }

    public String withDefaultHost(String path) {
        if(path !=null && !path.startsWith("http")) {
            if(path.startsWith("/")) {
                path = "https://platform.example" + path;
            } else {
                path = "https://platform.example/" + path;
            }
        }
        return path;
    }

    public void setBillLastChangeDate(DateTime dt) {
        billLastChangeDate = dt;
    }

    public String getCssTheme() {
        return cssTheme;
    }

    /**
     * Takes the fill color of the first ".tagicon .main" and ".tagicon .second" rules, e.g. "fill:
     * #AABBCC;", with 6 to 8 alphanumerics. A match is saved through its setter; no match leaves
     * the color unchanged.
     */
    public void parseCssColors(String cssContents) {
        LOG.debug("Colors from CSS with regex start: {}", cssContents);

        Pattern patMain =
                Pattern.compile("\\.tagicon\\s*\\.main\\s*\\{\\s*fill:\\s?(#[a-zA-Z0-9]{6,8});\\s*\\}");
        Pattern patSecondary =
                Pattern.compile("\\.tagicon\\s*\\.second\\s*\\{\\s*fill:\\s?(#[a-zA-Z0-9]{6,8});\\s*\\}");

        Matcher matchMain = patMain.matcher(cssContents);
        if(matchMain.find()) {
            setMainColor(matchMain.group(1));
            for(int i = 0; i <= matchMain.groupCount(); i++) {
                LOG.debug("MAIN Matched {}: {}", i, matchMain.group(i));
            }
        } else {
            LOG.debug("MAIN NOT Matched");
        }

        Matcher matchSecondary = patSecondary.matcher(cssContents);
        if(matchSecondary.find()) {
            setSecondaryColor(matchSecondary.group(1));
            for(int i = 0; i <= matchSecondary.groupCount(); i++) {
                LOG.debug("SECOND Matched {}: {}", i, matchSecondary.group(i));
            }
        } else {
            LOG.debug("SECOND NOT Matched");
        }
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * Looks in order at the activation URL, the field, then the store. The store's default is the
     * default host, so resetSettings runs only if an empty URL was stored.
     */
    public String getHostUrl() {
        if(AppUtils.hasText(activationUrl)) {
            LOG.trace("returning activation URL: {}", activationUrl);
            return activationUrl;
        }

        // load from prefs, where a value may be present
        if(!AppUtils.hasText(hostUrl)) {
            hostUrl = prefs.getString("valvaren_url", "https://platform.example");
        }
        if(!AppUtils.hasText(hostUrl)) {
            LOG.trace("no platform URL");
            // resetSettings sets hostUrl back to the default host, so the return value has text.
            resetSettings();
        }
        LOG.trace("returning platform URL: {}", hostUrl);
        return hostUrl;
    }

    /**
     * set the host URL and save it to app preferences, this URL is used in operations if there
     * is no host URL configured (which should be an error)
     * @param explicitHostUrl the host url to use
     */
    public void setHostUrl(String explicitHostUrl) {
        // Strips one trailing slash, as setActivationHostUrl does, then persists the URL.
        if(explicitHostUrl.endsWith("/")) {
            explicitHostUrl = explicitHostUrl.substring(0, explicitHostUrl.length()-1);
        }
        hostUrl = explicitHostUrl;
        LOG.debug("setHostURL: {}", explicitHostUrl);
        saveAsync();
    }

    public String getIsoCountryCode() {
        return isoCountryCode;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * get the language if any, or use a default value
     * @return the app language
     */
    public String getLanguage() {
        // An empty language is replaced by the device locale tag, or "en_US" if that is empty.
        // setLanguage persists it and clears the locale checksum.
        if(language.length() == 0) {
            Locale locale = Locale.getDefault();
            String langTag = AppUtils.localeToString(locale);
            LOG.info("Device default language: "+langTag);
            if(langTag.length() <= 0) {
                langTag = "en_US";
            }
            setLanguage(langTag);
        }
        return language;
    }

    public void markAuthentication() {
        lastAuthenticationTime = new Date();
        LOG.trace("Last authentication time: {}", lastAuthenticationTime);
    }

    /**
     * Locale.forLanguageTag is not available on older platforms, so there this method just grabs the
     * language part of the language tag and constructs a Locale from it
     * @return the locale for this configuration
     */
    public Locale getLocale() {
        String tag = getInstance().getLanguage();
        Locale la;
        // Before Lollipop only the language part is kept, so "fr_CA" gives Locale("fr"). Later
        // versions turn "fr_CA" into "fr-CA" for forLanguageTag.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (tag.contains("_")) {
                String[] split = tag.split("_");
                // A tag of just "_" splits to an empty array, and the tag is used as it is.
                if (split.length > 0) {
                    tag = split[0];
                } else {
                    LOG.warn("Unable to parse current language tag: {}", tag);
                }
            }
            la = new Locale(tag);
            LOG.debug("Created locale from current language tag (old fashion way) {} - {}", tag, la.getLanguage());
        } else {
            String langTag = tag.replace('_', '-');
            la = Locale.forLanguageTag(langTag);
            LOG.debug("Created locale from current language tag {} - {}",
                    TagConfig.getInstance().getLanguage(), la.getLanguage());
        }
        return la;
    }

    public void markConnection() {
        lastConnectionTime = new Date();
        LOG.trace("Last connection time: {}", lastConnectionTime);
    }

    public void logConfig() {
        // The private key is shown only as "***" when set; the other fields are logged as they
        // are.
        LOG.debug("[URL= "+hostUrl+"] " +
                "[Platform="+platformName+" V"+platformVersion+" Rev. "+platformRevision+"] " +
                "[PublicKey=" + publicKey +
                "] [PrivateKey=" + ("".equals(privateKey) ? "" : "***") +
                "] [PhoneNumber="+phoneNumber+"] " +
                "[Language="+language+"] " +
                "[MainColor="+mainColor+"] " +
                "[SecondaryColor="+secondaryColor+"]");
        LOG.debug("(ISOA2="+isoCountryCode+") (TagSession="+tagSession+")");
    }

    public String getPhoneNumber() {
        // Reloads from the store when empty; returns "" if none is stored.
        if("".equals(phoneNumber)) {
            phoneNumber = prefs.getString("user_phone_number", "");
        }
        return phoneNumber;
    }

    /**
     * Save a record of the last transaction seen for the specified account
     * @param transId the transaction ID
     * @param accNumber the account identifier
     */
    public void recordTransaction(String transId, String accNumber) {
        LOG.trace("Last transaction for account #{}: {}", accNumber, transId);
        // Overwrites the previous ID for that account; not persisted.
        lastTransactions.put(accNumber, transId);
    }

    /**
     * the client has logged in successfully
     */
    public void setLoggedIn() {
        loggedIn = true;
    }

    /**
     * get the key to use for cyphering transaction data
     * @return the private key
     */
    public String getPrivateKey() {
        // Looks first at the field, then the store. If both are empty and fallback is enabled, the
        // self-enrollment key is returned instead.
        if("".equals(privateKey)) {
            privateKey = prefs.getString("user_private_key", "");
        }
        if("".equals(privateKey) && fallbackToSelfEnrollEnabled()) {
            LOG.debug("Return self-enrollment private key");
            return getSelfEnrollPrivateKey();
        }
        LOG.debug("Return global private key");
        return privateKey;
    }

    public void recordUserVisit(String userId) {
        setUserVisit(userId, new Date());
    }

    /**
     * a session has begun
     */
    public void setSessionStarted() {
        sessionStarted = true;
    }

    public String getPublicKey() {
        if("".equals(publicKey)) {
            publicKey = prefs.getString("user_public_key", "");
        }
        return publicKey;
    }

    /**
     * Save the date of last visit for the specified account
     * and saves the configuration
     * @param refId the account identifier
     * @param date last visit to the specified account
     */
    public void setUserVisit(String refId, Date date) {
        LOG.trace("Last user visit in {} set at {}", refId, date);
        // Persists the whole configuration, not only this visit.
        userVisits.put("userVisit_"+refId, date);
        saveAsync();
    }

    /**
     * the user has given consent
     */
    public void setConsentGiven() {
        consentGiven = true;
    }

    public String getTagSession() {
        return tagSession;
    }

    public void saveLocaleChecksum(Context context, String localeChecksum) {
        // Called by setLanguage with a null context, so the store must already be open there.
        initPrefs(context);
        SecurePreferences.Editor edit = prefs.edit();
        edit.putString("locale_checksum", localeChecksum);
        edit.apply();
    }

    public void noOp() {
        // NOP
    }

    public String getAppVersionName() {
        // Cached after the first successful lookup; after a failure it stays "" and the lookup
        // runs again on the next call.
        if("".equals(appVersionName)) {
            try {
                appVersionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                LOG.error("Version name not found in package");
            }
        }

        return appVersionName;
    }

    /**
     * set the color to apply as main color
     * used in XSL transformations
     * @param mainColor main color
     */
    public void setMainColor(String mainColor) {
        this.mainColor = mainColor;
        saveAsync();
    }

    public void setTermsAccepted() {
        termsAccepted = true;
    }

    public boolean hasActivationCode() {
        return AppUtils.hasText(activationCode);
    }

    public void setPlaceholder(String value) {
    }

    /**
     * enables notifications and saves the setting into prefs
     */
    public void enableNotifications() {
        // Persists only the notification flag, not the rest of the configuration.
        notificationsEnabled = true;
        saveNotificationSetting();
    }

    public void setLastCountry(String lastCountry) {
        this.lastCountry = lastCountry;
    }

    public void markReady() {
        ready = true;
    }

    /**
     * Replaces any open store. Migration runs before loading so moved values are read back. Later
     * getInstance calls pass their check only after this has set appContext.
     */
    public void init(Context context) {
        appContext = context;
        prefs = new SecurePreferences(appContext, "", "AppPrefs");
        migratePreferences();
        loadPreferences();
        copyDefaultCss();
        checkNotificationService();
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    public void setBiometricEnabled() {
        biometricEnabled = true;
    }

    /**
     * checks if the client is logged in
     * @return true or false depending on try/success/err-with-login/log-out sequence
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setRememberLogin(boolean rememberLogin) {
        this.rememberLogin = rememberLogin;
    }

    public void requestOptIn() {
        optInRequested = true;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
        saveAsync();
    }

    /**
     * @return true if session has been established, false otherwise
     */
    public boolean isSessionStarted() {
        return sessionStarted;
    }

    public void recordOptIn() {
        // Setting optInDate makes shouldAskNotificationOptIn return false in this process; the
        // stored time starts the 7-day gap after a restart.
        optInDate = new Date();
        initPrefs(appContext);
        if(prefs!=null) {
            SecurePreferences.Editor edit = prefs.edit();
            edit.putLong("app_notification_optin", optInDate.getTime());
            edit.apply();
        }
    }

    public boolean isConfidential(Context context) {
        // Returns false when no store can be opened or the flag was never stored.
        initPrefs(context);
        if(prefs != null) {
            return prefs.getBoolean("app_confidentiality", false);
        }
        return false;
    }

    public void setPlatformRevision(String platformRevision) {
        // Null or unchanged values are ignored; the warning appears only when a non-empty revision
        // is replaced.
        if(platformRevision!=null && !platformRevision.equals(this.platformRevision)) {
            if(!"".equals(this.platformRevision)) {
                LOG.warn("Server revision changed from {} to {}",
                        this.platformRevision, platformRevision);
            }
            this.platformRevision = platformRevision;
            saveAsync();
        }
    }

    /**
     * @return true if the last authentication is within the authentication timeout
     */
    public boolean needsAuthentication() {
        // True only when the last mark is within 5 minutes and not in the future: marked 3 minutes
        // ago gives true, 6 minutes ago or never gives false.
        return !isIntervalElapsed(lastAuthenticationTime, AUTH_TIMEOUT_MS);
    }

    public void setSpadPaVersion(int spadPaVersion) {
        // Not saved here; the value is stored with the next saveConfig.
        this.spadPaVersion = spadPaVersion;
        LOG.debug("Platform SPad version: {}.{}", spadPaVersion, spadPiVersion);
    }

    /**
     * connections should be timed out after some minutes
     * @return true if the last connection is within the connection timeout, false otherwise
     */
    public boolean needsReconnect() {
        // True only when the last connection mark is within 10 minutes and not in the future.
        return !isIntervalElapsed(lastConnectionTime, CONNECTION_TIMEOUT_MS);
    }

    public void setSpadPiVersion(int spadPiVersion) {
        this.spadPiVersion = spadPiVersion;
        LOG.debug("Platform SPad version: {}.{}", spadPaVersion, spadPiVersion);
    }

    public void disableNotifications() {
        notificationsEnabled = false;
        saveNotificationSetting();
    }

    /**
     * checks if the user gave his consent
     * @return true if yes they consent
     */
    public boolean hasConsent() {
        return consentGiven;
    }

    public void setPlatformVersion(String platformVersion) {
        // Same change detection and warning as setPlatformRevision.
        if(platformVersion!=null && !platformVersion.equals(this.platformVersion)) {
            if(!"".equals(this.platformVersion)) {
                LOG.warn("Server version changed from {} to {}",
                        this.platformVersion, platformVersion);
            }
            this.platformVersion = platformVersion;
            saveAsync();
        }
    }

    public void clearOptInRequested() {
        optInRequested = false;
    }

    public boolean hasTermsAccepted() {
        return termsAccepted;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void revokeConfidentiality(Context context) {
        saveConfidentiality(context, false);
    }

    public boolean isNotificationEnabled(Context context) {
        // Stays false while the service was unavailable at the last check, even if the stored flag
        // is true.
        if(notificationServiceAvailable) {
            initPrefs(context);
            if (prefs != null) {
                return prefs.getBoolean("app_notification", false);
            }
        } else {
            LOG.info("Notification service is NOT AVAILABLE");
        }
        return false;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
        saveAsync();
    }

    public void grantConfidentiality(Context context) {
        saveConfidentiality(context, true);
    }

    public boolean canUseNotifications() {
        // Checks service availability again, then also needs a server version of 51 or higher from
        // AppUtils.
        checkNotificationService();
        LOG.trace("av={} / sv={}", notificationServiceAvailable, AppUtils.getServerVersion()>= 51);
        return notificationServiceAvailable && AppUtils.getServerVersion() >= 51;
    }

    public void setSelfEnrollPrivateKey(String privateSelfEnrollKey) {
        this.selfEnrollPrivateKey = privateSelfEnrollKey;
    }

    public List<String> getCountryCodes() {
        return countryCodes;
    }

    public boolean isMarkedReady() {
        return ready;
    }

    public void setSelfEnrollmentEnabled(boolean selfEnrollmentEnabled) {
        LOG.debug("Self-enrollment function set to {}", selfEnrollmentEnabled);
        this.selfEnrollmentEnabled = selfEnrollmentEnabled;
    }

    public long getBillLastChangeMillis() {
        // return negative value
        if(billLastChangeDate == null) {
            // -1 stands for no valid bill date.
            return -1L;
        }
        return billLastChangeDate.getMillis();
    }

    public boolean isRememberLogin() {
        return rememberLogin;
    }

    public void setAttemptLimit(int attemptLimit) {
        this.attemptLimit = attemptLimit;
    }

    public String getPhoneCode(String countryCode) {
        // Returns null for unknown codes and for codes removed because their prefix was empty.
        if(phoneCodes.containsKey(countryCode)) {
            return phoneCodes.get(countryCode);
        } else {
            LOG.warn("Country without phone code: {}", countryCode);
            return null;
        }
    }

    public boolean isBiometricEnabled() {
        return biometricEnabled;
    }

    public void setServerSession(String serverSession) {
        this.serverSession = serverSession;
    }

    /**
     * resolve provided URL taking into account current Platform URL as parent
     * <code>TagConfig.resolveUrl(config.getLogoUrl())</code>
     * @param childUrl the URL to resolve
     */
    public String resolveUrl(String childUrl) {
        return resolveUrl(childUrl, false);
    }

    public boolean isSelfEnrollmentEnabled() {
        return selfEnrollmentEnabled;
    }

    public void setCssTheme(String cssTheme) {
        this.cssTheme = cssTheme;
    }

    /**
     * resolve provided URL taking into account current Platform URL as parent
     * <code>TagConfig.resolveUrl(config.getLogoUrl())</code>
     * @param childUrl the URL to resolve
     * @param skipDefault if true, null is returned when the platform URL is the default one
     */
    public String resolveUrl(String childUrl, boolean skipDefault) {
        // getHostUrl may run resetSettings if no URL is stored.
        String parentUrl = getHostUrl();
        if(skipDefault && "https://platform.example".equals(parentUrl)) {
            return null;
        }

        if(childUrl != null && !childUrl.startsWith("http")) {
            if(childUrl.startsWith("/")) {
                childUrl = parentUrl+childUrl;
            } else {
                childUrl = parentUrl + "/" + childUrl;
            }
        }
        return childUrl;
    }

    public boolean isOptInRequested() {
        return optInRequested;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getIconUrl() {
        // Null while the platform URL is still the default host.
        return resolveUrl("/spad/img/icon.png", true);
    }
    public void setIsoCountryCode(String countryCode) {
        isoCountryCode = countryCode;
    }

    /**
     * token used for push notification services
     * @return the push token or null
     */
    public String getPushToken() {
        return pushToken;
    }

    public boolean fallbackToSelfEnrollEnabled() {
        return fallbackToSelfEnroll;
    }

    /**
     * set language tag
     * the language tag may be in format language[_COUNTRY[_VARIANT]] (i.e.: "en" "it_IT" "fr_CA_FR")
     * @param langTag an ISO tag
     */
    public void setLanguage(String langTag) {
        // Null is rejected, but an empty tag is accepted and is replaced with the device language
        // on the next getLanguage.
        if(langTag==null) {
            throw new IllegalArgumentException("language tag cannot be null");
        }
        language = langTag;
        // Clears the stored locale checksum, so getLocaleChecksum returns "" after a language
        // change.
        saveLocaleChecksum(null, "");
        saveAsync();
    }

    public String getLastTransaction(String account) {
        return lastTransactions.get(account);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        saveAsync();
    }
}
