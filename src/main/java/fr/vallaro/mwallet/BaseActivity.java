/*
 * Every screen builds on this activity. onCreate inflates the shared layout, finds the body
 * container and adds a hidden, centred progress bar; subclasses then put their views into
 * bodyLayout through addView and the button helpers. A single lazily built editor listener and the
 * buttons pass user confirmation to onPageSelected, which each subclass implements.
 * onSaveInstanceState stores a flag so that a recreated instance restarts at the splash screen
 * instead of rebuilding itself. Navigation either clears the task (navigateTo), passes through the
 * Warning screen, or opens settings from the bottom bar, whose current tab is tracked in
 * selectedTab.
 */
package fr.vallaro.mwallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.recipient.AppUtils;
import app.recipient.CrashHandler;

import fr.vallaro.mwallet.activation.WelcomeCarousel;
import fr.vallaro.mwallet.settings.Setting;
import fr.vallaro.ui.BottomNavigationHelper;
import fr.vallaro.ui.PageSelectionListener;
import fr.vallaro.ui.TitleBar;
import fr.vallaro.ui.util.ColorStateLists;
import fr.vallaro.ui.widget.ValueItemView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Shared screen shell: inflates base_layout, owns the body container, a centred progress bar and
 * bottom navigation, and sends Done-key and button actions to onPageSelected.
 */
public abstract class BaseActivity extends AppCompatActivity implements PageSelectionListener {

    /**
     * -1 means no tab. selectTab and the navigation listener set it to 1 or 2, and the listener
     * compares against it so that tapping the current tab does not reload its screen.
     */
    private int selectedTab = -1;

    /**
     * Fetched in onCreate and used by the Done handler to hide the keyboard.
     */
    private InputMethodManager inputMethodManager;
    protected RelativeLayout bodyLayout;
    protected ProgressBar progressBar;
    /**
     * Passed to AppUtils.getParam by translateWithFlag; it starts empty, so lookups depend on what
     * subclasses put here.
     */
    protected Map<String, String> translations = new HashMap<>();
    protected JSONArray jsonData = null;
    private TextView.OnEditorActionListener editorListener = null;

    private static Logger LOG = LoggerFactory.getLogger(BaseActivity.class);

