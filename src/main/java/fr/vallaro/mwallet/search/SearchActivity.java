package fr.vallaro.mwallet.search;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.location.PermissionHelper;
import app.config.LocaleManager;
import app.config.TagConfig;
import app.location.provider.LocationProvider;
import app.recipient.AppUtils;
import fr.vallaro.ui.util.ColorStateLists;

import vallaro.mwallet.app.pepele.R;

/**
 * Map search screen driven by a three-step state: 0 is the init/filter step, 1 shows the results
 * list, and 2 shows the details of one selected result. Back navigation and map taps step this
 * state down.
 */
public class SearchActivity extends AppCompatActivity implements SearchCallbacks, SearchTask.SearchCallback, LoadCategoriesTask.CategoriesCallback {
    private static Logger logger = LoggerFactory.getLogger(SearchActivity.class);

    /** Whether the user was asked for location activation through settings modal */
    private static String ASKED_LOCATION_KEY = "asked_location";
    /** Whether the user was shown the location permission explanation modal */
    private static String ASKED_LOCATION_PERMISSION_KEY = "asked_location_permission";

    /** Whether categories should be (re-)loaded on next resume, after a permission
     * request or a denied explanation */
    private boolean retrySearchOnResume = false;

    private MapView mapView;

    /** The bottom sheet view. */
    private View bottomSheetView;

    /** The button to expand/collapse the bottom sheet. */
    private Button expandButton;

    /** A progress bar which is shown when search is in progress. */
    private ContentLoadingProgressBar progressBar;

    /**
     * A button used to center the map on user's current location.
     */
    private FloatingActionButton centerOnUserFab;

    /**
     * A button used to launch search.
     *
     * This button is visible when search has not yet been launched.
     */
    private FloatingActionButton launchFab;

    /**
     * A button used to de-select current filters and return to previous search
     * step.
     *
     * This button is visible wherever search has been launched.
     */
    private ImageButton dismissButton;

    /** Whether the initial map centering has been done. */
    private boolean mapCentered;

    /**
     * Current map location overlay.
     *
     * Kept to enable it on resume and disable it on pause.
     */
    private MyLocationNewOverlay locationOverlay;

    /**
     * Current search state.
     *
     * <p>Since all views are only created on creation, you cannot rely on them
     * in this class. Instead, rely on this state.</p>
     *
     * <p>This state consists on an integer reflecting the current fragment. The
     * first fragment is 0, and everytime you go forward you increment this
     * variable. Going back decrement it.</p>
     */
    private int searchState = 0;

    /**
     * Current ongoing search task for the activity, or null if no search is
     * ongoing.
     */
    private SearchTask searchTask = null;

    /** Keeps track of the currently selected result, if any. */
    private String selectedResultId = null;

    /** Keeps track of the map bounding box in results preview mode.
     * This box is null in other mode. */
    private BoundingBox resultsBoundingBox = null;

    /** Marker clustering. */
    private RadiusMarkerClusterer markerClusterer;

    /**
     * Whether bottom sheets should forward their callbacks to the added fragments.
     */
    private boolean sheetEventsForwarded;

    /**
     * The radius used for current search.
     *
     * @return Half of the map bounding box span.
     */
    private double getSearchRadius() {
        // Half the bounding box latitude span. For example, a value of 0.2 gives a search
        // radius of 0.1, so zooming out widens the search.
        return mapView.getBoundingBox().getLatitudeSpan() / 2;
    }

    /**
     * Callbacks to be implemented by fragments when they also need to do things
     * on bottom sheet state change.
     */
    public interface BottomSheetCallbackProvider {
        public BottomSheetBehavior.BottomSheetCallback getBottomSheetCallback();
    }

    /** Enables user location. */
    private void enableUserLocation () {
        // Nothing is done when location is off. The overlay and the FAB anchoring are then
        // deferred until this is called again, on return from settings or on a new search start.
        if (LocationProvider.getInstance().isLocationEnabledFor(true)) {

            // The overlay is created once and reused, so repeated calls don't stack duplicate
            // location overlays on the map.
            if (locationOverlay == null) {
                // Handle device location
                locationOverlay = new MyLocationNewOverlay(LocationProvider.getInstance(), mapView);
                mapView.getOverlays().add(locationOverlay);
                logger.debug("Added user location overlay");
            }

            anchorCenterFabToSheet();
        }
    }

