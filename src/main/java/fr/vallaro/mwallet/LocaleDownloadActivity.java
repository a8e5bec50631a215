/*
 * Runs right before activation: it checks the network, pings a fixed endpoint, then downloads the
 * locale and country configuration and moves on to the next screen. onCreate initializes TagConfig
 * and LocaleManager, then executes the downloadTask field, whose onPreExecute, doInBackground and
 * onPostExecute run in that order. onPostExecute either shows a connection alert or sends a locale
 * request through RequestTask with this activity as listener. onResponse stores what the JSON
 * carries in TagConfig and LocaleManager; on any failure it redirects to the Warning screen
 * instead, after clearing the language and activation state.
 */
package fr.vallaro.mwallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.squareup.picasso.Picasso;

import app.recipient.ApiResponseParser;
import app.recipient.AppUtils;
import app.recipient.http.Request;
import app.recipient.http.RequestTask;
import app.recipient.http.Response;

import app.config.LocaleManager;
import app.config.TagConfig;

import fr.vallaro.mwallet.activation.WelcomeCarousel;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Class used just before activation to download the full locale structure of the app.
 *
 */
public class LocaleDownloadActivity extends Activity implements RequestTask.Listener
{
    private static Logger log = LoggerFactory.getLogger(LocaleDownloadActivity.class);
    /**
     * Class read from the next-target extra. When it is null, resolveNextTarget falls back to a
     * choice based on the stored private key, and onCreate's language reset also depends on it
     * being null.
     */
    private Class nextTarget = null;

    /**
     * Retargets the given intent to Warning without starting it; onResponse starts it afterwards.
     * A status of -715 overrides the caller's message with the localized failed_secure_connection
     * text, followed by the code and the raw response body. Otherwise a non-null message gets the
     * code appended, e.g. message "M" with status 404 gives "M\n\n\n(Code 404)". With neither, no
     * message extra is set and Warning falls back to its unknown-error text. No next-target extra
     * is added, so Warning's back press only finishes.
     */
    private void showWarning(Response response, Intent nextIntent, String message)
    {
        nextIntent.setClass(getApplicationContext(), Warning.class);

        if ( response.getStatusCode() == -715 )
        {
            String content = LocaleManager.getInstance().localize("failed_secure_connection") + "\n\n\n";
            content += "(Code " + response.getStatusCode() +")\n";
            content += response.getContentAsString();
            nextIntent.putExtra("vallaro.extra.warning.message", content);
        }
        else if ( message != null )
        {
            String content = message + "\n\n\n(Code " + response.getStatusCode() +")";
            nextIntent.putExtra("vallaro.extra.warning.message", content);
        }

        // Reset configuration
        TagConfig.getInstance().clearLanguage();
        TagConfig.getInstance().resetActivation();
    }

    /**
     * Picks the screen after a successful download. An explicit target from the extras wins.
     * Otherwise it is Home when a non-empty private key is stored, and WelcomeCarousel when the
     * key is empty.
     */
    private Class resolveNextTarget()
    {
        if ( nextTarget != null )
        {
            return nextTarget;
        }

        if ( !"".equals(TagConfig.getInstance().getPrivateKey()) )
        {
            return  Home.class;
        }

        return WelcomeCarousel.class;
    }

    /**
     * Stores the serialized Class from the next-target extra in nextTarget. It must run before
     * resolveNextTarget and before onCreate's reset-language check, because both read the field.
     */
    private void readNextTarget(Intent next)
    {
        if ( getIntent().hasExtra("vallaro.extra.localedownload.next_target") )
        {
            nextTarget = (Class) next.getSerializableExtra("vallaro.extra.localedownload.next_target");
        }
    }

