package app.recipient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.config.TagConfig;
import app.config.LocaleManager;
import app.payment.input.AmountInput;
import app.payment.input.Input;
import app.recipient.http.Request;
import fr.valvaren.model.Amount;
import fr.valvaren.operation.Operation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Static helpers for parsing, formatting, dialogs, analytics and platform version checks; not
 * instantiable.
 */
public final class AppUtils {

    private static Logger log = LoggerFactory.getLogger(AppUtils.class);

    static {
        new Random();
    }

    private AppUtils() {
    }

    /**
     * Three newlines, so appendLine leaves two blank lines between entries.
     */
    private static String separator = "\n\n\n";

    /**
     * Parses a query string into the given map, decoding encoded values
     */
    public static void parseQueryString(String queryString, Map<String, String> map)
        throws UnsupportedEncodingException {
        // Remove trailing \r which may appear at the end of the uri
        if (queryString.endsWith("\r")) {
            queryString = queryString.substring(0, queryString.length() - 1);
        }

        boolean containsEncodedEqual = false;
        // Check if the first separator is encoded
        Matcher m = Pattern.compile("^[^=%]+([=%])").matcher(queryString);
        if (m.find()) {
            try {
                containsEncodedEqual = "%".equals(m.group(1));
            } catch (IndexOutOfBoundsException ex) {
                log.warn("Query result may be strange to understand");
            }
        }

        queryString = containsEncodedEqual ? URLDecoder.decode(queryString, "UTF-8") : queryString;

        String[] components = queryString.split("&");

        for (String pair : components) {
            // Pairs without '=' are dropped, and any text after a second '=' in a value is lost,
            // because only parts[0] and parts[1] are kept.
            String[] parts = pair.split("=");
            if (parts.length >= 2) {
                map.put(parts[0], parts[1]);
            }
        }

        // Check values just in case we have encoded thing inside
        for (String key : map.keySet()) {
            String value = map.get(key);
            // All encodings are not checked here
            if (value.contains("%3") || value.contains("%5")
                || value.contains("%27") || value.contains("%2C")
                || value.contains("%C3")) {
                // Replaces the value of an existing key while iterating keySet, which does not
                // change the map's structure.
                map.put(key, java.net.URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    /**
     * Method to convert a locale to a String representation with "en_US-like"
     * format. See also documentation on toString() method for Locale
     */
    public static String localeToString(Locale locale) {
        // From Lollipop on, the platform builds the tag; the underscore swap turns "en-US" into
        // "en_US".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return locale.toLanguageTag().replace('-', '_');
        } else {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            String variant = locale.getVariant();

            // Norwegian special cases...
            if (language.equals("no") && country.equals("NO")
                    && variant.equals("NY")) {
                language = "nn";
                country = "NO";
                variant = "";
            }

            if (language.isEmpty() || !language.matches("\\p{Alpha}{2,8}")) {
                language = "und"; // Follow the Locale#toLanguageTag() spec.
            } else if (language.equals("iw")) {
                language = "he"; // correct deprecated "Hebrew"
            } else if (language.equals("in")) {
                language = "id"; // correct deprecated "Indonesian"
            } else if (language.equals("ji")) {
                language = "yi"; // correct deprecated "Yiddish"
            }

            // ensure valid country code, if not well formed, it's omitted
            if (!country.matches("\\p{Alpha}{2}|\\p{Digit}{3}")) {
                country = "";
            }

            // variant subtags that begin with a letter must be at least 5 characters long
            if (!variant.matches("\\p{Alnum}{5,8}|\\p{Digit}\\p{Alnum}{3}")) {
                variant = "";
            }

            StringBuilder result = new StringBuilder(language);
            if (!country.isEmpty()) {
                result.append('_').append(country);
            }
            if (!variant.isEmpty()) {
                result.append('_').append(variant);
            }

            return result.toString();
        }
    }

    /**
     * Truncates the operation name to 2 characters for api version 4.3.
     *
     * @param name       Operation name
     * @param apiVersion Api version number
     * @return truncated name for supported operations
     */
    public static String truncateForVersion(String name, String apiVersion) {
        // Any other version returns the name unchanged. For "4.3" the name must have at least two
        // characters, or substring throws.
        return "4.3".equalsIgnoreCase(apiVersion) ? name.substring(0, 2) : name;
    }

    /**
     * Creates a maps URL
     */
    public static String buildMapsUrl(double latitude, double longitude) {
        return "https://www.google.com/maps/search/?api=1&query=" + latitude + "," + longitude;
    }

    /**
     * Method to append a text line to existing content
     *
     * @param content The content on which to append
     * @param line    The text line to append
     * @return The appended context
     */
    public static String appendLine(String content, String line) {
        StringBuilder result = new StringBuilder();
        result.append(content);

        // A null or empty line leaves the content unchanged, with no separator added.
        if (line != null && !"".equals(line)) {
            result.append(separator).append(line);
        }

        return result.toString();
    }

    /**
     * Method to format and beautify date
     *
     * @param context Application context
     * @param date    Date to format
     * @param flag    Formatting flags from DateUtils
     * @return Formatted date string
     */
    public static String formatDateInAppLocale(Context context, Date date, int flag) {
        // Temporarily force the application locale as default locale while formatting
        Locale appLocale = TagConfig.getInstance().getLocale();
        // Locale.setDefault is process-wide, so other threads formatting in the meantime see the
        // app locale. If formatDateTime throws, the default locale is not restored.
        Locale def = Locale.getDefault();
        Locale.setDefault(appLocale);
        String res = DateUtils.formatDateTime(context, date.getTime(), flag);
        // Back to default
        Locale.setDefault(def);
        return res;
    }

    /**
     * Convert the internal phone number into the E164 representation.
     *
     * @return String The phone number as E164 formatted String.
     */
    public static String toE164(Phonenumber.PhoneNumber _phoneNumber) {
        return PhoneNumberUtil.getInstance().format(_phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /**
     * Convert the phone number to the appropriate format for dialing from within the country.
     *
     * @return the formatted tel number
     */
    public static String toNationalFormat(Phonenumber.PhoneNumber _phoneNumber) {
        String res = PhoneNumberUtil.getInstance().format(_phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        return res;
    }

    /**
     * Apply user's balance to a TextView taking care of settings color according to
     * their balance.
     * @param textView TextView to receive user's balance
     */
    public static void bindBalance(TextView textView, Amount amount, boolean colorBalanceAmount) {
        // Setting Balance value to TextView
        textView.setText(amount.formatSigned());
        if (colorBalanceAmount) {
            int balanceColor;
            if (amount.isNegative()) {
                balanceColor = textView.getContext().getResources().getColor(R.color.negativeBalance);
            } else if (amount.isZero()) {
                balanceColor = textView.getContext().getResources().getColor(R.color.neutralBalance);
            } else {
                balanceColor = textView.getContext().getResources().getColor(R.color.positiveBalance);
            }
            // Setting color regarding the balance value
            textView.setTextColor(balanceColor);
        }
    }

    /**
     * Starts at 1 because 0 is not used as a view ID.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return View.generateViewId();
        } else {
            for (;;) {
                final int existingId = viewIdCounter.get();
                int newId = existingId + 1;
                // Stays under 0x00FFFFFF so the ID never reaches the high byte range used by
                // aapt-generated resource IDs.
                if (newId > 0x00FFFFFF) newId = 1; // Roll over to 1, not 0.
                // The CAS loop retries when another thread got the counter first, so every ID is
                // handed out only once until it rolls over.
                if (viewIdCounter.compareAndSet(existingId, newId)) {
                    return existingId;
                }
            }
        }
    }


    public static AlertDialog createMessageDialog(Context context, String message,
                                                  DialogInterface.OnClickListener onClickListener) {
        return createLoggedMessageDialog(context, message, onClickListener, null);
    }

    public static AlertDialog createLoggedMessageDialog(Context context, String message,
                                                        DialogInterface.OnClickListener onClickListener, String firebaseEvent) {

        // With no listener given, OK just dismisses the dialog.
        if (onClickListener == null) {
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }

        if (firebaseEvent != null) {
            // The first call with a non-null context creates the analytics singleton.
            AnalyticsHelper.getInstance(context).logEvent(firebaseEvent);
        }

        return new AlertDialog.Builder(context)
            .setMessage(message)
            .setNeutralButton(LocaleManager.getInstance().localize("button_ok"), onClickListener)
            .create();
    }

    /**
     * Extracts the Amount from the input with the given ID in the given Operation.
     * @param operation The Operation to extract the Amount from
     * @param inputId The ID of the Input containing the Amount
     * @return The Amount with the given ID, or null if it is not found or not
     * an Amount
     */
    public static Amount getAmountInput(Operation operation, String inputId) {
        Amount result = null;

        // A null operation or an empty ID returns null without logging.
        if (operation != null && hasText(inputId)) {
            Input input = operation.findInput(inputId);

            if (input instanceof AmountInput) {
                result = ((AmountInput) input).getAmount();
            } else {
                // Log when we encounter a different input type for debugging purposes
                log.trace("Input with ID '{}' is not an AmountInput: {} (operation: {})",
                    inputId, input, operation.getName());
            }
        }

        return result;
    }

    /**
     * Generates the appropriate request based on the SPAD version of the connected platform.
     * @return A new Request with the correct request type
     */
    public static Request createApiRequest() {

        // Platforms with a SPAD paging version use the JSON body; older ones fall back to a POST
        // or GET request, depending on the server version and revision.
        if (TagConfig.getInstance().getSpadPaVersion() > 0) {
            return new ApiRequest();
        } else {
            String requestType;

            if (AppUtils.supportsPost()) {
                log.debug("Platform IS supporting POST requests");
                requestType = "POST";
            } else {
                log.debug("Platform IS NOT supporting POST requests");
                requestType = "GET";
            }

            return Request.createWithType(requestType, "");
        }
    }

    /**
     * Remove whitespaces, dashes and other extra characters from phone numbers
     */
    public static String stripPhoneFormatting(String number) {
        number = number.replace(" ", "");
        number = number.replace("-", "");
        number = number.replace("(", "");
        number = number.replace(")", "");
        return number;
    }

    public static String getSimCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String simCountryIso = tm.getSimCountryIso();
            if (simCountryIso != null && simCountryIso.length() > 0) {
                log.debug("Defined Country ISO code from SIM: {}", simCountryIso);
                // Upper-cased because the telephony ISO codes are lowercase, for example "fr"
                // becomes "FR".
                return simCountryIso.toUpperCase();
            } else {
                // The network country is used only on CDMA phones.
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    // Fall back to the network country on CDMA phones
                    String networkCountryIso = tm.getNetworkCountryIso();
                    if (networkCountryIso != null && networkCountryIso.length() > 0) {
                        log.debug("Defined Country ISO code from Network: {}", networkCountryIso);
                        return networkCountryIso.toUpperCase();
                    }
                }
            }
        }
        log.debug("Unable to define Country ISO code");
        return null;
    }


    public static class AnalyticsHelper {
        private static Logger log = LoggerFactory.getLogger(AnalyticsHelper.class);

        private FirebaseAnalytics firebaseAnalytics;

        private AnalyticsHelper(Context context) {
            // Obtain the FirebaseAnalytics instance.
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        private static AnalyticsHelper instance;

        public static AnalyticsHelper getInstance(Context context) {
            if (instance == null) {
                // A null context is allowed only once the instance exists.
                if (context == null) {
                    throw new IllegalStateException("Analytics helper not initialized and can't be initialized with null Context");
                }
                instance = new AnalyticsHelper(context);
            }
            return instance;
        }

        public void logEvent(String eventName) {
            logEventWithData(eventName, null);
        }

        public void logEventWithData(String eventName, Bundle bundle) {
            log.trace("Firebase log event: {} (with data) {}", eventName, bundle);
            firebaseAnalytics.logEvent(eventName, bundle);
        }

        /**
         * Logs analytics event with stack trace where the log call was made.
         *
         * @param eventName
         */
        public void logEventWithTrace(String eventName) {
            // The Throwable is never thrown; it only records the caller's stack for the event.
            logEventWithStackTrace(eventName, new Throwable());
        }

        public void logEventWithStackTrace(String eventNam, Throwable eve) {
            log.trace("Firebase log event: {} (with trace)", eventNam);
            Bundle bundle = new Bundle();
            bundle.putString("valvaren_stacktrace", Log.getStackTraceString(eve));
            logEventWithData(eventNam, bundle);
        }

    }


    public static String getSeparator() {
        return separator;
    }

    public static String formatNationalNumber(String phone) {
        // reconstruct country code
        String internationalPhone = !phone.contains("+") ? "+" + phone : phone;
        // Now parse the phone number into a PhoneNumber object
        try {
            Phonenumber.PhoneNumber obj = PhoneNumberUtil.getInstance().parse(internationalPhone, "");
            // Now get the national format
            phone = PhoneNumberUtil.getInstance().format(obj, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (NumberParseException e) {
            log.debug("Error parsing input: ", e);
        }
        return phone;
    }

    public static String getParam(String key, boolean doDecode, Map<String, String> map) {
        if (map != null && map.containsKey(key)) {
            if (doDecode) {
                // Decode
                try {
                    return URLDecoder.decode(map.get(key), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    log.warn("Unsupported hard code encoding: problem!", e);
                }
            } else {
                return map.get(key);
            }
        }
        // Also returns "" when decoding fails.
        return "";
    }

    /**
     * Returns white if input color is dark and black if it is light
     */
    public static int contrastColor(int color) {
        // Counting the perceptive luminance - human eye favors green color... 
        double luminance = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;

        int gray = 0;

        // Bright colors - black font
        if (luminance < 0.5) {
            gray = 0;
        }
        // Dark colors - white font
        else {
            gray = 255;
        }

        return Color.rgb(gray, gray, gray);
    }

    /**
     * Provides phone number set on SIM Card.
     */
    public static String getLine1Number(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        String number = "";

        if (tm != null) {
            String line1Number = tm.getLine1Number();

            if (line1Number != null) {
                number = line1Number;
            }
        }

        return number;
    }

    public static ProgressDialog createProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        return progressDialog;
    }


    /**
     * Returns the root cause of the given exception.
     */
    public static Throwable rootCause(Throwable e) {

        // Returns null when e is null.
        Throwable current = null;
        Throwable root = e;
        int count = 0;
        // Stops after 10 levels, which also guards against cause cycles. In that case the tenth
        // throwable is returned, not the true root.
        while (root != null && current != root && count < 10) {
            current = root;
            root = root.getCause();
            count++;
        }

        return current;
    }


    public static int getServerVersion() {
        // Dots are removed, so "4.3" becomes 43 and "5.1" becomes 51. A version that cannot be
        // parsed yields 0.
        String strVer = TagConfig.getInstance().getPlatformVersion().replace(".", "");
        int intVer = 0;
        try {
            intVer = Integer.valueOf(strVer);
        } catch (NumberFormatException e) {
            log.warn("Invalid platform version ({}) or revision ({}): ", strVer, e);
        }
        log.trace("Server version: {} -> {}", strVer, intVer);
        return intVer;
    }


    public static String normalizeNumber(String number) {
        if (number == null) {
            throw new IllegalArgumentException("_number was null");
        }
        if (number.length() == 0) {
            throw new IllegalArgumentException("_number was empty");
        }

        // Strips the formatting and the '+', so "+33 (6) 12-34" becomes "3361234".
        return stripPhoneFormatting(number).replace("+", "");
    }


    public static boolean hasText(String text) {
        return text != null && !"".equals(text);
    }


    public static boolean supportsPost() {
        String platformRevisionString = TagConfig.getInstance().getPlatformRevision();
        int version = getServerVersion();
        int revisionNumber = 0;
        try {
            revisionNumber = Integer.valueOf(platformRevisionString);
        } catch (NumberFormatException e) {
            log.warn("Invalid platform revision number ({}): ", platformRevisionString, e);
        }

        // POST needs version 43 with revision 5771 or later, or any higher version. A revision
        // that cannot be parsed counts as 0.
        return version > 43 || (version == 43 && revisionNumber >= 5771);
    }


    public static boolean supportsNewFeatures() {
        int version = getServerVersion();

        return version >= 51;
    }


    /**
     * Reads contact details from an Intent passed from the device's contacts application.
     *
     * @param requestCode Intent request code
     * @param resultCode  Intent result code
     * @param data        Intent
     * @param resolver    Content resolver
     * @return Contact information or null if null date was passed, or error occured while reading the data.
     */
    public static ContactInfo readContactFromIntent(int requestCode, int resultCode, Intent data, ContentResolver resolver) {
        // Request code 3 must match the one used when the contacts picker was started. data must
        // be non-null when the result is OK.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            if (contactData == null) return null;

            Cursor cursor = resolver.query(contactData,
                new String[]{CommonDataKinds.Phone._ID, CommonDataKinds.Phone.DISPLAY_NAME,
                    CommonDataKinds.Phone.NUMBER},
                null,
                null,
                null
            );

            if (cursor == null) return null;

            try {
                if (cursor.getCount() > 0) {
                    // Only the first row is read.
                    cursor.moveToFirst();

                    String id = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone._ID));
                    String name = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));

                    log.trace("Contact | ID: {} Name: {} Phone: {}", id, name, phoneNumber);
                    log.debug("Contact informations: Name: {} - Phone number: {}", name, phoneNumber);

                    return new ContactInfo(name, phoneNumber);
                }
            } catch (Exception e) {
                log.error("Unexcpected error: ", e);
            } finally {
                cursor.close();
            }
        }
        return null;
    }


    public static class ContactInfo {
        public String name;
        public String phone;

        private ContactInfo(String name, String phone) {
            this.name = name;
            this.phone = phone;
        }
    }
}