    /**
     * Rebuilds the bottom sheet back stack so it matches a given state, so that back presses
     * unwind one step at a time. Any other value falls back to state 0 and clears stored results.
     */
    private void showBottomSheetFragments (int previousState) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();

        String listTag = "SearchResultsList";
        Fragment f;

        switch (previousState) {
            // The init fragment is added under the results list with a named back stack entry, so
            // back from the list returns to init.
            case 1:
                // Show results list
                trans.add(R.id.search_bottom_sheet_wrapper, new SearchInitFragment(), "SearchInit");
                trans.addToBackStack("SearchInit_to_SearchResultsList");
                f = new SearchResultsListFragment();
                trans.replace(R.id.search_bottom_sheet_wrapper, f, listTag);
                searchState = 1;
                break;

            // Both the list and the details entries are pushed so that two back presses reach
            // init. The details slot gets a list fragment here because there is no result to show.
            case 2:
                // Allow back to results
                trans.add(R.id.search_bottom_sheet_wrapper, new SearchInitFragment(), "SearchInit");
                trans.addToBackStack("SearchInit_to_SearchResultsList");
                trans.replace(R.id.search_bottom_sheet_wrapper, new SearchResultsListFragment(), "SearchResultsList");
                trans.addToBackStack("SearchResultsList_to_SearchResultDetails");
                trans.replace(R.id.search_bottom_sheet_wrapper, new SearchResultsListFragment(), "SearchResultDetails");
                searchState = 2;
                break;

            case 0:
            default:
                SearchManager.getInstance().clearResults();
                trans.add(R.id.search_bottom_sheet_wrapper, new SearchInitFragment(), "SearchInit");
                searchState = 0;
                break;
        }

