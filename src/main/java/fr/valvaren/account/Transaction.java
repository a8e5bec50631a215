/*
 * Turns backend JSON into transaction objects and orders lists of them. fromJson first checks that
 * id, date and amount are present. It then builds the object through the constructor, which
 * rejects null values and parses the date. Optional keys are applied afterwards through setters,
 * and a key that is absent leaves its field null. Equality and hashing use only the transaction
 * ID, which is what lets Account.merge skip transactions it already holds. sortByDateDescending
 * works on a copy of the list it is given.
 */
package fr.valvaren.account;

import android.location.Location;

import fr.valvaren.model.Amount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single account movement. Equality is by transaction ID only; hashCode follows the same ID.
 */
public class Transaction {

    private static Logger LOGGER = LoggerFactory.getLogger(Transaction.class);

    private String type;
    private String title;
    private String description;
    private String media;
    private String authentication;
    private Location geolocation;
    private Amount accountBalance;
    /**
     * A duplicate label replaces the earlier amount but keeps the position where that label first
     * appeared.
     */
    private LinkedHashMap<String, Amount> details; // linked so ordered
    private String transactionId;
    private Date date;
    private Amount amount;
    private ArrayList<String> additionalData;

    public Transaction(String transactionId, String date, Amount amount) {
        this.requireField(transactionId, "ID");
        this.requireField(date, "date");
        this.requireField(amount, "amount");
        this.transactionId = transactionId;
        // Uses the ISO pattern with seconds and a zone offset but no fractional seconds; a string
        // that does not fit is rejected by Joda with an IllegalArgumentException.
        this.date = ISODateTimeFormat.dateTimeNoMillis().parseDateTime(date).toDate();
        this.amount = amount;
        // Starts empty, so getAdditionalData returns a usable list even when the JSON has no
        // additionalData key.
        this.additionalData = new ArrayList<String>();
    }

    public static Transaction fromJson(JSONObject transactionObject) {

        // These checks only test that each key is present; the values are validated later by the
        // constructor and Amount.fromJson.
        if (!transactionObject.has("id"))
            throw new IllegalArgumentException("Transaction JSON object is not valid: no ID");
        if (!transactionObject.has("date"))
            throw new IllegalArgumentException("Transaction JSON object is not valid: no date");
        if (!transactionObject.has("amount"))
            throw new IllegalArgumentException("Transaction JSON object is not valid: no amount");


        // If Amount.fromJson yields null for the amount, requireField in the constructor throws.
        Transaction t = new Transaction(transactionObject.optString("id"), transactionObject.optString("date"), Amount.fromJson(transactionObject.optJSONObject("amount")));
        // The value is parsed, so malformed input still surfaces here, but the setter discards it.
        if (transactionObject.has("transactionAmount")) t.setTransactionAmount(Amount.fromJson(transactionObject.optJSONObject("transactionAmount")));
        if (transactionObject.has("type")) t.setType(transactionObject.optJSONObject("type").optString("label"));
        if (transactionObject.has("title")) t.setTitle(transactionObject.optString("title"));
        if (transactionObject.has("description")) t.setDescription(transactionObject.optString("description"));
        if (transactionObject.has("accountBalance")) t.setAccountBalance(Amount.fromJson(transactionObject.optJSONObject("accountBalance")));
        if (transactionObject.has("media")) t.setMedia(transactionObject.optJSONObject("media").optString("label"));
        if (transactionObject.has("authentication")) t.setAuthentication(transactionObject.optJSONObject("authentication").optString("label"));
        if (transactionObject.has("geolocation")) {
            JSONObject geoObject = transactionObject.optJSONObject("geolocation");
            // The mode label becomes the Location provider name, or an empty string when the mode
            // is absent.
            String mode = geoObject.has("mode") ? geoObject.optJSONObject("mode").optString("label") : "";
            Location location = new Location(mode);
            // optDouble returns NaN when latitude or longitude is missing.
            location.setLatitude(geoObject.optDouble("latitude"));
            location.setLongitude(geoObject.optDouble("longitude"));
            t.setGeolocation(location);
        }
        if (transactionObject.has("details")) {
            JSONArray detailsArray = transactionObject.optJSONArray("details");
            if (detailsArray!=null) {
                LinkedHashMap<String, Amount> details = new LinkedHashMap<String, Amount>();
                for(int i=0; i<detailsArray.length(); i++) {
                    // Each bad entry is logged and skipped without aborting the loop; for entries
                    // [valid, no label, valid] the map ends up with two entries.
                    try {
                        JSONObject jsonObject = detailsArray.getJSONObject(i);
                        details.put(jsonObject.getString("label"), Amount.fromJson(jsonObject.getJSONObject("amount")));
                    } catch (IllegalArgumentException | JSONException e) {
                        LOGGER.error("Failed to create the transaction #{} details: ", t.getTransactionId(), e);
                    }
                }
                // The map is stored even when every entry failed, in which case hasDetails reports
                // false.
                t.setDetails(details);
            }
        }
        if (transactionObject.has("additionalData")) {
            JSONArray additionalDataArray = transactionObject.optJSONArray("additionalData");
            if (additionalDataArray!=null) {
                ArrayList<String> additionalData = new ArrayList<String>();
                for(int i=0; i<additionalDataArray.length(); i++) {
                    // Values that are not strings are stored in their string form.
                    additionalData.add(additionalDataArray.optString(i));
                }
                t.setAdditionalData(additionalData);
            }
        }
        return t;
    }