    /**
     * Builds the listener on the first call and returns the same instance on every later call, so
     * all fields share one handler.
     */
    protected TextView.OnEditorActionListener getEditorActionListener() {
        if (editorListener == null) {
            editorListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action with non-empty text advances. The method returns true
                    // for every action, so each event counts as consumed even when nothing
                    // happens.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        final String textInput = v.getText().toString();
                        if (textInput.length() > 0) {
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            // Any exception from a subclass's onPageSelected is logged here
                            // instead of escaping into the input event.
                            try {
                                onPageSelected(-1);
                            } catch (Exception e) {
                                LOG.error("", e);
                            }
                        }
                    }
                    return true;
                }
            };
        }
        return editorListener;
    }

    protected Button addCenteredButton(String label, View.OnClickListener listener) {
        return addButton(label, listener, RelativeLayout.CENTER_IN_PARENT, 0);
    }

    /**
     * Pins the button to the bottom of the body with a bottom margin of xlarge_margin; the
     * caller's rule sets its horizontal position. addRightButton passes the screen padding as
     * marginRight so a right-aligned button stays off the edge.
     */
    protected Button addButton(String label, View.OnClickListener listener, int rule, int marginRight) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(rule);
        params.setMargins(0, 0, marginRight,
                getResources().getDimensionPixelSize(R.dimen.xlarge_margin));

        @SuppressLint("RestrictedApi") Button nextButton = new AppCompatButton(this);
        // A generated id lets other views be laid out relative to the button.
        nextButton.setId(AppUtils.generateViewId());
        nextButton.setText(label);
        nextButton.setOnClickListener(listener);
        // Background tint comes from the primary enabled/disabled colour list; text colour comes
        // from the configured secondary luminance.
        ViewCompat.setBackgroundTintList(nextButton,
                ColorStateLists.primaryEnabledColors());
        nextButton.setTextColor(TagConfig.getInstance().getSecondaryColorLuminance());
        nextButton.setLayoutParams(params);
        nextButton.setPadding(getResources().getDimensionPixelSize(R.dimen.large_margin),
                nextButton.getPaddingTop(),
                getResources().getDimensionPixelSize(R.dimen.large_margin),
                nextButton.getPaddingBottom());
        addView(nextButton);
        return nextButton;
    }

    protected ValueItemView addGenericButton(String label, View.OnClickListener listener) {
        // Fixed width and height from dimens, placed in the bottom-right corner with the same
        // bottom margin as addButton.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.generic_button_width),
                getResources().getDimensionPixelSize(R.dimen.generic_button_height));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.screens_default_padding),
                getResources().getDimensionPixelSize(R.dimen.xlarge_margin));

        ValueItemView button = new ValueItemView(this,
                label, listener);
        button.setLayoutParams(params);
        addView(button);
        return button;
    }

    protected Button addRightButton(String label, View.OnClickListener listener) {
        return addButton(label, listener, RelativeLayout.ALIGN_PARENT_RIGHT,
                getResources().getDimensionPixelSize(R.dimen.screens_default_padding));
    }

    /**
     * Shows the bottom bar and marks the tab for the given code. Codes map 1 to home, 2 to history
     * and 4 to settings; any other code leaves menuCode at 0 when it is passed to
     * BottomNavigationHelper.
     */
    public void selectTab(int code) {
        selectedTab = code;
        BottomNavigationView navView = (BottomNavigationView) findViewById(R.id.bottomNavBar);
        // Bottom padding equal to the bar height keeps body content from sitting under the bar. It
        // is added only when the bar changes from gone to visible, so repeated calls do not stack
        // it.
        if (navView.getVisibility() == View.GONE) {
            navView.setVisibility(View.VISIBLE);
            bodyLayout.setPadding(bodyLayout.getPaddingLeft(), bodyLayout.getPaddingTop(),
                    bodyLayout.getPaddingRight(),
                    getResources().getDimensionPixelSize(R.dimen.bottomNavBarHeight));
        }
        int menuCode = 0;
        switch (code) {
            case 1:
                menuCode = R.id.bottom_navigation_menu_home;
                break;
            case 2:
                menuCode = R.id.bottom_navigation_menu_history;
                break;
            case 4:
                menuCode = R.id.bottom_navigation_menu_settings;
                break;
        }

        BottomNavigationHelper.setup(navView, menuCode, new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                LOG.debug("Selected item: {}", item.getTitle());
                // Home and history replace the whole task through navigateTo; selectedTab is
                // updated first, and a tap on the tab that is already selected does nothing.
                if (item.getItemId() == R.id.bottom_navigation_menu_home) {
                    if (selectedTab != 1) {
                        selectedTab = 1;
                        navigateTo(Home.class);
                    }
                } else if (item.getItemId() == R.id.bottom_navigation_menu_history) {
                    if (selectedTab != 2) {
                        selectedTab = 2;
                        navigateTo(Histo.class);
                    }
                } else if (item.getItemId() == R.id.bottom_navigation_menu_settings) {
                    // Settings opens on top of the current screen, without clearing the task and
                    // without changing selectedTab.
                    if (selectedTab != 4) {
                        Intent i = new Intent(getApplicationContext(), Setting.class);
                        startActivity(i);
                    }
                } else {
                    LOG.warn("Unhandled navigation action");
                    // Returning false tells the bar not to show the item as selected.
                    return false;
                }
                return true;
            }
        }, null);
    }

    public void showProgress() {
        // Does nothing before onCreate has created progressBar. bodyLayout is disabled while
        // loading, and hideProgress enables it again.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            bodyLayout.setEnabled(false);
        }
    }

    public String translate(String key) {
        return translateWithFlag(key, false);
    }

    public String translateWithFlag(String key, boolean withFlag) {
        // withFlag is passed straight to AppUtils.getParam together with the translations map.
        return AppUtils.getParam(key, withFlag, translations);
    }

    protected void showServerError() {
        showWarningThenNavigate(LocaleManager.getInstance().localize("errorserver"));
    }

    /**
     * Hands Warning the message and the screen to open afterwards as extras, the Class travelling
     * as a Serializable, then finishes this screen.
     */
    protected void showWarning(Class target, String message) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), Warning.class);
        intent.putExtra("vallaro.extra.warning.message", message);
        intent.putExtra("vallaro.extra.warning.next_target", target);
        startActivity(intent);
        finish();
    }

    protected void showWarningThenNavigate(String message) {
        // A non-empty private key counts as a registered user, who goes to Home after the warning;
        // otherwise the user goes to the welcome carousel.
        boolean userRegistered = !"".equals(TagConfig.getInstance().getPrivateKey());
        showWarning(userRegistered ? Home.class : WelcomeCarousel.class, message);
    }

    protected void navigateTo(Class target) {
        Intent intent = new Intent(getApplicationContext(), target);
        // NEW_TASK together with CLEAR_TASK drops every activity in the task, so the target
        // becomes the only screen left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void clearBody() {
        bodyLayout.removeAllViews();
    }

    protected void showSoftInput() {
        // Asks the window to show the keyboard when it gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void showToast(String message) {
        // Writes the message into the title bar through TitleBar.
        TitleBar.setTitleText(this, message);
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            bodyLayout.setEnabled(true);
        }
    }

    public void addView(View view) {
        // bodyLayout is set in onCreate, so views can only be added after super.onCreate has run
        // it for a fresh instance.
        bodyLayout.addView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before anything else, so failures during the rest of setup go to the crash
        // handler.
        CrashHandler.install(this);
        // A restored instance restarts the app from the splash screen
        if (savedInstanceState != null && savedInstanceState.containsKey("reinitialize")) {
            // The flag comes only from onSaveInstanceState below. After this finish(), subclasses
            // see isFinishing() as true and must return before they touch any views.
            final Intent mainIt = new Intent(getApplicationContext(), MainSplashScreen.class);
            startActivity(mainIt);
            finish();
            return;
        }

        // The window feature must be requested before setContentView; the framework rejects it
        // once content has been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.base_layout);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        bodyLayout = (RelativeLayout) findViewById(R.id.bodyView);
        TitleBar.showTitleIcon(this);
        // Centred in the body at a fixed size and hidden at first; showProgress and hideProgress
        // toggle it.
        progressBar = new ProgressBar(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.home_progress_indicator_width),
                getResources().getDimensionPixelSize(R.dimen.home_progress_indicator_height));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(layoutParams);
        progressBar.setVisibility(View.GONE);
        addView(progressBar);
        // The locale is initialised and an analytics event named after the concrete subclass is
        // logged on every creation.
        LocaleManager.getInstance().initialize(getApplicationContext());
        AppUtils.AnalyticsHelper.getInstance(this).logEvent(getClass().getSimpleName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LOG.warn("!! App will be reinitialized on reopen !!");
        // Every saved state carries this flag, so recreation after a configuration change or
        // process death sends the user to MainSplashScreen.
        outState.putBoolean("reinitialize", true);
    }

    public void removeView(View view) {
        bodyLayout.removeView(view);
    }
}
