/*
 * Shows a server-provided information page in a full-screen WebView, addressed with the stored
 * private key and the app version. Web links stay inside the WebView, other URL schemes go to the
 * system, geolocation prompts follow the app's own location permission, and Back walks the page
 * history before returning to Home.
 */
package fr.vallaro.mwallet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.location.PermissionHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Info extends BaseActivity {

  private static Logger logger = LoggerFactory.getLogger(Info.class);

  WebView webView;

  @Override
  public void onBackPressed() {
    // Back with no page history returns to Home explicitly.
    Intent home = new Intent(getApplicationContext(), Home.class);
    startActivity(home);
    finish();
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    logger.trace("InfoActivity Oncreate");
    super.onCreate(savedInstanceState);
    showToast(LocaleManager.getInstance().localize("infotitle"));
    showProgress();

    this.webView = new WebView(getApplicationContext());
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
    this.webView.setLayoutParams(params);
    addView(this.webView);

    // JavaScript and zoom are enabled for the server page, with Android's built-in zoom controls.
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setSupportZoom(true);
    this.webView.getSettings().setBuiltInZoomControls(true);

    // Force links and redirects to open in the WebView instead of in a browser
    this.webView.setWebViewClient(
        new WebViewClient() {
          @Override
          public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An https link stays in the WebView (false lets it load there), while a scheme such
            // as tel: is handed to the system as an ACTION_VIEW intent.
            if (url.startsWith("http:") || url.startsWith("https:")) {
              return false;
            }
            // Otherwise allow the OS to handle it
            try {
              Intent excelFileIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

              startActivity(excelFileIntent);
              return true;
            } catch (Exception e) {
              // When no app can open the URL, the error is logged and true is still returned, so
              // the WebView never tries to load that scheme itself.
              logger.error("", e);
              return true;
            }
          }
        });

    this.webView.setWebChromeClient(
        new WebChromeClient() {
          @Override
          public void onGeolocationPermissionsShowPrompt(
              String origin, GeolocationPermissions.Callback callback) {

            // The page is granted location only when the app itself holds the permission, and
            // false means the answer is not remembered, so the next request asks again.
            callback.invoke(origin, PermissionHelper.hasLocationPermission(Info.this), false);
          }
        });
    // Geolocation data, app cache, database and DOM storage are enabled so the page can keep state
    // between loads.
    this.webView.getSettings().setGeolocationDatabasePath(getBaseContext().getFilesDir().getPath());
    this.webView.getSettings().setAppCacheEnabled(true);
    this.webView.getSettings().setDatabaseEnabled(true);
    this.webView.getSettings().setDomStorageEnabled(true);

    try {
      // Both values are URL-encoded as UTF-8, so a "+" in the key is sent as "%2B" instead of
      // reading as a space.
      String url =
          TagConfig.getInstance()
              .resolveUrl(
                  "/spad/spadinformation.php?privatekey="
                      + URLEncoder.encode(TagConfig.getInstance().getPrivateKey(), "UTF-8")
                      + "&version="
                      + URLEncoder.encode(TagConfig.getInstance().getAppVersionName(), "UTF-8"));
      // The URL carries the private key, so it is not logged
      logger.debug("Loading information URL in WebView");
      this.webView.loadUrl(url);
      // loadUrl returns before the page finishes loading, so the progress indicator is hidden as
      // soon as loading starts.
      hideProgress();

      // Location permission is requested after loading starts, so a later geolocation prompt from
      // the page can be granted.
      if (!PermissionHelper.hasLocationPermission(this)) {
        PermissionHelper.requestLocationPermission(this);
      }
    } catch (UnsupportedEncodingException e) {
      // Java requires every platform to support UTF-8, so this branch is not expected to run; if
      // it did, no page would be loaded.
      logger.error("", e);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Check if the key event was the Back button and if there's history
    if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
      // Back first steps through the WebView's history; with none left, default handling reaches
      // onBackPressed, which reopens Home.
      this.webView.goBack();
      return true;
    }
    // If it wasn't the Back key or there's no web page history, bubble up to the default
    // system behavior (probably exit the activity)
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPageSelected(int position) {}
}
