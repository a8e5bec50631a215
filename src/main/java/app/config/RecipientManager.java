package app.config;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.recipient.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This singleton class provides means for storing the latest registered recipients saved by the server.
 */
public class RecipientManager {

    /**
     * Holds a contact's name, surname, email, IBAN and BIC; all fields stay null until their
     * setters are called.
     */
    public static class ContactInfo {

        private String name;
        private String surname;
        private String email;
        private String iban;
        private String bic;

        public ContactInfo() {
        }

        public String getIban() {
            return iban;
        }

        public String getBic() {
            return bic;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getSurname() {
            return surname;
        }

        public void setIban(String iban) {
            this.iban = iban;
        }

        public void setBic(String bic) {
            this.bic = bic;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Accepts an address value but stores nothing, so no getter returns it.
         */
        public void setAddressIgnored(String addressIgnored) {

        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setSurname(String surname) {
            this.surname = surname;
        }
    }

    /**
     * Describes the current sender account by ID, label, type and code; only set via
     * setSenderInfo.
     */
    public static class SenderInfo {

        private String accountId;
        private String label;
        private String type;
        private String code;

        public String getCode() {
            return code;
        }

        public SenderInfo() {
        }

        public String getAccountId() {
            return accountId;
        }

        public String getLabel() {
            return label;
        }

        public String getType() {
            return type;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setAccountId(String accountId) {
            this.accountId = accountId;
        }

        /**
         * Accepts a value but stores nothing.
         */
        public void setUnusedField(String unusedField) {

        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * One stored recipient; the phone is kept without the leading '+', which
     * getInternationalNumber adds.
     */
    public static class Recipient {

        private String name = null;
        private String phone = null;
        private boolean preferred = false;

        public Recipient(String name, String phone, boolean preferred) {
            this.name = name;
            this.phone = phone;
            this.preferred = preferred;
        }

        /**
         * With a name this gives "name (formatted phone)"; with a null or blank name, only the
         * formatted phone.
         */
        public String getDisplayName() {
            StringBuilder builder = new StringBuilder();

            if (AppUtils.hasText(name)) {
                builder.append(name);
                builder.append(" (");
                builder.append(getFormattedPhone());
                builder.append(")");
            } else {
                builder.append(getFormattedPhone());
            }

            return builder.toString();
        }

        public String getFormattedPhone() {
            String output;
            try {
                // The "+" prefix lets the parser read the country code, so no default region is
                // passed.
                Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(getInternationalNumber(), "");

                // Numbers from the device's own country get national format, all others
                // international format.
                if (phoneNumber.getCountryCode() != PhoneNumberUtil.getInstance().getCountryCodeForRegion(Locale.getDefault().getCountry()))
                    output = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                else
                    output = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            } catch (NumberParseException ignored) {
                // If parsing fails the raw "+digits" string is shown.
                output = getInternationalNumber();
            }

            return output;
        }

        public String getName() {
            return name;
        }

        public String getInternationalNumber() {
            return "+" + phone;
        }

        public String getPhoneNumber() {
            return phone;
        }

        /**
         * Equal only when both phone and name match. A null name on this object throws
         * NullPointerException. hashCode is not overridden, so instances do not behave as expected
         * in hash-based collections.
         */
        @Override
        public boolean equals(Object obj) {
            boolean match = false;

            if (obj instanceof Recipient) {
                Recipient objRecipient = (Recipient) obj;
                match = getInternationalNumber().equals(objRecipient.getInternationalNumber());
                // Name is compared only when the phones already match.
                match = match && getName().equals(objRecipient.getName());
            }

            return match;
        }

        public boolean isPreferred() {
            return preferred;
        }

        @Override
        public String toString() {
            return "{" + Recipient.class.getSimpleName() + " - " + name + " (" + phone + ")}";
        }
    }

    /**
     * Lazy singleton without synchronization; two threads calling getInstance at once may build
     * separate instances.
     */
    private static RecipientManager instance = null;
    private static org.slf4j.Logger log = LoggerFactory.getLogger(RecipientManager.class);

    private boolean atoaAllowed;

    private boolean atocAllowed;

    private boolean ctoaAllowed;

    private ArrayList<Recipient> recipients;

    private Recipient selectedRecipient;

    private SenderInfo senderInfo;

    private boolean refreshRequested;

    public RecipientManager() {
        recipients = new ArrayList<Recipient>();
        selectedRecipient = null;
    }

    public static RecipientManager getInstance() {
        if (instance == null) {
            instance = new RecipientManager();
        }

        return instance;
    }

    private void setAtoaAllowed(boolean val) {
        atoaAllowed = val;
    }

    private void setAtocAllowed(boolean val) {
        atocAllowed = val;
    }

    private void setCtoaAllowed(boolean val) {
        ctoaAllowed = val;
    }

    private void setRefreshRequested(boolean val) {
        refreshRequested = val;
    }

    /**
     * Accepts an index but does nothing.
     */
    public void ignoreSelection(int selectedId) {

    }

    /**
     * Zero until updateTimestamp runs, so isStale is true before the first update.
     */
    private long lastUpdate = 0;

    /**
     * @return True if the last update is more than 10 minutes old or the recipient list is empty
     */
    public boolean isStale() {
        Date updateDate = new Date(lastUpdate);
        Date nowDate = new Date();
        // Age in whole minutes, truncated: 10 min 59 s gives 10 and is not yet stale.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(nowDate.getTime() - updateDate.getTime());
        return (minutes > 10) || recipients.isEmpty();
    }

    /**
     * Ask for Recipients list to be retrieved from the backend
     */
    public void requestRefresh() {
        setRefreshRequested(true);
    }

    /*
     * Methods for loading data from the backend
     */
    /**
     * Add a list of Recipients to the managed recipient list
     *
     * @param recipients The list of recipients to add.
     */
    public void addRecipients(List<Recipient> recipients) {
        log.trace("adding {} recipients", recipients.size());
        // Appends without removing duplicates; call clearRecipients first to replace the list.
        this.recipients.addAll(recipients);
    }

    /**
     * Add a new Recipient to the managed recipient list
     *
     * @param name The recipient name
     * @param number The recipient phone number without the leading '+'
     * @param preferred True if the recipient is marked as preferred. False otherwise.
     */
    public void addRecipient(String name, String number, boolean preferred) {
        log.trace("adding recipient: {} ({}) [{}]", name, number, preferred);
        this.recipients.add(new Recipient(name, number, preferred));
    }

    /**
     * Clears the managed recipient list
     */
    public void clearRecipients() {
        recipients.clear();
    }

    /**
     * Get info about current sender
     * 
     * @return the sender info object
     */
    public SenderInfo getSenderInfo() {
        return senderInfo;
    }

    /**
     * Return the managed recipients list
     *
     * @return Unmodifiable list of recipients
     */
    public List<Recipient> getRecipients() {
        // Read-only view of the live list, so later adds and clears show through it.
        return Collections.unmodifiableList(recipients);
    }

    /**
     * Get selected Recipient object
     *
     * @return the selected Recipient object if selected, null otherwise
     */
    public Recipient getSelectedRecipient() {
        return selectedRecipient;
    }

    /**
     * Get the selected Recipient index in recipients list
     *
     * @return the index in recipient list, -1 if none was selected
     */
    public int getSelectedRecipientIndex() {
        // The index is found by equals (phone and name), not by identity, so the first equal entry
        // wins.
        int matchIndex = -1;
        if (selectedRecipient != null) {
            for (int wkIndex = 0; wkIndex < recipients.size(); wkIndex++) {

                if (recipients.get(wkIndex).equals(selectedRecipient)) {
                    matchIndex = wkIndex;
                    break;
                }
            }
        }

        // Index 0 logs null as the name because the test is "> 0".
        log.trace("Selected recipient index: {} - {}", matchIndex, (matchIndex > 0) ? selectedRecipient.getName() : null);

        return matchIndex;
    }

    /**
     * Check if A to A transfer support is enabled for the current account
     */
    public boolean isAtoaAllowed() {
        return atoaAllowed;
    }

    /**
     * Check if A to C transfer support is enabled for the current account
     */
    public boolean isAtocAllowed() {
        return atocAllowed;
    }

    /**
     * Check if C to A transfer support is enabled for the current account
     */
    public boolean isCtoaAllowed() {
        return ctoaAllowed;
    }

    /**
     * Check if a new Recipients list has been requested after the last backend synchronization.
     *
     * @return True if a new list of recipients was requested, False otherwise.
     */
    public boolean isRefreshRequested() {
        return refreshRequested;
    }

    public boolean isAnyTransferAllowed() {
        return atoaAllowed || atocAllowed || ctoaAllowed;
    }

    /**
     * Clear selection from manager
     */
    public void clearSelection() {
        // Same as setSelectionRetained(false): the selected recipient becomes null.
        setSelectionRetained(false);
    }

    /**
     * Force selected recipient retain
     */
    public void setSelectionRetained(boolean val) {
        if (!val) {
            selectedRecipient = null;
        }
    }

    /**
     * Reset flag set for this manager
     */
    public void resetFlags() {
        this.atoaAllowed = false;
        this.atocAllowed = false;
        this.ctoaAllowed = false;
        this.refreshRequested = false;
    }

    /**
     * Clear all variables in this manager
     */
    public void clearAll() {
        recipients.clear();
        clearSelection();
    }

    /**
     * Select a recipient from current list, based on its index
     *
     * @param index The index provided from the UI
     * @return The selected recipients or null if the index is not valid for the recipient list
     */
    public Recipient selectRecipient(int index) {
        // An index outside the list also clears any previous selection.
        if (index >= 0 && index < recipients.size()) {
            selectedRecipient = recipients.get(index);
        } else {
            selectedRecipient = null;
        }

        return selectedRecipient;
    }

    /**
     * Read enabled operation types for current user from the provided Json array
     *
     * @param enabledOperations The Json array of enabled operation types.
     */
    public void loadAllowedFlags(JSONArray enabledOperations) {
        // A null array turns all flags off. A non-null array only turns flags on, so call
        // resetFlags first to drop old ones.
        if (null == enabledOperations) {
            setAtoaAllowed(false);
            setAtocAllowed(false);
            setCtoaAllowed(false);
        } else {
            for (int pId = 0; pId < enabledOperations.length(); pId++) {
                // Matching ignores case; unknown entries and non-strings are skipped.
                if ("atoa".equalsIgnoreCase(enabledOperations.optString(pId))) {
                    setAtoaAllowed(true);
                } else if ("atoc".equalsIgnoreCase(enabledOperations.optString(pId))) {
                    setAtocAllowed(true);
                } else if ("ctoa".equalsIgnoreCase(enabledOperations.optString(pId))) {
                    setCtoaAllowed(true);
                }
            }
        }
    }

    public void setSenderInfo(SenderInfo senderInfo) {
        this.senderInfo = senderInfo;
    }

    /**
     * Set the update time stamp to current time
     */
    public void updateTimestamp() {
        // Wall-clock time, so changing the device clock affects isStale.
        lastUpdate = System.currentTimeMillis();
    }
}
