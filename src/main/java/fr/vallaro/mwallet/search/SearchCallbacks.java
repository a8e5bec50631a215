package fr.vallaro.mwallet.search;

/**
 * Implemented by the host activity. Fragments pick it up in o0.
 */
public interface SearchCallbacks extends SearchTask.SearchCallback {

    void onSearchRequested();

    void onSearchStarted();

    void onResultSelected(SearchManager.SearchResult result);
}
