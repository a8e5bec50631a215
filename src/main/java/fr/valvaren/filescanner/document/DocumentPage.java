/*
 * Records the capture of one page of a Document: the image file and its size, whether capture was
 * manual, and regions found in the image. These regions are a face with eye-open probabilities, an
 * MRZ zone with parsed fields and raw lines, and a barcode zone with its text. Detectors feed
 * results through setters, and most of them are ignored unless the page template declares that
 * kind of region. setCaptureFile attaches the image, which is what makes the owning Document count
 * the page as captured; clear deletes it and drops the regions. toJson and writeMetadata turn this
 * state into the JSON stored with the document.
 */
package fr.valvaren.filescanner.document;

import android.graphics.RectF;
import android.util.Log;

import fr.valvaren.filescanner.imaging.ImageSize;
import fr.valvaren.filescanner.imaging.ImageSizeJson;
import fr.valvaren.filescanner.imaging.RectUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentPage {
    private Document document;
    private PageTemplate template;
    private boolean manual = false;
    private File file = null;
    private ImageSize dimensions = null;
    private RectF faceBounds = null;
    /**
     * Stays -1 until setEyeOpenProbabilities is called, and is serialized as is inside the face
     * block.
     */
    private float leftEyeOpenProbability = -1;
    private float rightEyeOpenProbability = -1;
    private RectF mrzBounds = null;
    private Map<String, String> mrzExtractedContent = null;
    private List<String> mrzRawContent = null;
    private RectF scanBounds = null;
    private String scanContent = null;

    private DocumentPage(Document document) {
        this.document = document;
    }

    public DocumentPage(Document document, PageTemplate template) {
        this(document);
        this.template = template;
    }

    /**
     * Always writes a metadata object, which is empty when no MRZ or scan region is set. The MRZ
     * block needs mrzExtractedContent and mrzRawContent to be non-null whenever mrzBounds is, and
     * setMrzData sets all three together.
     */
    private void writeMetadata(JSONObject jsonObject) throws JSONException {
        JSONObject metadataObject = new JSONObject();

        if (mrzBounds != null) {
            JSONObject zoneObject = new JSONObject();

            zoneObject.put("coordinates", RectUtils.toJson(mrzBounds));

            JSONObject contentObject = new JSONObject();
            JSONObject extractedFieldsObject = new JSONObject();

            for (Map.Entry<String, String> extractedField : mrzExtractedContent.entrySet()) {
                extractedFieldsObject.put(extractedField.getKey(), extractedField.getValue());
            }

            contentObject.put("extractedContent", extractedFieldsObject);

            JSONArray rawContentObject = new JSONArray();
            for (String line : mrzRawContent) {
                rawContentObject.put(line);
            }

            contentObject.put("rawContent", rawContentObject);

            zoneObject.put("content", contentObject);

            metadataObject.put("mrz", zoneObject);
        }

        // The barcode text is written under content next to its coordinates.
        if (this.scanBounds != null) {
            JSONObject scanObject = new JSONObject();
            scanObject.put("coordinates", RectUtils.toJson(scanBounds));
            scanObject.put("content", scanContent);
            metadataObject.put("scan", scanObject);
        }

        jsonObject.put("metadata", metadataObject);
    }

    /**
     * Builds a rectangle covering the whole image and passes it with the given bounds to
     * RectUtils.translatedCopy for each of the three stored regions.
     */
    private void rescaleBounds(ImageSize imageSize, RectF bounds) {
        RectF imageRect = new RectF(0, 0, imageSize.getWidth(), imageSize.getHeight());
        faceBounds = RectUtils.translatedCopy(imageRect, bounds, faceBounds);
        mrzBounds = RectUtils.translatedCopy(imageRect, bounds, mrzBounds);
        scanBounds = RectUtils.translatedCopy(imageRect, bounds, scanBounds);
    }

    /**
     * Deletes the image file from disk, ignoring the boolean result of delete, then drops the
     * regions. Dimensions, scan text, eye probabilities and the manual flag are kept. After this
     * the page no longer counts as captured.
     */
    public void clear() {
        if (this.file != null) {
            this.file.delete();
            this.file = null;
        }

        this.faceBounds = null;
        this.scanBounds = null;
        this.mrzBounds = null;

        if (this.mrzExtractedContent != null) {
            this.mrzExtractedContent = null;
        }
        if (this.mrzRawContent != null) {
            this.mrzRawContent = null;
        }
    }

    /**
     * Relative path inside a folder named after the document id. With template name front it gives
     * <documentId>/front.jpg. Without a name the page's index is used, so page 1 gives
     * <documentId>/1.jpg.
     */
    public String getImagePath() {
        String pageFilename = template.getName();

        if (pageFilename == null || "".equals(pageFilename)) {
            pageFilename = String.valueOf(document.indexOfPage(this)) + ".jpg";
        }
        else {
            pageFilename = pageFilename + ".jpg";
        }

        return document.getDocumentId() + File.separator + pageFilename;
    }

    public PageTemplate getTemplate() {
        return template;
    }

    public File getFile() {
        return file;
    }

    public ImageSize getDimensions() {
        return dimensions;
    }

    public boolean hasFile() {
        return this.file != null;
    }

    public boolean isManual() {
        return manual;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("document", this.document.getDocumentId());

            // Stored as the inverse of manual, so a new page reports auto true.
            result.put("auto", !this.manual);

            // do not serialize template of selfies
            if (!this.template.isSelfie()) {
                result.put("template", this.template.toJson());
            }

            JSONObject dimensionsObject;

            // Without a file the page still gets an empty localFile string and an empty dimensions
            // object, so both keys are always present.
            if (this.file != null) {
                result.put("localFile", this.file.getAbsolutePath());
                dimensionsObject = ImageSizeJson.toJson(this.dimensions);
            }
            else {
                result.put("localFile", "");
                dimensionsObject = new JSONObject();
            }

            result.put("dimensions", dimensionsObject);

            // The face block, with both eye probabilities, appears only once face bounds have been
            // set.
            if (this.faceBounds != null) {
                JSONObject faceObject = new JSONObject();
                faceObject.put("coordinates", RectUtils.toJson(faceBounds));
                faceObject.put("leftEyeOpenProbability", leftEyeOpenProbability);
                faceObject.put("rightEyeOpenProbability", rightEyeOpenProbability);

                result.put("face", faceObject);
            }

            writeMetadata(result);
        }
        catch (JSONException e) {
            Log.e("DocumentPage", "serialization failed: " + Log.getStackTraceString(e));
            throw new IllegalStateException("serialization failed", e);
        }

        return result;
    }

    public void enableAutoCapture() {
        this.manual = false;
    }

    public void setScanContent(RectF box, String content) {
        // Ignored when the template declares no barcode, so detector results cannot add a region
        // the template lacks.
        if (this.template.hasBarcode()) {
            this.scanBounds = box;
            this.scanContent = content;
        }
    }

    public void setFaceBounds(RectF bounds) {
        if (this.template.hasFace()) {
            this.faceBounds = bounds;
        }
    }

    /**
     * Unlike the region setters, this one does not check the template.
     */
    public void setEyeOpenProbabilities(boolean hasLeftEye, float leftEyeOpenProbability,
                                        boolean hasRightEye, float rightEyeOpenProbability) {
        // the presence flags are not used
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
    }

    public void setMrzData(RectF bounds, MrzDetector detector) {
        // Stores the bounds with the detector's current fields and lines in one step, only when
        // the template has an MRZ; writeMetadata relies on the three being set together.
        if (this.template.hasMrz()) {
            this.mrzBounds = bounds;
            this.mrzExtractedContent = detector.getFields();
            this.mrzRawContent = detector.getLines();
        }
    }

    public void enableManualCapture() {
        this.manual = true;
    }

    public void setCaptureFile(File localFile, ImageSize imageDimensions) {
        // Passes no crop bounds, so the stored regions are left untouched.
        setCaptureFileWithBounds(localFile, imageDimensions, null);
    }

    public void setCaptureFileWithBounds(File localFile, ImageSize imageDimensions,
                                         RectF imageBounds) {
        // All three checks run before any field changes, so a rejected call leaves the page as it
        // was; the file must already exist on disk.
        if (localFile == null) {
            throw new IllegalArgumentException("capture image file path could not be null");
        }

        if (imageDimensions == null) {
            throw new IllegalArgumentException("capture image dimensions could not be null");
        }

        if (!localFile.exists()) {
            throw new IllegalArgumentException("capture image file does not exist");
        }

        if (imageBounds != null) {
            // Regions are rescaled with the dimensions stored before this call, because
            // this.dimensions is only replaced below.
            rescaleBounds(this.dimensions, imageBounds);
        }

        this.file = localFile;
        this.dimensions = imageDimensions;
    }

    @Override
    public String toString() {
        return "{TagDocumentPage (d=" + this.document.toString() + " t=" + this.template.toString() + ")}";
    }
}
