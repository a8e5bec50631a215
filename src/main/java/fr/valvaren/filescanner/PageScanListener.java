package fr.valvaren.filescanner;

/**
 * Callbacks of the page capture flow, implemented by {@link PageScanActivity}
 */
public interface PageScanListener {
    /**
     * The callback that is required when a capture is completed
     */
    void onCaptureComplete();

    /**
     * Shows the final validation page
     */
    void showFinalValidation();

    /**
     * On confirming the document's frame, crops the image and shows the final validation page
     */
    void onCropConfirmed();

    /**
     * Saves the page to disk and closes the capture page
     */
    void onSaveRequested();
}
