package fr.valvaren.persistence;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controls data storage into a JSON file.
 * <p>
 * Two events are handled:
 * <ul>
 *     <li>{@link #load(Context)} used to trigger the load and deserialization of saved data.</li>
 *     <li>{@link #save(Context)} used to trigger the serialization and write of data.</li>
 * </ul>
 * <p>
 * An instance of this class does NOT handle:
 * <ul>
 *     <li>Encryption of stored file.</li>
 *     <li>Distributed storage, still local only.</li>
 * </ul>
 * <p>
 * How to use this controller with an owner?
 * <ul style="list-type: disc; padding: 0 0 0 10px;">
 * <li>General init: call {@code store = new JsonFileStore(fileName, owner);}</li>
 * <li>To read saved data: {@code store.load(context)}</li>
 * </ul>
 */
public class JsonFileStore {
    private static Logger LOG = LoggerFactory.getLogger(JsonFileStore.class);

    /**
     * Implemented by components intended to be persisted using an instance of this store.
     */
    public interface Persistable {
        /**
         * Serializes data contained into implementing objects
         *
         * @return The JSON to save, nothing is saved if {@code null}.
         * @throws JSONException if JSON root object creation fail.
         */
        JSONObject serialize() throws JSONException;

        /**
         * Called by {@link JsonFileStore} instances to give source JSON to the controller for
         * deserialization.
         *
         * @param json The source JSON object, not {@code null}, may be empty.
         */
        void restore(JSONObject json);
    }

    /**
     * The owner of stored data.
     */
    private Persistable listener;

    /**
     * The name of the application's private storage file.
     */
    private String fileName;

    /**
     * Creates an instance for given file and owner.
     * <p>
     * Constructor does not loads config, {@link #load(Context)} has to be explicitly called.
     *
     * @param fileName the name of the saved file, not null/empty.
     * @param listener the listener who manages data structure, not null.
     */
    public JsonFileStore(String fileName, Persistable listener) {
        this.fileName = fileName;
        this.listener = listener;
    }

    /**
     * Loads data from stored file into controlled data container.
     * <p>
     * Can be called more than one to update inner components according to changes in file.
     *
     * @throws NullPointerException if context is null
     */
    public void load(Context context) {
        // Without a usable file name or owner nothing is read and the owner is left unchanged.
        if (fileName == null || "".equals(fileName) || listener == null) {
            return;
        }

        // temporary holder allocated for output (resized automatically if necessary).
        final int bufferSize = 128;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] bytesBuffer = new byte[bufferSize];
        int bytesRead = 0;

        try {
            FileInputStream inputStream = context.openFileInput(fileName);

            // Reads in 128 byte chunks; the output stream grows as needed.
            while ((bytesRead = inputStream.read(bytesBuffer)) != -1) {
                outputStream.write(bytesBuffer, 0, bytesRead);
            }

            inputStream.close();
        } catch (FileNotFoundException exception) {
            LOG.info("No save file {}", fileName, exception);
        } catch (IOException exception) {
            LOG.warn("Failed to read save file {} ", fileName, exception);
        }

        // An empty or unread file never reaches restore, so restore always gets a parsed object.
        if (outputStream.size() > 0) {
            try {
                // Decoded with the platform default charset, the same one save uses to encode.
                JSONObject saveObject = new JSONObject(outputStream.toString());
                listener.restore(saveObject);
            } catch (JSONException exception) {
                LOG.warn("Failed to decode saved data: ", exception);
            }
        }
    }

    /**
     * Serializes the owner's data and writes it into the save file.
     * <p>
     * Note: if serialization fails or gives no data, save file is not overwritten!
     *
     * @param context the calling context, used to get a file ref., not {@code null}.
     */
    public void save(Context context) {
        JSONObject asJson = null;

        if (listener != null) {
            try {
                asJson = listener.serialize();
            } catch (JSONException exception) {
                LOG.debug("Failed to serialize configuration: ", exception);
            }
        }

        // A null serialization leaves the previous file untouched.
        if (asJson != null) {
            try {
                // MODE_PRIVATE replaces the whole file each time, so stale content is not appended
                // to.
                FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE);

                output.write(asJson.toString().getBytes());
                output.close();
            } catch (FileNotFoundException exception) {
                LOG.debug("Output file problem: ", exception);
            } catch (IOException exception) {
                LOG.debug("File write failure: ", exception);
            }
        }
    }
}
