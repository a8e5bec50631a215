/*
 * Drives the acceptor search map through Robolectric with native graphics on a 360x640 dp screen,
 * with Geocoder's listener lookup replaced by PhoneGeocoder so that a country name resolves to
 * fixed coordinates. Each test first calls phone, which boots the back end for Alice, resets the
 * location provider, grants location, turns location on and sets the SIM country. It then reaches
 * SearchActivity and runs searchMerchants. Checks cover the request body the back end last
 * received, the described screen, toasts and the marker count that markers reads from the map. The
 * click helper climbs from the matched text to its nearest clickable ancestor and returns whatever
 * screen that starts.
 */
package fr.vallaro.mwallet.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import app.config.LocaleManager;
import app.location.provider.LocationProvider;

import fr.vallaro.mwallet.Home;
import fr.vallaro.mwallet.trxcode.CodeAmount;
import fr.vallaro.mwallet.trxcode.CodeCode;

import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import vallaro.backend.Backend;
import vallaro.mwallet.app.pepele.R;
import vallaro.phone.PhoneLauncher;

/**
 * The acceptor search map, on a phone whose location comes from its SIM country (Play services
 * gives no fix here), against the back-end stand-in's acceptors: three in Paris, one in Dakar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = SearchTest.PhoneGeocoder.class)
public class SearchTest {

    /**
     * Assigned only in phone and stopped in tearDown, so each test must call phone before it ends.
     */
    private Backend backend;

    /** The phone's geocoding service: the position of a country, looked up by its name. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Robolectric runs this in place of the listener form of getFromLocationName; the max
         * count and the bounding box are ignored.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, double lowLat, double lowLng, double upLat,
                double upLng, Geocoder.GeocodeListener listener) {
            // A new Address has no latitude, so hasLatitude stays false for any name except the
            // two below.
            Address place = new Address(Locale.getDefault());
            // Only the exact names France and Japan resolve; the Japan latitude, 36.2, is what the
            // far-search test finds in the request as origin_lat=36.
            if (name.equals("France")) {
                place.setLatitude(46.227638);
                place.setLongitude(2.213749);
            } else if (name.equals("Japan")) {
                place.setLatitude(36.204824);
                place.setLongitude(138.252924);
            }
            // The listener is called at once on the caller's thread, with one address when a
            // position was set and an empty list otherwise.
            listener.onGeocode(place.hasLatitude() ? Collections.singletonList(place) : Collections.emptyList());
        }
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Clicks the view showing the text and returns the screen this starts, if any. */
    private static Intent click(Activity screen, String text) throws Exception {
        // The assertion message carries the whole screen description, so a missing text shows what
        // was on screen instead.
        View view = PhoneLauncher.find(screen.getWindow().getDecorView(), text);
        assertNotNull(PhoneLauncher.describe(screen) + " has no " + text, view);
        // The matched view is often a label inside a clickable row, so parents are climbed until
        // one has a click listener; the text must therefore sit inside such a view.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Waits up to 500 ms and returns the intent the click started, which PaymentTest shows can
        // be null when nothing started.
        return PhoneLauncher.waitForNextScreen(500);
    }

    /** Alice's phone, with its SIM from the given country, location on and allowed to the app. */
    private Application phone(String simCountry) {
        // Boots the back end for Alice's number and keeps it for assertions and for tearDown.
        backend = PhoneLauncher.boot("+33612345678");
        // a new process: the location provider starts anew
        LocationProvider.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse location are granted so that neither permission check fails.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // High accuracy mode makes location count as on in the system settings.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // The lowercase ISO code, such as fr or jp, is the country the search origin is derived
        // from; PhoneGeocoder only knows France and Japan.
        Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso(simCountry);
        return app;
    }

    /** Selects every merchant category, searches, and waits for the answer. */
    private static void searchMerchants(SearchActivity search) throws Exception {
        // The Merchants label's parent is taken as that category's block, so the select-all button
        // found inside it belongs to the merchant categories and not to another block.
        View merchants = (View) PhoneLauncher.find(search.getWindow().getDecorView(), "Merchants").getParent();
        // Selecting all merchant categories is what sends mcategories=[10,11], URL-encoded, in the
        // first test.
        merchants.findViewById(R.id.cat1_select_all_button).performClick();
        click(search, "Search");
        // A second wait of up to 3 s lets the search request and its answer land before
        // assertions; any started screen is ignored.
        PhoneLauncher.waitForNextScreen(3000);
    }

    /**
     * Counts the items of the first RadiusMarkerClusterer among the map's overlays, and returns 0
     * when the map has none, as after a search with no result.
     */
    private static int markers(SearchActivity search) {
        for (Overlay overlay : ((MapView) search.findViewById(R.id.search_map)).getOverlays()) {
            if (overlay instanceof RadiusMarkerClusterer) {
                return ((RadiusMarkerClusterer) overlay).getItems().size();
            }
        }
        return 0;
    }

    /**
     * French SIM: the search goes out with both merchant categories, and only the two merchants
     * among the Paris acceptors come back; Agence is expected absent, so there are 2 markers.
     */
    @Test
    public void searchAroundThePhoneListsTheAcceptorsInRangeAndStartsACodeForOne() throws Exception {
        phone("fr");
        Home home = (Home) PhoneLauncher.follow(PhoneLauncher.launch(), Home.class);
        SearchActivity search = (SearchActivity) PhoneLauncher.follow(
                PhoneLauncher.open(click(home, "SEARCH")), SearchActivity.class);

        searchMerchants(search);

        // %5B10%2C11%5D is the URL-encoded form of [10,11].
        assertTrue(backend.lastBody("/spad/spadsearchfortypes.php"),
                backend.lastBody("/spad/spadsearchfortypes.php").contains("mcategories=%5B10%2C11%5D"));
        String screen = PhoneLauncher.describe(search);
        assertTrue(screen, screen.contains("[Café du Port] [Restaurant]") && screen.contains("[Supermarché Central] [Grocery]"));
        assertFalse(screen, screen.contains("Agence"));
        assertEquals(2, markers(search));

        // Tapping a result expands its details: address, phone, email and the two actions.
        click(search, "Café du Port");
        screen = PhoneLauncher.describe(search);
        assertTrue(screen, screen.contains("[3 Quai du Port, Paris] [+33140000003] [cafe@vallaro.example] [Use this acceptor] [Directions]"));
        Intent directions = click(search, "Directions");
        // The directions intent is a geo URI in the geo:0,0?q= form, whose query starts with the
        // acceptor's latitude 48.8566.
        assertTrue(directions.toString(), directions.getData().toString().startsWith("geo:0,0?q=48.8566"));
        // Share starts a wrapping intent; the shared intent sits in its EXTRA_INTENT, and its text
        // carries a maps search link with the same latitude.
        Intent share = click(search, "Share").getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT),
                share.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.google.com/maps/search/?api=1&query=48.8566"));
        // Outside a for-result flow, using the acceptor starts CodeAmount with the acceptor's
        // short code 310452 as an extra.
        Intent code = click(search, "Use this acceptor");
        assertEquals(CodeAmount.class.getName(), code.getComponent().getClassName());
        assertEquals("310452", code.getStringExtra("vallaro.extra.code.ACCEPTOR_SHORT_CODE"));
    }

    @Test
    public void searchFarFromEveryAcceptorShowsNoResult() throws Exception {
        // Japanese SIM: the origin is Japan's position, far from every acceptor.
        phone("jp");
        // Opened through SearchPermissionsHandlingActivity instead of Home, and followed until
        // SearchActivity shows.
        SearchActivity search = (SearchActivity) PhoneLauncher.follow(PhoneLauncher.open(
                new Intent(RuntimeEnvironment.getApplication(), SearchPermissionsHandlingActivity.class)), SearchActivity.class);

        searchMerchants(search);

        // origin_lat=36. matches PhoneGeocoder's latitude for Japan, which shows that the SIM
        // country set the search origin.
        assertTrue(backend.lastBody("/spad/spadsearchfortypes.php").contains("origin_lat=36."));
        // No result gives a toast with the localized no-result title, and the Search button is
        // still found afterwards.
        assertEquals(LocaleManager.getInstance().localize("no_result_dialog_title"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, markers(search));
        assertNotNull(PhoneLauncher.find(search.getWindow().getDecorView(), "Search"));
    }

    /**
     * CodeCode asks for an acceptor for a result; the test plays the system's part by opening the
     * requested intent itself and handing the result back.
     */
    @Test
    public void searchForACodeReturnsTheChosenAcceptorToTheCodeScreen() throws Exception {
        Application app = phone("fr");
        CodeCode codeScreen = (CodeCode) PhoneLauncher.open(new Intent(app, CodeCode.class));
        click(codeScreen, LocaleManager.getInstance().localize("code_search_acceptor_button"));
        // Holds the intent and the request code CodeCode used, and both are needed to deliver the
        // result later.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(codeScreen).getNextStartedActivityForResult();
        SearchActivity search = (SearchActivity) PhoneLauncher.open(asked.intent);

        searchMerchants(search);
        click(search, "Supermarché Central");
        String screen = PhoneLauncher.describe(search);
        // In the for-result flow the details of a result offer no Directions action.
        assertFalse(screen, screen.contains("Directions"));
        click(search, "Use this acceptor");

        // Choosing an acceptor here finishes the search with RESULT_OK instead of starting
        // CodeAmount.
        assertTrue(search.isFinishing());
        ShadowActivity finished = Shadows.shadowOf(search);
        assertEquals(Activity.RESULT_OK, finished.getResultCode());
        // receiveResult matches the request by the intent it was started with and passes the
        // search's result code and data to codeScreen.
        Shadows.shadowOf(codeScreen).receiveResult(asked.intent, finished.getResultCode(), finished.getResultIntent());
        PhoneLauncher.waitForNextScreen(500);
        // The code screen shows the chosen acceptor's short code one digit per view: Supermarché
        // Central's 311087.
        assertTrue(PhoneLauncher.describe(codeScreen), PhoneLauncher.describe(codeScreen).contains("[3] [1] [1] [0] [8] [7]"));
    }
}
