/*
 * Builds the wallet home screen: an identity header, a swipeable carousel of shortcut buttons, a
 * balance panel whose value can be hidden and revealed, and a last-transaction footer. On each
 * resume it either sends a ConnectionRequest, whose result comes back to this activity through
 * onSuccess or onFailure, or builds the screen straight away. A successful connection also ends in
 * setupLayout. The panels are stacked bottom-up with RelativeLayout ABOVE rules that point at
 * sibling view IDs, so the footer must exist before the balance, and the balance before the
 * carousel.
 */
package fr.vallaro.mwallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.viewpagerindicator.CirclePageIndicator;

import app.config.LocaleManager;
import app.config.RecipientManager;
import app.config.TagConfig;
import app.config.WalletManager;
import app.core.security.auth.Authenticator;
import app.recipient.AppUtils;

import fr.vallaro.mwallet.accounts.loan.LoanManagementActivity;
import fr.vallaro.mwallet.mobilebanking.MobileBankingActivity;
import fr.vallaro.mwallet.payment.Payment;
import fr.vallaro.mwallet.search.SearchPermissionsHandlingActivity;
import fr.vallaro.mwallet.services.ServicesActivity;
import fr.vallaro.mwallet.settings.SettingNotificationManagementActivity;
import fr.vallaro.mwallet.transfer.TransferActivity;
import fr.vallaro.mwallet.trxcode.CodeActivity;
import fr.vallaro.ui.ActionButtonPager;
import fr.vallaro.ui.Fonts;
import fr.vallaro.ui.TitleBar;
import fr.vallaro.ui.util.ViewFades;
import fr.vallaro.ui.listener.UpdateListener;

