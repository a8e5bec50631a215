package app.config;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple Database for Saving data.
 * This class is used to keep local copies of useful information, like translations.
 */
public class RecordStore<Value> {
    /**
     * Hashtable rejects null keys and values, which is why put() skips null values.
     */
    private static Logger logger = LoggerFactory.getLogger(RecordStore.class);
    private String fileName;
    private Hashtable<String, Value> records;

    /** RecordStore Constructor
     * @param fname name of the local file backing this store
     */
    public RecordStore(String fname) {
        fileName = fname;
        records = new Hashtable<>();
    }

    public void deleteFile(Context context) {
        logger.debug("Clearing {}", fileName);
        context.deleteFile(fileName);
        records.clear();
    }

    public void clearRecords() {
        logger.trace("Clearing record store {}", fileName);
        records.clear();
    }

    public int size() {
        return records.size();
    }

    /** get.
     * Return a record from Record Store.
     * @param id The identifier of the record to return.
     * @return null if no record is found, otherwise the record associated with the id.
     * */
    public Value get(String id) {
        return records.get(id);
    }

    /** loadFromFile.
     * load data from file.
     * @param context to access File System.
     */
    public Hashtable<String,Value> loadFromFile(Context context) {
        try {
            logger.debug("loadFromLocalFile - loading {}", fileName);
            FileInputStream fis = context.openFileInput(fileName);
            ObjectInputStream is = new ObjectInputStream(fis);
            @SuppressWarnings("unchecked")
            Hashtable<String,Value> input = (Hashtable<String,Value>) is.readObject();

            Enumeration<String> e = input.keys();
            while (e.hasMoreElements()) {
                String key = e.nextElement();
                Object tmpObject = input.get(key);

                records.put(key, (Value)tmpObject);
            }
            is.close();
            fis.close();
        } catch (ClassCastException ce) {
            logger.warn("Failed to read record store file: invalid content", ce);
        } catch (FileNotFoundException fnfe) {
            logger.warn("{} local file does not exist", fileName);
        } catch (Exception e) {
            logger.error("Loading from local failed: ", e);
        }
        return records;
    }

    /** put.
     * put a new value in the Record Store.
     * @param id the id (or key) of the new object
     * @param value the object (of generic type Value) to put in the Record Store
     * */
    public void put(String id, Value value) {
        // A null value is ignored rather than removing the existing entry.
        if (value != null) {
            records.put(id, value);
        }
    }

    /** saveToFile.
     * save data into a file.
     * @param context to access File System.
     */
    public void saveToFile(Context context) {
        try {
            logger.debug("saveToLocalFile - record {}", fileName);
            // MODE_PRIVATE replaces any previous file with the whole current table. Errors are
            // only logged, so the data can stay in memory only.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(records);

            os.close();
            fos.close();
        } catch (Exception e) {
            logger.error("Save to local failed: ", e);
        }
    }
}