    @Override
    public void onResponse(Response response)
    {
        // The target is resolved before parsing, so the same intent is either started as is on
        // success or rewritten by showWarning on failure; it always carries firstConnection=true.
        Intent intent = new Intent(getApplicationContext(), resolveNextTarget());
        intent.putExtra("firstConnection", true);

        if ( ApiResponseParser.isSuccess(response) )
        {
            try
            {
                JSONObject json = new JSONObject(response.getContentAsString());

                // Countries
                if(json.has("available_countries_with_intal_code"))
                {
                    // When the map of international codes is present, it is loaded together with
                    // the available_countries array. That array must then also be present, or
                    // getJSONArray throws and the Warning path runs. Without the map, a plain list
                    // is loaded if one is present.
                    TagConfig.getInstance().loadCountries(
                            json.getJSONArray("available_countries"),
                            json.getJSONObject("available_countries_with_intal_code"));
                }
                else if(json.has("available_countries"))
                {
                    TagConfig.getInstance().loadCountryList(
                            json.getJSONArray("available_countries"));
                }

                if ( json.has("languageTag") )
                {
                    TagConfig.getInstance().setLanguage(
                            json.optString(
                                    "languageTag",
                                    TagConfig.getInstance().getLanguage()));
                }

                // Locale
                if (json.has("checksum"))
                {
                    final String checksum = json.optString("checksum");

                    // A checksum equal to the stored one keeps the local translations. A different
                    // one discards all loaded translations with LocaleManager.resetAll before
                    // anything else happens.
                    if (!checksum.equals(TagConfig.getInstance().getLocaleChecksum()))
                    {
                        LocaleManager.resetAll();

                        // json.length() counts every top-level key, including countries,
                        // languageTag and flags. The translations and checksum are saved only when
                        // something besides the checksum is present. A body of just
                        // {"checksum":"x"} with a new value leaves the locale reset and the
                        // previously stored checksum unchanged.
                        if (json.length() > 1)
                        {
                            LocaleManager.getInstance().updateTranslations(getApplicationContext(), json);
                            TagConfig.getInstance().saveLocaleChecksum(this, checksum);
                            log.debug("Stored checksum from server: {}", checksum);
                        }
                    }
                    else
                    {
                        log.debug("Locale is up to date (checksum matched)");
                    }
                }
                else if (json.has("localeok"))
                {
                    // localeok marks an up-to-date locale when no checksum is sent; nothing is
                    // stored in this case.
                    log.debug("Locale is up to date (checksum matched)");
                }
                else
                {
                    // json contains translation
                    // We save it
                    LocaleManager.getInstance().updateTranslations(getApplicationContext(), json);
                    if ( json.has("checksum") )
                    {
                        final String checksum = json.getString("checksum");
                        TagConfig.getInstance().saveLocaleChecksum(this, checksum);
                        log.debug("Stored checksum from server: {}", checksum);
                    }
                }

                if ( json.has("selfEnrollment") )
                {
                    // selfEnrollment falls back to false when its value cannot be read as a
                    // boolean.
                    TagConfig.getInstance().setSelfEnrollmentEnabled(
                            json.optBoolean("selfEnrollment", false)
                    );
                }

                if ( json.has("informationUrl") )
                {
                    TagConfig.getInstance().setActivationCode(
                            json.optString("informationUrl", null)
                    );
                }

                // Prefetch the configured image
                String imageUrl = TagConfig.getInstance().getIconUrl();
                // Warms the image cache: fetch downloads the configured icon into Picasso's cache
                // without a target view. Nothing happens when no icon URL is configured.
                if ( imageUrl != null )
                {
                    Picasso.with(this).load(imageUrl).fetch();
                }

            }
            catch (JSONException je)
            {
                // Any JSONException sends the user to Warning. It covers a malformed body, or a
                // key read with getJSONArray or getJSONObject that is missing or of the wrong
                // type. Values stored before the exception stay in place.
                log.error("Error during server reponse parsing: ", je);
                showWarning(response, intent, LocaleManager.getInstance().localize("server_error_message"));
            }
        }
        else
        {
            // A response that ApiResponseParser does not report as a success goes to Warning with
            // the localized network error text.
            showWarning(response, intent, LocaleManager.getInstance().localize("network_error_message"));
        }

        // Reached on every branch. finish removes this activity, so back navigation does not
        // return to the splash layout.
        startActivity(intent);
        finish();
    }

    @Override
    public void onProgress(long total, long loaded)
    {
        // Only logs loaded and total at trace level; no view is updated here.
        log.trace("Request progress: {}/{}", loaded, total);
    }

