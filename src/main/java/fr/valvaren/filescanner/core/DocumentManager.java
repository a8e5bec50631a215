/*
 * Keeps a process-wide list of document templates, filled one at a time directly or from JSON and
 * read back as an unmodifiable view. getInstance returns the shared INSTANCE and clearAll empties
 * it; managers made with the public constructor are separate and clearAll does not touch them.
 */
package fr.valvaren.filescanner.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.json.JSONObject;

import fr.valvaren.filescanner.document.DocumentTemplate;

public class DocumentManager extends Observable {
    private static final DocumentManager INSTANCE = new DocumentManager();
    private List<DocumentTemplate> documents;

    public DocumentManager() {
        documents = new ArrayList<>();
    }

    public static void clearAll() {
        INSTANCE.documents.clear();
    }

    public static DocumentManager getInstance() {
        return INSTANCE;
    }

    public void addDocument(DocumentTemplate document) {
        documents.add(document);
    }

    /**
     * A parse failure in loadFromJson propagates as IllegalArgumentException and nothing is added.
     */
    public void addDocumentFromJson(JSONObject jsonDocument) {
        DocumentTemplate template = new DocumentTemplate();
        template.loadFromJson(jsonDocument);

        addDocument(template);
    }

    public List<DocumentTemplate> getDocuments() {
        // The view reflects later changes to the list but rejects writes.
        return Collections.unmodifiableList(documents);
    }
}