    private void requireField(Object field, String fieldName) {
        if (field == null)
            throw new IllegalArgumentException("Account " + fieldName + " cannot be null");
    }

    private void setTransactionAmount(Amount transactionAmount) {
        // no op
    }

    public static ArrayList<Transaction> sortByDateDescending(ArrayList<Transaction> transactions) {
        // The copy leaves the caller's list order untouched.
        ArrayList<Transaction> sorted = new ArrayList<Transaction>(transactions);
        Collections.sort(sorted, new Comparator<Transaction>() {
            @Override
            public int compare(Transaction t1, Transaction t2) {
                // Newest first; for dates Jan 3, Jan 1, Jan 3 the result is Jan 3, Jan 3, Jan 1,
                // and because Collections.sort is stable the two equal dates keep their original
                // relative order.
                if (t1.getDate().after(t2.getDate()))
                    return -1;
                else if (t1.getDate().before(t2.getDate()))
                    return 1;
                else
                    return 0;
            }
        });
        return sorted;
    }

    public Amount getAccountBalance() {
        // Returns null when no balance was supplied; otherwise it returns what Amount.readOnlyCopy
        // gives for the stored value.
        return this.accountBalance!=null ? Amount.readOnlyCopy(this.accountBalance) : null;
    }

    public ArrayList<String> getAdditionalData() {
        return additionalData;
    }

    public Amount getAmount() {
        return Amount.readOnlyCopy(this.amount);
    }

    @Override
    public boolean equals(Object other) {
        // Two transactions with the same ID are equal even if their amounts or dates differ.
        if (other!=null && other instanceof Transaction)
            return ((Transaction)other).transactionId.equals(this.transactionId);
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals, so hash-based sets and maps also treat same-ID
        // transactions as one.
        return this.transactionId.hashCode();
    }

    public String getAuthentication() {
        return authentication;
    }

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return this.description;
    }

    public LinkedHashMap<String, Amount> getDetails() {
        return details;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Location getGeolocation() {
        return this.geolocation;
    }

    public String getMedia() {
        return this.media;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public boolean hasDetails() {
        return this.details!=null && this.details.size()>0;
    }

    public void setAccountBalance(Amount accountBalance) {
        this.accountBalance = accountBalance;
    }

    public void setAdditionalData(List<String> additionalData) {
        // Builds a new list from the argument, so later changes to the caller's list do not reach
        // this transaction.
        this.additionalData = new ArrayList<String>(additionalData);
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetails(LinkedHashMap<String, Amount> details) {
        // Copies into a new LinkedHashMap, which keeps the insertion order of the given map.
        this.details = new LinkedHashMap<String, Amount>(details);
    }

    public void setGeolocation(Location geolocation) {
        this.geolocation = geolocation;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

}
