/*
 * Tracks the documents of the current scan in one shared instance, with an optional upper limit
 * where -1 means no limit. Adding a document also creates a cache subfolder named after its id.
 * reset empties the list and removes the limit.
 */
package fr.valvaren.filescanner.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.valvaren.filescanner.document.Document;
import fr.valvaren.filescanner.imaging.FileUtils;

/**
 * Singleton-like container with whole scan session.
 */
public class ScanSession {
    private static final ScanSession INSTANCE = new ScanSession();

    private List<Document> documents;
    /**
     * -1 means no limit; setMaxDocuments maps 0 to -1.
     */
    private int maxDocuments;

    private ScanSession() {
        this.documents = new ArrayList<>();
        this.maxDocuments = -1;
    }

    public static void reset() {
        INSTANCE.documents.clear();
        INSTANCE.maxDocuments = -1;
    }

    public static ScanSession getInstance() {
        return INSTANCE;
    }

    public void addDocument(Document document) {
        // The limit only blocks a document not yet in the list, so one already present can be
        // appended again; with a negative limit the size never matches and nothing is blocked.
        if(documents.size() == maxDocuments && !documents.contains(document)) {
            throw new IllegalStateException("max document count has been reached");
        }

        documents.add(document);

        // With no cache dir the folder is skipped, and the result of mkdirs is ignored.
        File cachePath = FileUtils.getCacheDir();
        if(cachePath != null) {
            File docPath = new File(cachePath, document.getDocumentId());
            //noinspection ResultOfMethodCallIgnored
            docPath.mkdirs();
        }
    }

    /**
     * Linear search by id that returns the first match, or null when none matches.
     */
    public Document findDocument(String docId) {
        for(Document d : documents) {
            if(d.getDocumentId().equals(docId)) {
                return d;
            }
        }

        return null;
    }

    /**
     * Get read-only list of documents.
     *
     * @return the read-only documents list.
     */
    public List<Document> getDocuments() {
        return Collections.unmodifiableList(documents);
    }

    public int getMaxDocuments() {
        return maxDocuments;
    }

    public boolean hasDocuments() {
        return !documents.isEmpty();
    }

    public boolean hasMaxDocuments() {
        // Only a positive limit counts, so -1 or any negative value means unlimited.
        return getMaxDocuments() > 0;
    }

    public boolean isFull() {
        return hasMaxDocuments() && documents.size() == getMaxDocuments();
    }

    public void removeDocument(Document doc) {
        if(doc == null) {
            return;
        }

        // List.remove drops the first equal entry only.
        documents.remove(doc);
    }

    public void setMaxDocuments(int maxDocuments) {
        // For example setMaxDocuments(0) stores -1, so hasMaxDocuments and isFull both become
        // false.
        this.maxDocuments = maxDocuments == 0 ? -1 : maxDocuments;
    }
}
