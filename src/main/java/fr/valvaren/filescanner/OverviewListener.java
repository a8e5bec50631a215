package fr.valvaren.filescanner;

import fr.valvaren.filescanner.document.DocumentTemplate;

/**
 * Listener used in order to get notified when the user selected a template or initiated a new
 * document scan.
 */
public interface OverviewListener {
    /**
     * Callback called when a new document scan is launched.
     */
    void onStartScan();

    /**
     * Callback called when a template gets selected.
     *
     * @param info the template which was just selected
     */
    void onTemplateSelected(DocumentTemplate info);
}
