/*
 * Describes one page of a document template and reads and writes it as JSON. It holds the page's
 * label, index and size, plus its features: a face, an MRZ layout, a scan value marking a barcode,
 * and detail entries. Width and height fall back to the owning DocumentTemplate's when left at -1,
 * and orientation and ratio are computed from these effective values by DocumentUtils. A selfie
 * document's single page is set up by attach rather than from JSON, and both populate and toJson
 * refuse it. Builder makes pages with no owning document.
 */
package fr.valvaren.filescanner.document;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageTemplate implements DocumentUtils.LabeledSize {
    /**
     * Owning template, used for the size fallbacks and the selfie check; Builder leaves it null.
     */
    private DocumentTemplate document;

    private String name;
    private int index;
    private double width;
    private double height;
    private boolean face;
    private MrzDescriptor mrz;
    private String scan;
    private List<String> details;

    public PageTemplate(DocumentTemplate document) {
        this.name = null;
        this.index = -1;
        this.width = -1.0;
        this.height = -1.0;
        this.face = false;
        this.mrz = null;
        this.scan = null;
        this.details = new ArrayList<>();

        attach(document);
    }

    @Override
    public double getHeight() {
        // -1.0 means unset; for example a page height of -1.0 under a document height of 54.0
        // gives 54.0.
        return height == -1.0 ? document.getHeight() : height;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        // A nameless page gets its 1-based position as label, e.g. index 0 becomes "1". The name
        // is stored, so getName returns it afterwards and a later index change does not update it.
        if(name == null) {
            name = String.valueOf(index + 1);
        }

        return name;
    }

    @Override
    public double getWidth() {
        return width == -1.0 ? document.getWidth() : width;
    }

    public String getScan() {
        return scan;
    }

    public List<String> getDetails() {
        // Returns the page's own list, so changes made by callers alter this template.
        return details;
    }

    public int getIndex() {
        return index;
    }

    public MrzDescriptor getMrz() {
        return mrz;
    }

    public DocumentUtils.Orientation getOrientation() {
        return DocumentUtils.computeOrientation(this);
    }

    public double getRatio() {
        return DocumentUtils.aspectRatio(this);
    }

    public boolean hasBarcode() {
        // Both null, the constructor default, and empty, which optString gives for a missing key,
        // mean no barcode.
        return scan != null && !scan.isEmpty();
    }

    public boolean hasDetails() {
        return !details.isEmpty();
    }

    public boolean hasFace() {
        return face;
    }

    public boolean hasMrz() {
        return mrz != null;
    }

    @Override
    public String toString() {
        return "{PageTemplate ('" + name + "'" +
                " w=" + getWidth() +
                " h=" + getHeight() +
                " r=" + getRatio() +
                " or=" + getOrientation() +
                " ow=" + document.toString() +
                " face=" + hasFace() +
                " mrz=" + hasMrz() +
                " bar=" + hasBarcode() +
                " [" + scan + "]" +
                " det=" + details.size() +
                ")}";
    }

    /**
     * A barcode alone does not count as a feature.
     */
    public boolean hasFeatures() {
        return hasFace() || hasMrz() || hasDetails();
    }

    public boolean isSelfie() {
        return document.isSelfie();
    }

    public void populate(JSONObject json) {
        // The selfie page is already named, marked as a face and given index 0 by attach.
        if(document.isSelfie()) {
            Log.e("PageTemplate", "Trying to populate selfie special page.");
            throw new IllegalStateException("selfie special page can not be populated with JSON");
        }

        try {
            final DocumentUtils.LabeledDimensions labeledDims = new DocumentUtils.LabeledDimensions();
            DocumentUtils.readLabeledSize(json, labeledDims);
            this.name = labeledDims.label;
            this.width = labeledDims.width;
            this.height = labeledDims.height;
            // index is required; face, mrz, scan and details are optional.
            this.index = json.getInt("index");

            this.face = json.optBoolean("face", false);

            // Calling populate again replaces the MRZ only when the key is present, while details
            // are appended to the existing list.
            if(json.has("mrz")) {
                this.mrz = new MrzDescriptor();
                this.mrz.populate(json.getJSONObject("mrz"));
            }

            this.scan = json.optString("scan");

            if(json.has("details")) {
                final JSONArray jsonDet = json.getJSONArray("details");
                for(int i = 0; i < jsonDet.length(); ++i) {
                    this.details.add(jsonDet.getString(i));
                }
            }
        }
        catch(JSONException e) {
            Log.w("PageTemplate", "Failed to populate page template: " + Log.getStackTraceString(e));
            throw new IllegalArgumentException("input JSON document is not valid", e);
        }
    }

    public JSONObject toJson() {
        if(document.isSelfie()) {
            Log.e("PageTemplate", "Trying to serialize selfie special page");
            throw new IllegalStateException("selfie special page can not be serialized to JSON");
        }

        JSONObject json = new JSONObject();

        try {
            // The page is passed as a LabeledSize, whose getters return the document's dimensions
            // when the page's own are -1.
            DocumentUtils.writeLabeledSize(json, this);
            json.put("index", index);
            json.put("face", face);

            if(mrz != null) {
                // A failed MrzDescriptor serialization returns null, and put with null removes the
                // key, so the page is then written without mrz.
                json.put("mrz", mrz.toJson());
            }

            if(scan != null && !"".equals(scan)) {
                json.put("scan", scan);
            }

            if(!details.isEmpty()) {
                JSONArray jsonDet = new JSONArray();
                for(String info : details) {
                    jsonDet.put(info);
                }

                json.put("details", jsonDet);
            }
        }
        catch(JSONException e) {
            Log.e("PageTemplate", "Failed to serialize document: " + Log.getStackTraceString(e));
            throw new IllegalStateException("serialization failed", e);
        }

        return json;
    }

    /**
     * With a selfie document it overwrites name, face and index whatever they held; a null
     * document only sets the reference.
     */
    void attach(DocumentTemplate document) {
        this.document = document;

        if(document != null) {
            if(document.isSelfie()) {
                this.name = this.document.getLabel();
                this.face = true;
                this.index = 0;
            }
        }
    }

    /**
     * Only the index can be set, through setIndex; built pages keep the defaults for everything
     * else: no name, unset size and no features.
     */
    public static class Builder {
        private String name;
        private int index;
        private double width;
        private double height;
        private boolean face;
        private MrzDescriptor mrz;
        private String scan;

        public Builder() {
            this.name = null;
            this.index = -1;
            this.width = -1.0;
            this.height = -1.0;
            this.face = false;
            this.mrz = null;
            this.scan = null;
        }

        public PageTemplate build() {
            // A negative index is rejected, so setIndex must be called with 0 or more before
            // build.
            if(index < 0) {
                throw new IllegalStateException("index not defined");
            }

            // A null document skips the selfie setup in attach; the fields are then copied
            // directly.
            PageTemplate tpl = new PageTemplate(null);
            tpl.name = this.name;
            tpl.index = this.index;
            tpl.width = this.width;
            tpl.height = this.height;
            tpl.face = this.face;
            tpl.mrz = this.mrz;
            tpl.scan = this.scan;

            return tpl;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
