package fr.valvaren.json;

import fr.valvaren.account.AccountStatement;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an account statement of the statements list: {"id", "date", "startDate", "endDate"},
 * dates in ISO-8601 without milliseconds as for accounts.
 */
public class DocumentJsonMapper {

    public AccountStatement fromJson(JSONObject json) throws JSONException {
        // Dates need a zone offset and no fraction: "2026-12-01T00:00:00+01:00" parses,
        // "2026-12-01T00:00:00.000Z" does not.
        DateTimeFormatter dtf = ISODateTimeFormat.dateTimeNoMillis();
        AccountStatement statement = new AccountStatement(json.getString("id"));
        try {
            statement.setDate(dtf.parseDateTime(json.getString("date")).toDate());
            statement.setStartDate(dtf.parseDateTime(json.getString("startDate")).toDate());
            statement.setEndDate(dtf.parseDateTime(json.getString("endDate")).toDate());
        } catch (IllegalArgumentException e) {
            throw new JSONException("Invalid statement date: " + e.getMessage());
        }
        return statement;
    }
}
