/*
 * Describes one kind of document: label, physical size, page count bounds and page templates keyed
 * by their index, read from and written to JSON. A selfie template holds a single page at index 0
 * that PageTemplate sets up from the template itself, and it reports 1 as both minimum and maximum
 * page count. Other templates read their pages from the "pages" array, each populated by
 * PageTemplate. Non-positive page bounds are stored as -1, meaning unset.
 */
package fr.valvaren.filescanner.document;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentTemplate implements DocumentUtils.LabeledSize {
    /**
     * Keyed by each page's own index, so two JSON pages with the same index keep only the later
     * one.
     */
    private Map<Integer, PageTemplate> pages;
    private String name;
    private double width;
    private double height;
    private boolean selfie;
    private int minPages;
    private int maxPages;

    public DocumentTemplate() {
        this.name = null;
        this.width = -1.0;
        this.height = -1.0;
        this.pages = new HashMap<>();
        this.selfie = false;
        this.minPages = -1;
        this.maxPages = -1;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public double getWidth() {
        return width;
    }

    /**
     * -1 when unset; a selfie always reports 1.
     */
    public int getMaxPages() {
        return isSelfie() ? 1 : maxPages;
    }

    /**
     * Returns the highest key, or -1 with no pages; HashMap order is not by key, so with keys 0, 2
     * and 1 the loop still ends at 2.
     */
    public int getLastPageIndex() {
        int lastIndex = -1;

        Set<Integer> indexes = getPages().keySet();
        for(int index : indexes) {
            if(index > lastIndex) {
                lastIndex = index;
            }
        }

        return lastIndex;
    }

    public int getMinPages() {
        return isSelfie() ? 1 : minPages;
    }

    public Map<Integer, PageTemplate> getPages() {
        return Collections.unmodifiableMap(pages);
    }

    public boolean isSelfie() {
        return selfie;
    }

    public boolean hasPage(int index) {
        return pages.containsKey(index);
    }

    public void loadFromJson(JSONObject json) {
        try {
            final DocumentUtils.LabeledDimensions labeledDims = new DocumentUtils.LabeledDimensions();
            DocumentUtils.readLabeledSize(json, labeledDims);
            this.name = labeledDims.label;
            this.width = labeledDims.width;
            this.height = labeledDims.height;

            // The selfie flag must be set before the page is created, because PageTemplate's
            // attach reads isSelfie to name the page, mark it as a face and give it index 0.
            if(json.optBoolean("selfie", false)) {
                this.selfie = true;
                this.pages.put(0, new PageTemplate(this));
            }
            else {
                int optMin = json.optInt("minPagesCount", -1);
                // For example minPagesCount 0 or -3 becomes -1.
                this.minPages = optMin <= 0 ? -1 : optMin;

                int optMax = json.optInt("maxPagesCount", -1);
                this.maxPages = optMax <= 0 ? -1 : optMax;

                // "pages" is required here; a missing array throws JSONException, rethrown below
                // as IllegalArgumentException, and fields set before the failure keep their new
                // values.
                final JSONArray jsonPages = json.getJSONArray("pages");
                for(int i = 0; i < jsonPages.length(); ++i) {
                    PageTemplate tpl = new PageTemplate(this);
                    tpl.populate(jsonPages.getJSONObject(i));

                    this.pages.put(tpl.getIndex(), tpl);
                }
            }
        }
        catch(JSONException e) {
            Log.w("DocumentTemplate", "input JSON document not valid: ", e);
            throw new IllegalArgumentException("invalid JSON document", e);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            DocumentUtils.writeLabeledSize(json, this);

            if(isSelfie()) {
                json.put("selfie", true);
            }
            else {
                // Unset bounds are written as -1, which loadFromJson maps back to -1.
                json.put("minPagesCount", minPages);
                json.put("maxPagesCount", maxPages);

                JSONArray jsonPages = new JSONArray();
                // Pages come out in map iteration order, not by index; loadFromJson keys them by
                // their own index, so the order does not matter on reload.
                for(Map.Entry<Integer, PageTemplate> entry : pages.entrySet()) {
                    jsonPages.put(entry.getValue().toJson());
                }

                json.put("pages", jsonPages);
            }
        }
        catch(JSONException e) {
            Log.e("DocumentTemplate", "Failed to serialize document: " + Log.getStackTraceString(e));
            throw new IllegalStateException("serialization failed", e);
        }

        return json;
    }

    @Override
    public String toString() {
        return "{DocumentTemplate ('" + name + "' w=" + width + " h=" + height + " p=" + pages.size() + " keys=" + pages.keySet() + " pMin=" + minPages + " pMax=" + maxPages + ")}";
    }
}