    /**
     * Verifies if a network connection is avaialable.
     *
     * @return boolean True if a connection is available.
     */
    public boolean isNetworkAvailable()
    {
        // Returns false when the service is unavailable, when no network is active, or when the
        // active one is neither connected nor connecting. In that case onCreate stops before any
        // request is sent.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Displays a connection error alert.
     */
    protected void showConnectionError()
    {
        // The only button finishes the activity, so without a network the user leaves with nothing
        // downloaded and no next screen started.
        new AlertDialog.Builder(this).setTitle(LocaleManager.getInstance().localize("dialog_connect_failed_title"))
                .setMessage(LocaleManager.getInstance().localize("dialog_connect_failed_message"))
                .setNeutralButton(LocaleManager.getInstance().localize("button_ok"), new DialogInterface.OnClickListener()
                {
                    /**
                     * Callback for click event on dialog button.
                     *
                     * @param dialog The dialog.
                     * @param which The button id.
                     */
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                }).show();
    }

    // First asynchronous request
    // Checks whether the report server answers
    private AsyncTask<Void, Void, Boolean> downloadTask = new AsyncTask<Void, Void, Boolean>() {
        // Spinner shown by onPreExecute for the ping only. onPostExecute dismisses it before
        // creating a separate dialog for the locale request. The task is a per-instance field
        // executed once from onCreate, since an AsyncTask cannot be executed twice.
        private ProgressDialog progressDialog = null;

        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean connectState = false;
            // Ping request carrying the public key id. Any body containing "OK" counts as
            // reachable; anything else, including an error body, counts as not reachable.
            Request request = Request.create("GET");
            request.setUrl("https://ping.wallet-service.example/tarping.php");
            request.addParam("publickey", TagConfig.getInstance().getPublicKeyId());
            request.addDefaults();

            Response response = RequestTask.performRequest(request);

            if ( response.getContentAsString().contains("OK") )
            {
                connectState = true;
            }
            return connectState;
        }

        @Override
        protected void onPostExecute(final Boolean connectState)
        {
            progressDialog.dismiss();

            // A failed ping is fatal only for a host URL containing "tagreport": an alert is shown
            // and its OK button finishes the activity. For other hosts the locale request below is
            // sent even when the ping failed.
            if ( !connectState && TagConfig.getInstance().getHostUrl().contains("tagreport") )
            {
                AlertDialog.Builder alert = new AlertDialog.Builder(LocaleDownloadActivity.this);
                alert.setTitle(LocaleManager.getInstance().localize("dialog_connect_failed_title"));
                alert.setMessage(LocaleManager.getInstance().localize("dialog_connect_failed_message"));
                alert.setNeutralButton(LocaleManager.getInstance().localize("button_ok"), new DialogInterface.OnClickListener() {
                    /**
                     * Callback for click event on dialog button.
                     *
                     * @param dialog The dialog.
                     * @param which The button id.
                     */
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        LocaleDownloadActivity.this.finish();
                    }
                });
                alert.show();
            }
            else
            {
                // Local dialog shadowing the field. It is configured here and handed to
                // RequestTask, with this activity as listener, so onResponse receives the result.
                final ProgressDialog progressDialog = new ProgressDialog(LocaleDownloadActivity.this);
                progressDialog.setMessage(LocaleManager.getInstance().localize("dialog_locale_download_message"));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);

                Request request = null;
                final String lang = TagConfig.getInstance().getLanguage();

                if(TagConfig.getInstance().getHostUrl().contains("tagreport"))
                {
                    // Report hosts get at most two characters of the language, e.g. "fr_FR"
                    // becomes "fr", while "fr" passes unchanged.
                    String shortLang = lang.length() > 2 ? lang.substring(0, 2) : lang;

                    // Requests locale from the report server
                    request = Request.create("GET");
                    request.setUrl(TagConfig.getInstance().withDefaultHost("/tarspad.php"));
                    request.addParam("locale", "1");
                    request.addParam("lang", shortLang);
                    request.addParam("app_name", getPackageName());
                    request.addVersion();
                }
                else
                {
                    String checksum = "";
                    // A stored checksum is sent only when translations are already loaded. With an
                    // empty LocaleManager, an empty checksum is sent, so no checksum is reported
                    // for translations that are not present.
                    int count = LocaleManager.getInstance().size();
                    if (count > 0)
                    {
                        checksum = TagConfig.getInstance().getLocaleChecksum();
                    }

                    log.debug("Checksum: {} - Count: {}" , checksum, count);

                    String language = AppUtils.truncateForVersion(
                            lang,
                            TagConfig.getInstance().getPlatformVersion());

                    // Request locale (with checksum)
                    request = Request.create("GET");
                    request.setUrl(TagConfig.getInstance().resolveUrl("/spad/spadgetlocale.php"));
                    request.addDefaults();
                    request.addParam("lang", language);
                    request.addParam("checksum", checksum);
                }

                // RequestTask runs the request asynchronously, and this activity's onResponse
                // handles the result.
                new RequestTask(progressDialog, LocaleDownloadActivity.this).execute(request);
            }
        }

        @Override
        protected void onPreExecute()
        {
            // Non-cancelable indeterminate spinner shown on the UI thread before doInBackground
            // runs. Its localized text relies on LocaleManager, which onCreate initializes before
            // execute.
            progressDialog = ProgressDialog.show(LocaleDownloadActivity.this, null, LocaleManager.getInstance().localize("dialog_connectivity_check_message"), true, false);
        }
    };


    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_screen_layout);

        // TagConfig is initialized first because every later step, including resolveNextTarget and
        // the reset check, reads it.
        TagConfig.getInstance().init(getApplicationContext());

        // Intent used to select the next Activity to show. This can be useful if it's set by Extras
        readNextTarget(getIntent());

        // Verify is user is connected
        // If not, alert and leave
        if (!isNetworkAvailable())
        {
            showConnectionError();
            return;
        }

        // Reset the language in persistent configuration when no next target is set and no key is stored yet,
        // or when explicitly requested by Extras.
        if ( ( nextTarget == null && "".equals(TagConfig.getInstance().getPrivateKey()) )
                || getIntent().hasExtra("vallaro.extra.localedownload.reset_lang") )
        {
            log.debug("Reset language: {} {}", nextTarget == null && "".equals(TagConfig.getInstance().getPrivateKey()), getIntent().hasExtra("vallaro.extra.localedownload.reset_lang"));
            TagConfig.getInstance().clearLanguage();
            // The extra is removed after use, so later reads of this activity's intent no longer
            // request a reset.
            getIntent().removeExtra("vallaro.extra.localedownload.reset_lang");
        }

        // Initialize LocaleManager
        LocaleManager.getInstance().initialize(getApplicationContext());

        // Execute first connection in AsyncTask
        downloadTask.execute();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // cancel(true) interrupts the ping if it is still running. A cancelled task skips
        // onPostExecute, so no dialog or locale request follows. A RequestTask that has already
        // started is not referenced here.
        downloadTask.cancel(true);
    }
}
