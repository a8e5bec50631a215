/*
 * Builds the settings menu as a vertical column of localized rows and opens the screen that
 * matches the row the user picks. onCreate creates the column, then appends rows through addEntry,
 * each tagged with one of the ENTRY_ constants. onPageSelected switches on those same constants to
 * start the matching activity. The notifications row is added only when TagConfig allows
 * notifications, so rows are matched by their constant and not by their place in the column.
 */
package fr.vallaro.mwallet.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.config.LocaleManager;
import app.config.TagConfig;

import fr.vallaro.mwallet.BaseActivity;
import fr.vallaro.ui.IconTextRow;
import fr.valvaren.operation.OperationRegistry;
import fr.valvaren.operation.pincode.ChangePinCodeOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Settings menu, the third tab of the bottom navigation. Each row opens one settings screen; the
 * rows forward their index to onPageSelected.
 */
public class Setting extends BaseActivity {

    private static final Logger LOG = LoggerFactory.getLogger(Setting.class);

    /**
     * These are entry ids, not column positions: when the notifications row is hidden, the PIN row
     * is third in the column but still carries 3, so onPageSelected still matches it.
     */
    private static final int ENTRY_CONFIDENTIALITY = 0;
    private static final int ENTRY_RECIPIENTS = 1;
    private static final int ENTRY_NOTIFICATIONS = 2;
    private static final int ENTRY_PINCODE = 3;

    private LinearLayout entries;

    /**
     * Each row is full width, has a fixed height from base_menu_entry_height and a top margin of
     * menu_entry_interspace, so the first row is also spaced from the top of the column. Rows go
     * into entries, so it must be called only after onCreate has created that column.
     */
    private void addEntry(String labelKey, int entry) {
        IconTextRow row = new IconTextRow(this, LocaleManager.getInstance().localize(labelKey), entry);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.base_menu_entry_height));
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.menu_entry_interspace), 0, 0);
        row.setLayoutParams(layoutParams);
        entries.addView(row);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may have finished this screen to restart from the splash screen.
        if (isFinishing()) return;

        showToast(LocaleManager.getInstance().localize("settingtitle"));

        // The column must exist before the first addEntry; rows appear in the order of the
        // addEntry calls below.
        entries = new LinearLayout(this);
        entries.setOrientation(LinearLayout.VERTICAL);
        entries.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        addView(entries);

        addEntry("setting_confidentiality", ENTRY_CONFIDENTIALITY);
        addEntry("setting_manage_recipients", ENTRY_RECIPIENTS);
        // Notifications need Play services and a server that knows them.
        if (TagConfig.getInstance().canUseNotifications()) {
            addEntry("setting_notification_management", ENTRY_NOTIFICATIONS);
        }
        addEntry("settingchangepasscodebutton", ENTRY_PINCODE);

        selectTab(4);
    }

    @Override
    public void onPageSelected(int position) {
        LOG.debug("Settings entry selected: {}", position);
        // An id with no case is only logged; no screen is started for it.
        switch (position) {
            case ENTRY_CONFIDENTIALITY:
                startActivity(new Intent(getApplicationContext(), SettingConfidentiality.class));
                break;
            case ENTRY_RECIPIENTS:
                startActivity(new Intent(getApplicationContext(), SettingManageRecipients.class));
                break;
            case ENTRY_NOTIFICATIONS:
                startActivity(new Intent(getApplicationContext(), SettingNotificationManagementActivity.class));
                break;
            case ENTRY_PINCODE:
                // Same operation as the PIN change Home offers when the server asks for one.
                String operation = OperationRegistry.getInstance().register(new ChangePinCodeOperation());
                startActivity(OperationRegistry.createIntent(getApplication(), operation));
                break;
            default:
                LOG.warn("Unhandled settings entry: {}", position);
                break;
        }
    }
}
