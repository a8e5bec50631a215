package fr.valvaren.filescanner;

import fr.valvaren.filescanner.document.DocumentPage;

/**
 * Interface which defines the callbacks used when selecting or changing the pages of a document.
 */
public interface PageSelectionListener {
    /**
     * The callback when a page is selected
     * @param pos the position of the selected page
     */
    public void onPageSelected(int pos);

    /**
     * The callback when a page is changed
     * @param pos the position of the changed page
     * @param page the page
     */
    public void onPageChanged(int pos, DocumentPage page);
}
