/*
 * Configures a Material bottom navigation bar. It applies checked-state colors to icons and text,
 * sets localized titles and the regular font on the home, history and settings items, selects the
 * active item, attaches the given listeners and sets the elevation. setup returns the same view
 * for chaining, or null when given none.
 */
package fr.vallaro.ui;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.config.LocaleManager;
import app.recipient.AppUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import fr.vallaro.ui.util.ColorStateLists;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

public class BottomNavigationHelper {

    private static final Logger logger = LoggerFactory.getLogger(BottomNavigationHelper.class);

    /**
     * Sets the menu title when the item exists, then applies the regular typeface to the item's
     * large label. element is used without a check, so itemId must match a view inside
     * navigationView.
     */
    private static void setItemTitle(BottomNavigationView navigationView, int itemId, CharSequence text) {
        MenuItem item = navigationView.getMenu().findItem(itemId);
        if (item != null) {
            item.setTitle(text);
        }

        View element = navigationView.findViewById(itemId);

        TextView label = (TextView) element.findViewById(R.id.navigation_bar_item_large_label_view);
        if (label != null) {
            label.setTypeface(Fonts.getRegularTypeface(navigationView.getContext()));
        }
    }

    public static BottomNavigationView setup(BottomNavigationView navigationView, int activeItemId, BottomNavigationView.OnNavigationItemSelectedListener itemSelectedListener, BottomNavigationView.OnNavigationItemReselectedListener itemReselectedListener) {
        if (navigationView == null) {
            logger.error("Unable to build bottom navigation, view is null");
            return null;
        }

        navigationView.setItemIconTintList(ColorStateLists.primaryCheckedColors());
        navigationView.setItemTextColor(ColorStateLists.primaryCheckedColors());


        setItemTitle(navigationView, R.id.bottom_navigation_menu_home, LocaleManager.getInstance().localize("hometitle"));
        // For a server version of 50 or above, e.g. 52, the tab is titled "accounts_title"; for 49
        // or below it is titled "historytitle".
        setItemTitle(navigationView, R.id.bottom_navigation_menu_history, AppUtils.getServerVersion() >= 50 ? LocaleManager.getInstance().localize("accounts_title") : LocaleManager.getInstance().localize("historytitle"));
        setItemTitle(navigationView, R.id.bottom_navigation_menu_settings, LocaleManager.getInstance().localize("settingtitle"));

        // The listeners passed in this call are attached only after this selection, so they are
        // not called for it.
        navigationView.setSelectedItemId(activeItemId);

        // A null listener leaves whatever listener the view already has unchanged.
        if (itemSelectedListener != null) {
            navigationView.setOnNavigationItemSelectedListener(itemSelectedListener);
        }
        if (itemReselectedListener != null) {
            navigationView.setOnNavigationItemReselectedListener(itemReselectedListener);
        }

        ViewCompat.setElevation(navigationView, navigationView.getResources().getDimensionPixelSize(R.dimen.bottomNavBarElevation));

        return navigationView;
    }

}