import fr.valvaren.operation.OperationRegistry;
import fr.valvaren.operation.pincode.ChangePinCodeOperation;
import fr.valvaren.request.ConnectionRequest;
import fr.valvaren.request.ServerRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class Home extends BaseActivity implements ServerRequest.ResultListener {

  private static Logger logger = LoggerFactory.getLogger(Home.class);

  /**
   * Identity header, inflated in addIdentityView and attached to the body only later, in
   * setupLayout.
   */
  private RelativeLayout identityLayout;
  /**
   * Kept so setupCarousel can anchor the indicator or pager above this panel through its ID.
   */
  private ConstraintLayout balanceLayout;
  /**
   * Kept so addBalanceView can place the balance panel directly above this footer.
   */
  private ConstraintLayout lastTransactionLayout;
  /**
   * Last PIN-change dialog shown by onFailure, kept so a second failure with the same code does
   * not open a duplicate while it is still on screen.
   */
  private AlertDialog dialog;

  /**
   * Rebuilds the whole body from scratch, so it can run on every resume or connection success
   * without stacking duplicate views; progressBar is added back right after clearBody so it stays
   * part of the fresh body.
   */
  private void setupLayout() {
    hideProgress();
    clearBody();
    addView(progressBar);
    setTitle();
    addIdentityView();
    // The order matters: addBalanceView reads lastTransactionLayout's ID, and setupCarousel reads
    // balanceLayout's ID, so swapping these calls would dereference a field that is still null on
    // the first build.
    addLastTransactionView();
    addBalanceView();
    addView(identityLayout);
    setupCarousel();
    selectTab(1);
  }

  /**
   * Fills an ActionButtonPager with one shortcut per enabled feature and wraps it in a ViewPager
   * twice a button's width and height. The pager sits above the balance, with a dot indicator
   * between them when more than one page holds buttons.
   */
  private void setupCarousel() {
    // Init carousel
    ActionButtonPager pager = new ActionButtonPager(this);

    // Set up buttons
    if (TagConfig.getInstance().isMarkedReady()) {
      // Each shortcut is gated by its own TagConfig or RecipientManager flag, so the carousel
      // content differs per user while keeping this fixed order; Payment and Info go through
      // addButton, the others through placeButton with false.
      pager.addButton(
          getResources().getDimensionPixelSize(R.dimen.button_home_width),
          getResources().getDimensionPixelSize(R.dimen.button_home_height),
          LocaleManager.getInstance().localize("homepay"),
          R.drawable.ic_payment_96dp,
          new Intent(getApplicationContext(), Payment.class));
    }
    if (RecipientManager.getInstance().isAnyTransferAllowed()) {
      pager.placeButton(
          getResources().getDimensionPixelSize(R.dimen.button_home_width),
          getResources().getDimensionPixelSize(R.dimen.button_home_height),
          LocaleManager.getInstance().localize("homesend"),
          R.drawable.ic_exchange_96dp,
          new Intent(getApplicationContext(), TransferActivity.class),
          false);
    }
    if (TagConfig.getInstance().isSessionStarted()) {
      pager.placeButton(
          getResources().getDimensionPixelSize(R.dimen.button_home_width),
          getResources().getDimensionPixelSize(R.dimen.button_home_height),
          LocaleManager.getInstance().localize("homecode"),
          R.drawable.ic_acceptor_code_96dp,
          new Intent(getApplicationContext(), CodeActivity.class),
          false);
    }
    if (TagConfig.getInstance().isLoggedIn()) {
      pager.placeButton(
          getResources().getDimensionPixelSize(R.dimen.button_home_width),
          getResources().getDimensionPixelSize(R.dimen.button_home_height),
          LocaleManager.getInstance().localize("homebill"),
          R.drawable.ic_bill_96dp,
          new Intent(getApplicationContext(), ServicesActivity.class),
          false);
    }
    // With a push token, the Info shortcut appears only when the token is non-empty; with a null
    // token it appears only when localizing "INFORMATION_URL" returns text different from the key
    // itself.
    if (TagConfig.getInstance().getPushToken() != null
        ? !TagConfig.getInstance().getPushToken().isEmpty()
        : !"INFORMATION_URL".equals(LocaleManager.getInstance().localize("INFORMATION_URL"))) {
      pager.addButton(
          getResources().getDimensionPixelSize(R.dimen.button_home_width),
          getResources().getDimensionPixelSize(R.dimen.button_home_height),
          LocaleManager.getInstance().localize("information"),
          R.drawable.ic_other_function_96dp,
          new Intent(getApplicationContext(), Info.class));
    }
    if (TagConfig.getInstance().isBiometricEnabled()) {
      pager.placeButton(
          getResources().getDimensionPixelSize(R.dimen.button_home_width),
          getResources().getDimensionPixelSize(R.dimen.button_home_height),
          LocaleManager.getInstance().localize("homesearch"),
          R.drawable.ic_acceptor_search_96dp,
          new Intent(getApplicationContext(), SearchPermissionsHandlingActivity.class),
          false);
    }
    if (TagConfig.getInstance().hasConsent()) {
      pager.placeButton(
          getResources().getDimensionPixelSize(R.dimen.button_home_width),
          getResources().getDimensionPixelSize(R.dimen.button_home_height),
          LocaleManager.getInstance().localize("home_tagloan"),
          R.drawable.ic_loans_96dp,
          new Intent(getApplicationContext(), LoanManagementActivity.class),
          false);
    }
    if (TagConfig.getInstance().hasTermsAccepted()) {
      pager.placeButton(
          getResources().getDimensionPixelSize(R.dimen.button_home_width),
          getResources().getDimensionPixelSize(R.dimen.button_home_height),
          LocaleManager.getInstance().localize("homemobilebanking"),
          R.drawable.ic_bank_96dp,
          new Intent(getApplicationContext(), MobileBankingActivity.class),
          false);
    }

    // Set layout rules
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(
            getResources().getDimensionPixelSize(R.dimen.button_home_width) * 2,
            getResources().getDimensionPixelSize(R.dimen.button_home_height) * 2);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);

    // Create living object
    ViewPager viewPager = new ViewPager(this);
    // The adapter builds the pages from the ActionButtonPager filled above, so every button must
    // be added before this line.
    viewPager.setAdapter(new fr.vallaro.ui.ActionPagerAdapter(pager));
    viewPager.setId(AppUtils.generateViewId());
    viewPager.addOnPageChangeListener(
        new ViewPager.SimpleOnPageChangeListener() {
          @Override
          public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Positions are zero-based, so swiping to the second page logs "carousel_page_1".
            AppUtils.AnalyticsHelper.getInstance(Home.this).logEvent("carousel_page_" + position);
          }
        });

    // New element over
    int elementOver;

    // With buttons on three pages an indicator is inserted between pager and balance; with a
    // single non-empty page the pager is anchored directly to the balance and no indicator is
    // created.
    if (pager.countNonEmptyPages() > 1) {
      // Add the page indicator above the balance
      RelativeLayout.LayoutParams indicatorParams =
          new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      // balanceLayout already has its generated ID here, because addBalanceView runs before
      // setupCarousel.
      indicatorParams.addRule(RelativeLayout.ABOVE, balanceLayout.getId());
      indicatorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
      CirclePageIndicator mIndicator = new CirclePageIndicator(this);
      // The ID is needed so the pager's ABOVE rule can point at the indicator.
      mIndicator.setId(AppUtils.generateViewId());
      mIndicator.setLayoutParams(indicatorParams);
      mIndicator.setPadding(
          (int) getResources().getDimension(R.dimen.homePagerIndicatorLeftPadding),
          (int) getResources().getDimension(R.dimen.homePagerIndicatorTopPadding),
          0,
          0);
      mIndicator.setViewPager(viewPager);
      mIndicator.setRadius(getResources().getDimension(R.dimen.homePagerIndicatorRadius));
      // Fill and stroke both use the primary color, so the dots differ only by fill, not hue.
      mIndicator.setFillColor(TagConfig.getInstance().getPrimaryColorInt());
      mIndicator.setStrokeColor(TagConfig.getInstance().getPrimaryColorInt());
      addView(mIndicator);

      // The pager goes above the indicator
      elementOver = mIndicator.getId();
    } else {

      // The pager goes above the balance
      elementOver = balanceLayout.getId();
    }

    // Align over the element
    params.addRule(RelativeLayout.ABOVE, elementOver);

    // Add pager to view
    viewPager.setLayoutParams(params);
    // The pager is added after the indicator it may be anchored to, but RelativeLayout resolves
    // the ABOVE rules by ID, not by insertion order.
    addView(viewPager);
  }

  /** Set the title of the screen */
  private void setTitle() {
    TitleBar.setTitleText(this, LocaleManager.getInstance().localize("hometitle"));
  }

  /**
   * Inflates the balance panel, labels it, and makes its container toggle a cover view over the
   * value. The panel is placed above the last-transaction footer and stored in the field that
   * setupCarousel reads.
   */
  private void addBalanceView() {

    ConstraintLayout balanceLayout =
        (ConstraintLayout)
            getLayoutInflater().inflate(R.layout.home_solde_layout, bodyLayout, false);

    // Label for the balance
    TextView labelTV = balanceLayout.findViewById(R.id.balance_label);
    labelTV.setText(LocaleManager.getInstance().localize("homesolde"));
    labelTV.setTypeface(Fonts.getRegularTypeface(this));

    // Value
    TextView textView = balanceLayout.findViewById(R.id.balance_value);

    textView.setText(WalletManager.getInstance().getCountry());
    textView.setTypeface(Fonts.getRegularTypeface(this));

    TextView balance_hider = balanceLayout.findViewById(R.id.balance_hider);
    balance_hider.setText(LocaleManager.getInstance().localize("balancehidingtext"));
    // The hiding text is shown in italics to set it apart from the regular-weight label and value.
    balance_hider.setTypeface(Fonts.getRegularTypeface(this), Typeface.ITALIC);

    // The container containing both textViews to hide the right one when needed.
    View balance_hider_container = balanceLayout.findViewById(R.id.balance_hider_container);
    balance_hider_container.setClickable(true);
    balance_hider_container.setOnClickListener(
        new View.OnClickListener() {
          // The view covering the balance
          private View hider = null;

          @Override
          public void onClick(View v) {

            // Looked up once and cached in the listener; v is the clicked container, and the hider
            // is searched among its children.
            if (hider == null) {
              // Fetches the hider view
              hider = v.findViewById(R.id.balance_hider);
            }

            // Toggles the hider view
            Runnable hidingRunnable =
                () -> {
                  // Visibility is read when the runnable runs, which on the reveal path is after
                  // authentication succeeds; it still sees VISIBLE then and fades the cover out.
                  if (hider.getVisibility() == View.INVISIBLE) {
                    // --- Logs the event ---
                    AppUtils.AnalyticsHelper.getInstance(getApplicationContext())
                        .logEvent("balance_hidden");

                    // Fading the cover in hides the balance, which is why this branch logs
                    // "balance_hidden".
                    ViewFades.fadeIn(hider);
                  } else {
                    // --- Logs the event ---
                    AppUtils.AnalyticsHelper.getInstance(getApplicationContext())
                        .logEvent("balance_reveiled");

                    // The cover goes to INVISIBLE rather than GONE because the next tap compares
                    // against INVISIBLE; GONE would also let the container lose the cover's space.
                    ViewFades.fadeOut(hider, View.INVISIBLE);
                  }
                };

            // Upon auth failure
            Runnable onAuthFailure =
                () ->
                    AppUtils.createLoggedMessageDialog(
                            Home.this,
                            LocaleManager.getInstance().localize("unable_to_authenticate_user"),
                            null,
                            "balance_hider_auth_failure")
                        .show();

            // Authentication is only needed to reveal the balance
            if (hider.getVisibility() == View.VISIBLE) {
              // Authenticate and proceed
              Authenticator.authenticate(Home.this, hidingRunnable, onAuthFailure);
            } else {
              // Hiding the balance needs no authentication
              hidingRunnable.run();
            }
          }
        });

    RelativeLayout.LayoutParams solde =
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    solde.setMargins(
        getResources().getDimensionPixelSize(R.dimen.screens_default_padding),
        getResources().getDimensionPixelSize(R.dimen.small_margin),
        getResources().getDimensionPixelSize(R.dimen.screens_default_padding),
        0);
    // Anchoring above the footer requires lastTransactionLayout to be built and to have its ID
    // already.
    solde.addRule(RelativeLayout.ABOVE, lastTransactionLayout.getId());

    balanceLayout.setLayoutParams(solde);

    this.balanceLayout = balanceLayout;
    // The ID is generated here and read later by setupCarousel for its ABOVE rules.
    balanceLayout.setId(AppUtils.generateViewId());

    addView(this.balanceLayout);
  }

  /**
   * Fills the identity header with the display name, appending the formatted phone number on a new
   * line or after a dash depending on screen size.
   */
  private void addIdentityView() {
    // Add the user name TextView
    String userTitle = WalletManager.getInstance().getDisplayName();

    String username = AppUtils.formatNationalNumber(TagConfig.getInstance().getPhoneNumber());
    // The number is appended only when it does not already contain the display name minus its
    // first character, so a display name that is essentially the number is not repeated.
    if (!username.contains(userTitle.substring(1))) {
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // For example, 480x800 pixels at density 1.5 gives 320x533 dp, so the number follows a dash;
      // 1080x1920 at density 3 gives 360x640 dp and puts it on its own line.
      float widthDp = metrics.widthPixels / metrics.density;
      float heightDp = metrics.heightPixels / metrics.density;
      float smallest = Math.min((int) widthDp, (int) heightDp);
      if (smallest >= 360) {
        userTitle += "\n" + username;
      } else {
        userTitle += " - " + username;
      }
    }
    // Inflated against bodyLayout without attaching, so it gets body-compatible LayoutParams;
    // setupLayout adds it after the other panels.
    identityLayout =
        (RelativeLayout)
            getLayoutInflater()
                .inflate(R.layout.home_identity_layout, bodyLayout, false);

    TextView textView;
    textView = identityLayout.findViewById(R.id.home_identity_name);

    textView.setText(userTitle);
    textView.setTypeface(Fonts.getRegularTypeface(this));
  }

  /**
   * Inflates the last-transaction footer and pins it to the bottom-left of the body, making it the
   * base every other panel stacks on.
   */
  private void addLastTransactionView() {

    ConstraintLayout lastTransactionLayout =
        (ConstraintLayout)
            getLayoutInflater().inflate(R.layout.home_last_transaction, bodyLayout, false);

    // Last transaction label
    TextView labelTV = lastTransactionLayout.findViewById(R.id.last_transaction_label);
    labelTV.setText(LocaleManager.getInstance().localize("homelasttransaction"));

    // Last transaction value
    TextView valueTV = lastTransactionLayout.findViewById(R.id.last_transaction_value);
    // The value shown is WalletManager's reference string.
    valueTV.setText(WalletManager.getInstance().getReference());

    RelativeLayout.LayoutParams lTransaction =
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    lTransaction.setMargins(
        getResources().getDimensionPixelSize(R.dimen.screens_default_padding),
        getResources().getDimensionPixelSize(R.dimen.small_margin),
        getResources().getDimensionPixelSize(R.dimen.screens_default_padding),
        getResources().getDimensionPixelSize(R.dimen.small_margin));
    // Bottom alignment makes this panel the only one positioned relative to the parent; the
    // balance, indicator and pager are chained above it.
    lTransaction.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    lTransaction.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    lastTransactionLayout.setLayoutParams(lTransaction);

    this.lastTransactionLayout = lastTransactionLayout;
    // The ID must be set before addBalanceView runs, since the balance panel's ABOVE rule reads
    // it.
    lastTransactionLayout.setId(AppUtils.generateViewId());

    addView(this.lastTransactionLayout);
  }

  /**
   * Handles only ConnectionRequest results; any other request type that succeeds leaves the screen
   * unchanged.
   */
  @Override
  public void onSuccess(ServerRequest ir) {
    if (ir instanceof ConnectionRequest) {
      ConnectionRequest cr = (ConnectionRequest) ir;

      // A language reload sends the user to the locale download screen and finishes Home; the
      // return skips the dialogs and the layout build below.
      if (cr.reloadedLanguage != null) {
        logger.warn("Reloading user language {}", cr.reloadedLanguage);
        Intent intent =
            new Intent(getApplicationContext(), LocaleDownloadActivity.class);
        startActivity(intent);
        finish();
        return;
      }

      if (cr.updateRequired) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(ir.message);
        // OK has no listener and only dismisses, while the update button hands the choice to
        // UpdateListener.
        builder.setPositiveButton(LocaleManager.getInstance().localize("button_ok"), null);
        builder.setNegativeButton(
            LocaleManager.getInstance().localize("button_update"), new UpdateListener(this));
        builder.show();
      }

      // Ask the user to opt in to notifications
      if (TagConfig.getInstance().shouldAskNotificationOptIn()) {
        // Yes opens the notification settings screen, and No only dismisses.
        AlertDialog.Builder alertbox =
            new AlertDialog.Builder(this)
                .setMessage(LocaleManager.getInstance().localize("dialog_notification_optin_message"))
                .setPositiveButton(
                    LocaleManager.getInstance().localize("button_yes"),
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        // Call Activity NotificationManagement...
                        Intent addNotification =
                            new Intent(
                                getApplicationContext(),
                                SettingNotificationManagementActivity.class);
                        startActivity(addNotification);
                      }
                    })
                .setNegativeButton(LocaleManager.getInstance().localize("button_no"), null);
        alertbox.show();

        // The opt-in is recorded as soon as the dialog is shown, whichever button the user then
        // picks.
        TagConfig.getInstance().recordOptIn();
      }

      // The screen is built even while the dialogs above are showing, so it is ready behind them.
      setupLayout();
    }
  }

  /**
   * The progress indicator is hidden first on every code, because each branch either shows a
   * dialog or navigates away.
   */
  @Override
  public void onFailure(ServerRequest ir, int code, String message) {
    hideProgress();
    // For code 4005 both buttons finish the activity; reset also clears TagConfig settings first.
    if (code == 4005) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(message);
      builder.setNegativeButton(
          LocaleManager.getInstance().localize("button_reset"),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              TagConfig.getInstance().resetSettings();
              finish();
            }
          });
      builder.setNeutralButton(
          LocaleManager.getInstance().localize("button_ok"),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              finish();
            }
          });
      builder.show();
    } else if (code == 30242) {
      // Code 30242 clears the stored last connection and last authentication before offering a PIN
      // change.
      TagConfig.getInstance().resetLastConnection();
      TagConfig.getInstance().resetLastAuthentication();

      // Check if already existing
      if (dialog == null || !dialog.isShowing()) {
        // Open a dialog to offer the user to change the pin code
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is built only when none is stored or the stored one is no longer showing, so
        // repeated 30242 failures leave a single dialog on screen.
        builder.setMessage(message);
        builder.setNegativeButton(
            LocaleManager.getInstance().localize("button_quit"),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                finish();
              }
            });
        builder.setPositiveButton(
            LocaleManager.getInstance().localize("button_continue"),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The registry returns a key for the new operation, and createIntent builds the
                // intent that launches it.
                String operation =
                    OperationRegistry.getInstance().register(new ChangePinCodeOperation());
                startActivity(
                    OperationRegistry.createIntent(
                        Home.this.getApplication(), operation));
              }
            });
        // Not cancelable, so the user must pick quit or continue.
        builder.setCancelable(false);

        // Create the dialog to show (so it won't be opened twice)
        dialog = builder.show();
      }
    } else {
      showWarningThenNavigate(message);
    }
  }

  @Override
  public void onBackPressed() {

    // Without a private key, go back to the language download screen
    String privateKey = TagConfig.getInstance().getPrivateKey();
    // An empty private key clears the language and restarts at the locale download screen; a null
    // key does not match this check and only closes Home.
    if ("".equals(privateKey)) {
      Intent intent =
          new Intent(getApplicationContext(), LocaleDownloadActivity.class);
      TagConfig.getInstance().setLanguage("");
      startActivity(intent);
    }
    // Home is finished on every back press, whether or not the locale screen was started.
    finish();
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Reload the account data from the server on first connection or when it is not loaded yet
    if (getIntent().hasExtra("firstConnection") || !TagConfig.getInstance().needsReconnect()) {
      // Request connection module
      showProgress();
      // Reached when the intent carries "firstConnection" or TagConfig.needsReconnect() returns
      // false; the request reports back to this activity, and otherwise the layout is built at
      // once from data already held.
      ConnectionRequest cr = new ConnectionRequest(this);
      cr.execute(this, false);

      // Request has been made, we must not reexecute it on next load
      getIntent().removeExtra("firstConnection");
    } else {
      setupLayout();
    }

    // bottom navigation
    logger.debug("Resetting bottom nav bar to HOME");
    // The bottom bar is reset on every resume so Home stays selected after returning from another
    // tab.
    BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavBar);
    bottomNavigationView.setSelectedItemId(R.id.bottom_navigation_menu_home);
  }

  /**
   * Page changes need no handling here; carousel swipes are logged by the pager's own listener.
   */
  @Override
  public void onPageSelected(int position) {}
}
