/*
 * Describes the layout of a machine-readable zone: how many lines it has, how many characters each
 * line has, and which labeled field sits at which line and character range. It is filled from the
 * JSON keys nLine, nChar and fields and written back under the same keys, so populate can read
 * what toJson produces. MrzDetector uses the counts to accept an OCR block and the field ranges to
 * cut values out of its lines.
 */
package fr.valvaren.filescanner.document;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MrzDescriptor {
    /**
     * -1 until populate runs.
     */
    private int lineCount;
    private int charCount;
    private List<MrzField> fields;

    public MrzDescriptor() {
        this.lineCount = -1;
        this.charCount = -1;
        this.fields = new ArrayList<>();
    }

    public int getCharCount() {
        return charCount;
    }

    public List<MrzField> getFields() {
        return Collections.unmodifiableList(fields);
    }

    public int getLineCount() {
        return lineCount;
    }

    /**
     * Every key is required; a missing or mistyped one throws IllegalArgumentException. Fields
     * parsed before the failure stay in the list, and a second populate call appends another set.
     */
    public void populate(JSONObject json) {
        try {
            this.lineCount = json.getInt("nLine");
            this.charCount = json.getInt("nChar");

            JSONArray jsonFields = json.getJSONArray("fields");
            for(int i = 0; i < jsonFields.length(); ++i) {
                JSONObject jf = jsonFields.getJSONObject(i);

                // MrzField validates label and positions itself; its IllegalArgumentException is
                // not a JSONException and passes through this catch.
                final MrzField field = new MrzField(jf.getString("label"), jf.getInt("line"), jf.getInt("start"), jf.getInt("end"));
                this.fields.add(field);
            }
        }
        catch(JSONException e) {
            Log.w("MRZDescriptor", "Failed to populate from JSON document", e);
            throw new IllegalArgumentException("invalid JSON document", e);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("nLine", lineCount);
            json.put("nChar", charCount);

            JSONArray jsonFields = new JSONArray();

            for(MrzField field : fields) {
                JSONObject jsonField = new JSONObject();

                jsonField.put("label", field.label);
                jsonField.put("line", field.line);
                jsonField.put("start", field.start);
                jsonField.put("end", field.end);

                jsonFields.put(jsonField);
            }

            json.put("fields", jsonFields);
        }
        catch(JSONException e) {
            // Unlike populate, a failure here is not thrown: the caller gets null, which
            // PageTemplate.toJson hands to JSONObject.put, where null removes the key.
            json = null;

            Log.w("MRZDescriptor", "Failed to serialize MRZ descriptor", e);
        }

        return json;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();

        // For example 44 characters over 2 lines prints as "MRZ{hash}: 44c/2l f=[...]".
        out.append("MRZ").append("{").append(Integer.toHexString(hashCode())).append("}: ")
           .append(charCount).append("c").append("/").append(lineCount).append("l ")
           .append("f=[");

        for(MrzField field : fields) {
            out.append(field).append(" ");
        }

        out.append("]");

        return out.toString();
    }

    /**
     * One field: a label, a 0-based line index into the MRZ lines, and a 1-based inclusive
     * character range.
     */
    public static class MrzField {
        private String label;
        private int line;
        private int start;
        private int end;

        MrzField(final String label, final int line, final int start, final int end) {
            if(label == null || "".equals(label)) {
                throw new IllegalArgumentException("MRZ field must have a non-empty label");
            }

            // Positions are 1-based; MrzDetector cuts with substring(start - 1, end), so start 6
            // and end 10 take the 6th to 10th characters.
            if(start < 1) {
                throw new IllegalArgumentException("starting position must be strictly greater than 0");
            }

            if(end < 1) {
                throw new IllegalArgumentException("ending position must be strictly greater than 0");
            }

            this.label = label;
            this.line = line;
            this.start = start;
            this.end = end;
        }

        public int getEnd() {
            return end;
        }

        public String getLabel() {
            return label;
        }

        public int getLine() {
            return line;
        }

        public int getStart() {
            return start;
        }

        @Override
        public String toString() {
            return "MRZField{" + Integer.toHexString(hashCode()) + "}:" + label + "-l." + line + "@" + start + ":" + end;
        }
    }
}