        // Committing is the last step. The state field is already updated, so callbacks fired by
        // the commit see the new state.
        trans.commit();
    }

    /**
     * A result must be selected; findResultById must also return one for this id, or
     * result.position throws.
     */
    private void centerOnSelectedResult () {
        // Maintain the selected point visible to avoid the user not knowing where it is
        if (selectedResultId != null) {
            // The target is moved a quarter of the visible latitude span south of the point, so
            // the point sits in the upper part of the map above the bottom sheet. For example, a
            // span of 0.08 gives an offset of 0.02.
            double latOffset = (mapView.getLatitudeSpanDouble() / 4);
            SearchManager.SearchResult result = SearchManager.getInstance().findResultById(selectedResultId);
            GeoPoint target = new GeoPoint(
                result.position.getLatitude()-latOffset, result.position.getLongitude()
            );
            mapView.getController().setCenter(target);
        }
    }

    /**
     * Ask the user to enable location in system settings.
     */
    private void askLocationActivation () {
        // Check if location is enabled
        if (!LocationProvider.getInstance().isLocationEnabled()) {
            // Check if we've already asked for settings modification
            if (!getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getBoolean(ASKED_LOCATION_KEY, false)) {
                // Shown at most once per visit: both buttons set the flag, and onStop clears it.
                // The dialog can't be cancelled, so one of the buttons always records the answer.
                new AlertDialog.Builder(this)
                        .setTitle(LocaleManager.getInstance().localize("location_permission_access"))
                        .setMessage(LocaleManager.getInstance().localize("location_activation_message"))
                        .setPositiveButton(LocaleManager.getInstance().localize("dialog_grant"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Remember we asked
                                getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit()
                                        .putBoolean(ASKED_LOCATION_KEY, true).apply();

                                Intent viewIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                                // Request code 1 is handled in onActivityResult to enable the
                                // location overlay after returning.
                                startActivityForResult(viewIntent, 1);

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(LocaleManager.getInstance().localize("dialog_deny"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Don't ask anymore
                                getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit()
                                        .putBoolean(ASKED_LOCATION_KEY, true).apply();

                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            }
        } else {
            enableUserLocation();
        }
    }

    /**
     * Initializes the bottom sheet to click to expand.
     */
    private void setupBottomSheet () {
        // Setup events forwarding
        sheetEventsForwarded = true;
        // Toggles between expanded and hidden. Other states, such as dragging or settling, are
        // ignored so a click mid-animation does nothing.
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-enabled here because onBackPressed turns forwarding off while it collapses
                // the sheet itself.
                sheetEventsForwarded = true; // Enable events
                switch (BottomSheetBehavior.from(bottomSheetView).getState()) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    case BottomSheetBehavior.STATE_HIDDEN:
                        BottomSheetBehavior.from(bottomSheetView).setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        BottomSheetBehavior.from(bottomSheetView).setState(BottomSheetBehavior.STATE_HIDDEN);
                        break;
                    default:
                }
            }
        });
        expandButton.setText("");
        expandButton.setVisibility(View.GONE);

        ViewCompat.setElevation(
                bottomSheetView, getResources().getDimensionPixelSize(R.dimen.bottom_sheet_elevation)
        );
        // Slide events are always forwarded. State changes are forwarded only while
        // sheetEventsForwarded is true, so fragments don't react to collapses triggered by back
        // presses.
        BottomSheetBehavior.from(bottomSheetView).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f instanceof BottomSheetCallbackProvider) {
                        ((BottomSheetCallbackProvider) f).getBottomSheetCallback().onSlide(bottomSheet, slideOffset);
                    }
                }
            }

            @Override
            public void onStateChanged(@NonNull View v, int newState) {
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    if (f instanceof BottomSheetCallbackProvider) {
                        if (sheetEventsForwarded) {
                            ((BottomSheetCallbackProvider) f).getBottomSheetCallback().onStateChanged(v, newState);
                        }
                    }
                }
            }
        });
    }

    /**
     * Initializes the center on user button callback.
     */
    private void setupCenterOnUserButton () {
        centerOnUserFab.setBackgroundTintList(ColorStateLists.primaryEnabledColors());
        centerOnUserFab.setImageResource(R.drawable.ic_my_location_black_48dp);
        centerOnUserFab.setColorFilter(TagConfig.getInstance().getSecondaryColorLuminance());
        centerOnUserFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay exists only once location has been enabled. Before that the FAB is
                // hidden, and a click does nothing.
                if (locationOverlay != null) {
                    GeoPoint loc = locationOverlay.getMyLocation();
                    if (loc != null) {
                        logger.debug("Center on user Location {}", loc);
                        // Zoom 15 matches the zoom used for the initial centering on a precise
                        // fix.
                        mapView.getController().animateTo(loc, 15.0, null);
                    } else{
                        logger.debug("No user Location, unable to center");
                    }
                }
            }
        });
        // Un-anchor and hide until location is enabled
        resetCenterFabAnchor();
    }

    private void setupMap () {
        // Map initializes not centered
        mapCentered = false;

        // Enable multi-touch
        mapView.setMultiTouchControls(true);
        // Center is initialized on first layout
        mapView.addOnFirstLayoutListener(new MapView.OnFirstLayoutListener() {
            @Override
            public void onFirstLayout(View v, int left, int top, int right, int bottom) {
                centerMapOnUserLocation();
            }
        });

        // Center event listening
        mapView.addMapListener(new DelayedMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                logger.debug("Scrolled map: {}", event);
                return true;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                logger.debug("Zoomed map: {}", event);
                // Maintain the selected point visible to avoid the user not knowing where it is
                centerOnSelectedResult();
                return true;
            }
        }));

        // Map events listening
        MapEventsReceiver receiver = new MapEventsReceiver() {
            @Override
            public boolean longPressHelper(GeoPoint p) {
                return false;
            }

            // Only in state 2 does this map event act as back, deselecting the result. It returns
            // true to consume the event there, and false elsewhere.
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                // In results preview, this map event deselects the current result
                if (searchState == 2) {
                    onBackPressed();
                    return true;
                }
                return false;
            }
        };
        mapView.getOverlays().add(new MapEventsOverlay(receiver));

        // Marker clustering
        markerClusterer = new RadiusMarkerClusterer(this);
        // Markers closer than 5 pixels are grouped into one cluster.
        markerClusterer.setRadius(5);

        // The cast requires marker_cluster to be a bitmap resource; a vector or other drawable
        // type would throw ClassCastException here.
        Bitmap clusterIcon = ((BitmapDrawable)getResources().getDrawable(R.drawable.marker_cluster)).getBitmap();

        markerClusterer.setIcon(clusterIcon);

        mapView.getOverlays().add(markerClusterer);
    }

    private void setupLaunchButtons () {
        launchFab.setBackgroundTintList(ColorStateLists.primaryEnabledColors());
        launchFab.setImageResource(R.drawable.baseline_search_black_48);
        launchFab.setColorFilter(TagConfig.getInstance().getSecondaryColorLuminance());
        launchFab.setOnClickListener(v -> onSearchLaunchRequested());

        // Hides the launch FAB at setup. It is shown once it is anchored to the sheet in
        // onSearchStarted.
        launchFab.hide();

        dismissButton.setVisibility(View.GONE);
        dismissButton.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Detaches the FAB from the bottom sheet and hides it. Anchoring and showing happen together
     * in anchorCenterFabToSheet.
     */
    private void resetCenterFabAnchor () {
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams)centerOnUserFab.getLayoutParams();
        p.setAnchorId(View.NO_ID);
        centerOnUserFab.setLayoutParams(p);
        centerOnUserFab.hide();
    }

    private void resetLaunchFabAnchor () {
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams)launchFab.getLayoutParams();
        p.setAnchorId(View.NO_ID);
        launchFab.setLayoutParams(p);
        launchFab.hide();
    }

    /**
     * A "geocoding" fix is coarse, so it keeps the wide zoom 6; any other provider zooms to 15.
     * mapCentered becomes true even without a location, so a waiting search is not blocked.
     */
    private void centerMapOnUserLocation () {
        GeoPoint center = null;
        double zoom = 6.0;

        Location loc = LocationProvider.getInstance().getLastKnownLocation();
        if (loc != null) {
            center = new GeoPoint(loc);
            zoom = "geocoding".equalsIgnoreCase(loc.getProvider()) ? zoom : 15.0;
            logger.debug("Using user location to set center map");
        }
        if (center != null) {
            mapView.getController().animateTo(center, zoom, null);
        } else {
            logger.debug("No center point to initialize view");
        }

        mapCentered = true;
    }

    /** Highlight the provided marker with a full size, tinted icon.
     *
     * @param marker The marker to highlight.
     */
    private void highlightMarker (final Marker marker) {
        // mutate() gives this marker its own drawable state, so the colour filter doesn't tint the
        // shared cached resource used by other markers.
        Drawable mIcon = getResources().getDrawable(R.drawable.ic_marker_48dp).mutate();
        mIcon.setColorFilter(marker.getTextLabelBackgroundColor(), PorterDuff.Mode.MULTIPLY);
        marker.setIcon(mIcon);
    }

    /**
     * Reset the marker icon to the default one. Default one is resized.
     *
     * @param marker The marker to reset.
     */
    private void resetMarkerIcon (final Marker marker) {
        // The cast requires ic_marker_48dp to be a bitmap drawable. A new scaled bitmap is made on
        // every call; for example, a 96px-wide icon becomes 48px wide.
        Drawable mIcon = getResources().getDrawable(R.drawable.ic_marker_48dp);
        Bitmap bitmap = ((BitmapDrawable)mIcon).getBitmap();

        // Scale it to 50%
        float SCALE = (float)0.5;
        Bitmap scaled = Bitmap.createScaledBitmap(
                bitmap, Math.round(mIcon.getIntrinsicWidth() * SCALE),
                Math.round(mIcon.getIntrinsicHeight() * SCALE), false
        );

        Drawable d = new BitmapDrawable(getResources(), scaled);
        // Keep the marker's colour
        d.setColorFilter(marker.getTextLabelBackgroundColor(), PorterDuff.Mode.MULTIPLY);
        marker.setIcon(d);
    }

    /**
     * Helper to create a search interruption warning dialog.
     * @param warning The message to display.
     * @param debugTag The debug tag to use, as a focus string.
     */
    private void showWarning (final String warning, final String debugTag) {
        AppUtils.createLoggedMessageDialog(this, warning, null, debugTag).show();
    }

    private void anchorCenterFabToSheet () {
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams)centerOnUserFab.getLayoutParams();
        p.setAnchorId(bottomSheetView.getId());
        centerOnUserFab.setLayoutParams(p);
        centerOnUserFab.show();
    }

    private void anchorLaunchFabToSheet () {
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams)launchFab.getLayoutParams();
        p.setAnchorId(bottomSheetView.getId());
        launchFab.setLayoutParams(p);
        launchFab.show();
    }

    /**
     * Categories are fetched only when none are cached. Otherwise the sheet is built for the
     * current state straight away, unless it already holds a fragment.
     */
    private void refreshCategories() {
        if (SearchManager.getInstance().getCategories().isEmpty()) {
            progressBar.show();
            new LoadCategoriesTask(this).execute();
        } else {
            progressBar.hide();
            if (getSupportFragmentManager().findFragmentById(R.id.search_bottom_sheet_wrapper) == null) {
                showBottomSheetFragments(searchState);
            }
        }
    }

    private void resetOtherMarkers (final Marker selected) {
        // The selected marker is compared with equals, so the list must hold the same instance
        // that was highlighted.
        for (Marker marker : markerClusterer.getItems()) {
            if (!marker.equals(selected)) {
                resetMarkerIcon(marker);
            }
        }
    }

    // CALLBACKS
    // ------------------------------------------------------------------------

    // SearchCallbacks

    @Override
    public void onSearchLaunchRequested () {
        // Only one search at a time. searchTask is cleared on success, on error, or in
        // onSearchStarted once it is finished.
        if (searchTask != null) {
            logger.warn("Search already ongoing, skip");
            return;
        }

        resetLaunchFabAnchor();
        logger.debug("Search launched ({})", searchState);

        BottomSheetBehavior.from(bottomSheetView).setState(BottomSheetBehavior.STATE_HIDDEN);
        expandButton.setVisibility(View.GONE);

        // Wait until map is centered
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (!mapCentered) {
                    long timeoutDelay = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);
                    while (!mapCentered && System.currentTimeMillis() < timeoutDelay ) {
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException ex) {
                            // On interrupt the thread gives up silently, with no UI follow-up.
                            return;
                        }
                    }
                }

                // Forward to main thread to finish in UI thread (fragments stuff)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The radius and center come from the map as it is now. If centering never
                        // happened within the timeout, the state is reset to the init step instead
                        // of searching.
                        if (mapCentered) {
                            // Map has been centered in time
                            Location loc = new Location("MapView");
                            loc.setLatitude(mapView.getMapCenter().getLatitude());
                            loc.setLongitude(mapView.getMapCenter().getLongitude());

                            // Pass location to search manager
                            SearchManager.getInstance().setLocation(loc);
                            SearchManager.getInstance().setRadius(getSearchRadius());

                            // Clear previous results
                            markerClusterer.getItems().clear();
                            markerClusterer.invalidate();

                            progressBar.show();

                            searchTask = new SearchTask(SearchActivity.this);
                            searchTask.execute();

                        } else {
                            resetSearch();
                            onSearchStarted();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCategoriesLoaded() {
        // An empty category list after loading is a warning, not an error, and the sheet is then
        // left without fragments.
        progressBar.hide();
        if (SearchManager.getInstance().getCategories().isEmpty()) {
            showWarning(
                    LocaleManager.getInstance().localize("no_categories_message"),
                    "Warning_Search_NoCategories"
            );
        } else {
            // Start search init fragment
            showBottomSheetFragments(0);
        }
    }

    @Override
    public void onCategoriesError(final String error) {
        progressBar.hide();
        showWarning(error, "Warning_Search_CategoriesFetchError");
    }

    // SearchTask Callbacks

    @Override
    public void onSearchStarted () {
        logger.debug("Inited ({})", searchState);
        // Anchor the launch FAB to the bottom sheet
        anchorLaunchFabToSheet();
        // Show the expand button
        expandButton.setVisibility(View.VISIBLE);
        expandButton.setText(LocaleManager.getInstance().localize("search_configure_filters_button"));
        // Enable user location if possible
        enableUserLocation();
        // Clear previous results
        markerClusterer.getItems().clear();
        markerClusterer.invalidate();
        mapView.invalidate();
        // Only a finished task is dropped. A running one stays, so onSearchLaunchRequested still
        // refuses a second search.
        if (searchTask != null && AsyncTask.Status.FINISHED.equals(searchTask.getStatus())) {
            // Drop finished search task
            searchTask = null;
        }
        resultsBoundingBox = null;
    }

    /**
     * Resets current search step and showed results, but does not dismiss
     * fragments.
     */
    public void resetSearch () {
        dismissButton.setVisibility(View.GONE);
        searchState = 0;
        SearchManager.getInstance().clearResults();
    }

    /** Unselects the currently selected result. */
    public void deselectResult () {
        // Steps the state from 2 back to 1. The sheet is made hideable with peek height 0 and then
        // hidden, undoing the collapsed setup from onResultSelected.
        logger.debug("Unselected result = {} ({})", selectedResultId, searchState);
        selectedResultId = null;

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction trans = fm.beginTransaction();
        // Relies on the "details" tag used in onResultSelected; it is called from state 2 only.
        trans.remove(getSupportFragmentManager().findFragmentByTag("details"));
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        trans.commit();

        searchState = 1;
        BottomSheetBehavior bsb = BottomSheetBehavior.from(bottomSheetView);
        bsb.setHideable(true);
        bsb.setPeekHeight(0);
        bsb.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Reset all markers to the result preview icon
        for (Marker marker : markerClusterer.getItems()) {
            resetMarkerIcon(marker);
        }

        mapView.invalidate();
    }

    @Override
    public void onSearchSucceeded () {
        logger.debug("Search finished ({})", searchState);
        // Update bottom sheet fragments
        progressBar.hide();
        // Show search dismiss button
        dismissButton.setVisibility(View.VISIBLE);
        // Drop finished search task
        searchTask = null;

        // Add results on map
        if (SearchManager.getInstance().getResults().isEmpty()) {
            // An empty result set is reported and the screen returns to the init step, as after an
            // error.
            Toast.makeText(this, LocaleManager.getInstance().localize("no_result_dialog_title"), Toast.LENGTH_SHORT).show();
            onSearchStarted();
        } else {
            // Keep locations for focus
            List<GeoPoint> focus = new ArrayList<>();

            for (final SearchManager.SearchResult result : SearchManager.getInstance().getResults()) {
                final Marker marker = new Marker(mapView);
                marker.setTextLabelBackgroundColor(result.category.getColor());
                marker.setTitle(result.name);

                marker.setPosition(new GeoPoint(result.position));
                resetMarkerIcon(marker);
                marker.setAnchor(
                        Marker.ANCHOR_CENTER,
                        Marker.ANCHOR_BOTTOM
                );
                marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        logger.debug("Search state = {}", searchState);

                        onResultSelected(result);
                        return true;
                    }
                });

                markerClusterer.add(marker);

                // The search center is appended after the results so the fitted box shows both the
                // user area and every result, with 25 px of border.
                focus.add(marker.getPosition());
            }

            markerClusterer.invalidate();

            // Focus on results
            // Add current search location to get it on the map
            focus.add(new GeoPoint(
                    SearchManager.getInstance().getLocation().getLatitude(),
                    SearchManager.getInstance().getLocation().getLongitude()
            ));
            resultsBoundingBox = BoundingBox.fromGeoPoints(focus);
            mapView.zoomToBoundingBox(resultsBoundingBox, true, 25);
            mapView.invalidate();

            expandButton.setVisibility(View.VISIBLE);
            expandButton.setText(LocaleManager.getInstance().localize("search_show_results_list_button"));

            // Update bottom sheet fragments
            searchState = 1; // This is the new calculated state
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction trans = fm.beginTransaction();
            trans.replace(R.id.search_bottom_sheet_wrapper, new SearchResultsListFragment());
            trans.addToBackStack("SearchInit_to_SearchResultsList");
            trans.commit();
        }
    }

    @Override
    public void onSearchError (int code, final String error) {
        logger.debug("Search error ({})", searchState);

        progressBar.hide();

        searchTask = null;

        showWarning(error, "SearchWarning_SearchFailure");
        onSearchStarted();
    }

    @Override
    public void onResultSelected(final SearchManager.SearchResult result) {
        logger.debug("Selected result = {} ({})", result.getId(), searchState);

        selectedResultId = result.getId();
        GeoPoint resultPoint = new GeoPoint(result.position.getLatitude(), result.position.getLongitude());
        // Find the matching marker
        for (Marker marker : markerClusterer.getItems()) {
            // Markers are matched by position, so the first marker at the same coordinates as the
            // result is highlighted.
            if (marker.getPosition().equals(resultPoint)) {
                highlightMarker(marker);
                resetOtherMarkers(marker);
                // Re-order markers elements to enforce highlighted marker on top
                markerClusterer.getItems().remove(
                        markerClusterer.getItems().indexOf(marker)
                );
                // The marker is moved to the end of the list so it is drawn last and appears on
                // top. invalidate() then applies the new order.
                markerClusterer.getItems().add(marker);
                // A call to reoder Z-indexes is needed here
                markerClusterer.invalidate();
                break;
            }
        }

        centerOnSelectedResult();

        SearchResultFragmentBase f;
        // The extra selects the code-oriented details fragment; both share the base class for
        // setSearchResult.
        if (getIntent().getBooleanExtra("vallaro.extra.search.acceptor.SEARCHFORCODE", false)) {
            f = new CodeResultDetailsFragment();
        } else {
            f = new SearchResultDetailsFragment();
        }
        f.setSearchResult(result);

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction trans = fm.beginTransaction();
        trans.replace(R.id.search_bottom_sheet_wrapper, f, "details");
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Maybe we're re-loading a new code result
        if (searchState != 2) {
            // Continue to next state
            searchState = 2;
            // Show the bottom sheet collapsed and prevent hiding it
            BottomSheetBehavior bsb = BottomSheetBehavior.from(bottomSheetView);
            bsb.setPeekHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            bsb.setHideable(false);
            bsb.setState(BottomSheetBehavior.STATE_COLLAPSED);

            trans.addToBackStack("SearchResultsList_to_SearchResultDetails");
        } else {
            // Remove the previous details fragment
            trans.remove(getSupportFragmentManager().findFragmentByTag("details"));
        }

        // Every operation on the transaction calls must be done before this
        trans.commit();
    }

    // ------------------------------------------------------------------------

    /** When asked for location activation. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 1:
                // When returning from location activation settings
                // Show the dot on map if enabled
                enableUserLocation();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        BottomSheetBehavior bsb = BottomSheetBehavior.from(bottomSheetView);
        // An expanded sheet is collapsed first, or hidden if it is hideable, without changing
        // state. Forwarding is switched off so fragments ignore this collapse.
        if (bsb.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // We're only playing with what's on screen

            sheetEventsForwarded = false;
            if (bsb.isHideable()) {
                bsb.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else {
                bsb.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else {
            // Finishing or going back
            // We'll clean-up things according to a clean context back-wise
            switch (searchState) {
                case 0:
                    break;
                case 1:
                    resetSearch();
                    break;
                case 2:
                    deselectResult();
                    break;
            }

            // Finish current activity
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_main_layout);

        // Load OSMDroid configuration
        Configuration.getInstance().load(
                this, PreferenceManager.getDefaultSharedPreferences(this)
        );

        // Initialization
        LocationProvider.init(this);

        // Activity resources
        mapView = findViewById(R.id.search_map);
        bottomSheetView = findViewById(R.id.search_bottom_sheet_wrapper);
        expandButton = findViewById(R.id.search_bottom_sheet_expand_button);
        progressBar = findViewById(R.id.search_progress_bar);
        centerOnUserFab = findViewById(R.id.search_map_center_on_user_location_button);
        launchFab = findViewById(R.id.search_launch_fab);
        dismissButton = findViewById(R.id.search_dismiss_button);

        setupMap();
        setupBottomSheet();

        setupCenterOnUserButton();
        setupLaunchButtons();

        // Start with empty state
        searchState = 0;
    }

    @Override
    protected void onDestroy () {
        // Shared SearchManager state is cleared so the next visit starts without filters or
        // results.
        super.onDestroy();
        // Unselect all filters
        SearchManager.getInstance().clearSelectedCategories();
        SearchManager.getInstance().clearResults();

        // Release some resources
        mapView.getOverlays().remove(locationOverlay);
        locationOverlay = null;

        mapView.getOverlays().remove(markerClusterer);
        markerClusterer = null;

        mapView = null;
        bottomSheetView = null;
        expandButton = null;
        centerOnUserFab = null;
        progressBar = null;
        launchFab = null;
        dismissButton = null;
    }

    @Override
    protected void onPause () {
        super.onPause();

        if (locationOverlay != null) {
            // The location overlay is disabled while paused and re-enabled in onResume to stop
            // location updates in the background.
            locationOverlay.disableMyLocation();
            logger.debug("Disabled location overlay");
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults
    ) {
        logger.trace("onRequestPermissionsResult");
        switch (requestCode) {
            // 84 is taken as the location permission request code used by PermissionHelper.
            // Categories load on resume whichever way the user answered.
            case 84:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Check for positioning
                    askLocationActivation();
                }

                // Load categories on resume, whatever the user answered
                retrySearchOnResume = true;
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        logger.trace("onResume");

        // (re-)Load configuration to re-init preferences cache if needed
        Configuration.getInstance().load(
                this, PreferenceManager.getDefaultSharedPreferences(this)
        );

        if (locationOverlay != null) {
            locationOverlay.enableMyLocation();
            logger.debug("Enabled location overlay");
        }

        // The flag is consumed once, so categories aren't reloaded on every later resume.
        if (retrySearchOnResume) {
            retrySearchOnResume = false;
            refreshCategories();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        logger.debug("Should request permissions? {} {}", Build.VERSION.SDK_INT, Build.VERSION_CODES.M);

        if (!PermissionHelper.hasLocationPermission(this)) {
            // Permission not granted

            boolean askedLocation = getSharedPreferences(
                    "MyPrefsFile", MODE_PRIVATE
            ).getBoolean(ASKED_LOCATION_PERMISSION_KEY, false);

            // The explanation is shown once ever: the persisted flag is set as soon as the dialog
            // shows, before the user answers. Later starts without the permission just load
            // categories.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) && !askedLocation) {
                // Explain why we need the location permission

                new AlertDialog.Builder(this)
                        .setTitle(LocaleManager.getInstance().localize("location_permission_access"))
                        .setMessage(LocaleManager.getInstance().localize("location_permission_access_message"))
                        .setPositiveButton(LocaleManager.getInstance().localize("dialog_grant"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                PermissionHelper.requestLocationPermission(SearchActivity.this);
                            }
                        })
                        .setNegativeButton(LocaleManager.getInstance().localize("dialog_deny"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                retrySearchOnResume = true;
                            }
                        })
                        .show();

                getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit()
                        .putBoolean(ASKED_LOCATION_PERMISSION_KEY, true).apply();
            } else if (!askedLocation) {
                // Explanation not shown yet
                // Ask for the permission without explanations
                PermissionHelper.requestLocationPermission(this);
            } else {
                // Already asked, do not insist
                // Show what we can
                refreshCategories();
            }

        } else {
            // Check for positioning
            refreshCategories();
            // Categories load in parallel with the location activation prompt. The location
            // overlay comes later, through enableUserLocation.
            askLocationActivation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Reset location activation asked value
        // everytime we get out, thus we allows the user to get the activation
        // asked again when re-entering this activity. Whenever the asked status
        // is true, we do not ask.
        getSharedPreferences(
                "MyPrefsFile", MODE_PRIVATE
        ).edit().putBoolean(ASKED_LOCATION_KEY, false).apply();
    }
}
