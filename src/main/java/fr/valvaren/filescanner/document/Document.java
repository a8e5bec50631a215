/*
 * Holds one captured document: a random UUID, its creation time, a DocumentTemplate and a sparse
 * map from page index to DocumentPage. getPage creates pages lazily. It reuses the template's page
 * definition for that index or builds a default one. The template's max page count bounds every
 * index, and a negative count means unlimited. Capture state comes from whether each page has a
 * file, so findEmptyPageIndex and isPageCaptured reflect calls to DocumentPage.setCaptureFile.
 * toJson writes the id, the date, the template and each created page, keyed by its index as a
 * string.
 */
package fr.valvaren.filescanner.document;

import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

public class Document {
    private DocumentTemplate template = null;
    private String documentId;
    private Date date;
    /**
     * Keyed by page index; indices can have gaps, so getPageCount counts created pages, not the
     * highest index plus one.
     */
    private Map<Integer, DocumentPage> pages = new HashMap<>();

    private Document() {
    }

    public Document(DocumentTemplate template) {
        this.documentId = UUID.randomUUID().toString();
        this.template = template;
        this.date = new Date();
    }

    public int getPageCount() {
        return pages.size();
    }

    public Date getDate() {
        return this.date;
    }

    public String getDocumentId() {
        return this.documentId;
    }

    public int indexOfPage(DocumentPage page) {
        for (Map.Entry<Integer, DocumentPage> entry : pages.entrySet()) {
            // DocumentPage does not override equals, so this matches the same instance only; the
            // scan is linear in the number of pages and falls through to -1 when the page is not
            // held.
            if (page.equals(entry.getValue())) {
                return entry.getKey();
            }
        }

        return -1;
    }

    public int findEmptyPageIndex() {
        int ret = -1;
        // Stops at the first index without a captured file or at the max page count. For example,
        // with max 3 and pages 0 and 1 captured it returns 2, and with max 2 and both captured it
        // returns -1. With an unlimited template it always finds an index, since only finitely
        // many pages exist.
        for (int i = 0; ret < 0 && isValidPageIndex(i); i++) {
            if (!isPageCaptured(i)) {
                ret = i;
            }
        }
        return ret;
    }

    public DocumentPage getPage(int index) {
        DocumentPage result = null;

        if (pages.containsKey(index)) {
            result = pages.get(index);
        }
        else if (template.getMaxPages() < 0 || index < template.getMaxPages()) {
            PageTemplate pageTemplate = template.getPages().get(index);

            // No template entry for this index, so a page template carrying only the index is
            // built and attached to the document template.
            if (pageTemplate == null) {
                PageTemplate.Builder builder = new PageTemplate.Builder();
                builder.setIndex(index);
                pageTemplate = builder.build();
                pageTemplate.attach(template);
            }

            result = new DocumentPage(this, pageTemplate);
            pages.put(index, result);
        }
        else {
            throw new IllegalArgumentException("invalid page index");
        }

        return result;
    }

    public DocumentTemplate getTemplate() {
        return this.template;
    }

    public boolean isPageCaptured(int pageIndex) {
        DocumentPage page = pages.get(pageIndex);
        if (page != null) {
            return page.hasFile();
        }
        else {
            return false;
        }
    }

    public boolean isValidPageIndex(int pageIndex) {
        return template.getMaxPages() < 0 || pageIndex < template.getMaxPages();
    }

    public void removePage(DocumentPage tagPage) {
        // containsValue guarantees indexOfPage finds the page, so removePageAt gets a real index.
        if (tagPage != null && pages.containsValue(tagPage)) {
            this.removePageAt(this.indexOfPage(tagPage));
        }
    }

    public void removePageAt(int index) {
        if (index < 0) {
            return;
        }

        pages.remove(index);
    }

    public JSONObject toJson() {
        DateTimeFormatter fmt = ISODateTimeFormat.dateTimeNoMillis();
        JSONObject result = new JSONObject();

        try {
            result.put("documentId", this.documentId);
            // Printed as ISO-8601 date-time without milliseconds, using Joda's default time zone.
            result.put("date", fmt.print(this.date.getTime()));
            result.put("template", template.toJson());

            JSONObject pagesObject = new JSONObject();

            for (Map.Entry<Integer, DocumentPage> entry : pages.entrySet()) {
                JSONObject pageObject = entry.getValue().toJson();
                pagesObject.put(String.valueOf(entry.getKey()), pageObject);
            }

            result.put("pages", pagesObject);
        }
        catch (JSONException e) {
            Log.w("Document", "serialization failed: " + Log.getStackTraceString(e));
            throw new IllegalStateException("serialization failed", e);
        }

        return result;
    }

    @Override
    public String toString() {
        return "{TagDocument ('" + this.documentId + "' -> " + this.template.toString() + ")}";
    }
}
