package fr.vallaro.mwallet.search;

/**
 * Implemented by the host activity. Fragments pick it up in onAttach.
 */
public interface SearchCallbacks extends SearchTask.SearchCallback {

    void onSearchLaunchRequested();

    void onSearchStarted();

    void onResultSelected(SearchManager.SearchResult result);
}
