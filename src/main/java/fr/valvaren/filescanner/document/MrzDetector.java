/*
 * Checks whether an OCR text block is an MRZ matching a descriptor and, if so, cuts the
 * descriptor's fields out of its lines. detect rejects blocks without '<' or with the wrong line
 * count, and strips spaces from each line. It tries to repair lines that are too short and
 * requires every line to have exactly the descriptor's character count. It then stores the lines,
 * rebuilds the field map and reports success only when every field was extracted; getFields and
 * getLines expose those stored results.
 */
package fr.valvaren.filescanner.document;

import android.util.Log;

import com.google.firebase.ml.vision.text.FirebaseVisionText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fr.valvaren.filescanner.mlkit.MLKitImageTask;

/**
 * Extract information from MRZ identified in a OCR output.
 */
public class MrzDetector {
    /**
     * Holds the last detection results; fields are reset before each extraction.
     */
    private MrzDescriptor descriptor;
    /**
     * Label to extracted value; replaced by a new map each time detect reaches extraction, and
     * kept as is when detect rejects earlier.
     */
    private Map<String, String> fields;
    /**
     * Null until a detect call reaches extraction.
     */
    private List<String> lines;

    public MrzDetector(MrzDescriptor descriptor) {
        this.descriptor = descriptor;
        this.fields = new HashMap<>();
    }

    /**
     * Each value is the field's range with '<' runs removed and the remaining parts joined by
     * single spaces, plus a trailing space. For example "DOE<<JOHN<" splits into "DOE", "" and
     * "JOHN" and gives "DOE JOHN ". A range made only of '<' still stores an empty string, while a
     * range past the line end is logged and skipped, making detect return false.
     */
    private void extractFields(List<String> ocrLines) {
        Log.d("MRZDetector", "Detection with descriptor: " + descriptor);

        for(MrzDescriptor.MrzField field : descriptor.getFields()) {
            StringBuilder value = new StringBuilder();
            try {
                String line = ocrLines.get(field.getLine());
                String[] subItems = line.substring(field.getStart()-1, field.getEnd()).split("<");

                for(String it : subItems) {
                    if(it == null || "".equals(it)) {
                        continue;
                    }

                    value.append(it);
                    value.append(" ");
                }

                fields.put(field.getLabel(), value.toString());
                Log.d("MRZDetector", "Extracted " + field.getLabel() + " -> " + value.toString());
            }
            catch(StringIndexOutOfBoundsException e) {
                Log.e("MRZDetector", "Unable to extract field " + field);
            }
        }
    }

    // Rebuilds a too short line by joining the parts around a run of filler characters
    // and padding with '<' after the first part up to the expected length.
    private String correctLine(String line) {
        Log.d("MRZDetector", "Attempting line correction");

        final StringBuilder corrected = new StringBuilder();
        // k and K count as filler alongside '<'. For example with charCount 10, "AB<<<CD" splits
        // into "AB" and "CD", fillAt is 2, and six '<' are inserted at index 2, giving
        // "AB<<<<<<CD".
        final String[] parts = line.split("[kK<]{3}");

        int fillAt = -1;

        // Without a run of three filler characters the line comes back unchanged and then fails
        // detect's length check.
        if(parts.length > 1) {
            for(String part : parts) {
                if(!part.isEmpty()) {
                    if(fillAt < 0) {
                        fillAt = part.length();
                    }

                    corrected.append(part);
                }
            }
        }
        else {
            Log.d("MRZDetector", "Correction failed");
            corrected.append(line);
        }

        // Padding needs a non-empty part; when the joined parts already reach charCount nothing is
        // inserted, and a longer result is rejected by detect.
        if(fillAt > 0) {
            while(corrected.length() < descriptor.getCharCount()) {
                corrected.insert(fillAt, "<");
            }
        }

        Log.i("MRZDetector", "Correction result: src=" + line + " res=" + corrected.toString());

        return corrected.toString();
    }

    /**
     * Detect MRZ block.
     *
     * @param candidate the MRZ candidate block (split into lines).
     * @return true if the MRZ is detected, false otherwise.
     */
    public boolean detect(MLKitImageTask.TextBlockInfo candidate) {
        Log.d("MRZDetector", "searching MRZ in: '" + candidate.getText() + "'");
        String errLog;

        // '<' is the MRZ filler character, so a block without it is rejected at once.
        if(!candidate.getText().contains("<")) {
            errLog = "'" + candidate.getText() + "' is not a MRZ candidate";
        }
        else {
            List<FirebaseVisionText.Line> candidateLines = candidate.getBlock().getLines();
            if(candidateLines.size() != descriptor.getLineCount()) {
                errLog = "Candidate lines count does not match descriptor: " + candidateLines.size() + "/" + descriptor.getLineCount();
            }
            else {
                List<String> mrz = new ArrayList<>();

                for(FirebaseVisionText.Line line : candidateLines) {
                    String candidateLine = line.getText();
                    // OCR can split a line into words; spaces are removed before the length check.
                    candidateLine = candidateLine.replace(" ", "");

                    // Only short lines are repaired; a longer line fails the exact length check
                    // below.
                    if(candidateLine.length() < descriptor.getCharCount()) {
                        candidateLine = correctLine(candidateLine);
                    }

                    if(candidateLine.length() != descriptor.getCharCount()) {
                        String reason = "Candidate line length is not valid: '" + candidateLine + "' - " + candidateLine.length() + "/" + descriptor.getCharCount();
                        Log.d("MRZDetector", reason);
                        // One bad line rejects the whole block before the stored lines and fields
                        // are replaced.
                        return false;
                    }

                    mrz.add(candidateLine);
                }

                this.lines = mrz;
                this.fields = new HashMap<>();
                extractFields(mrz);
                Log.i("MRZDetector", "Finished MRZ detection: found " + fields.size() + "/" + descriptor.getFields().size());
                // A field skipped during extraction is missing from the new map, so the counts
                // differ and detection fails even though lines and fields were already replaced.
                return fields.size() == descriptor.getFields().size();
            }
        }

        Log.d("MRZDetector", errLog);
        return false;
    }

    public Map<String, String> getFields() {
        return Collections.unmodifiableMap(fields);
    }

    public List<String> getLines() {
        return Collections.unmodifiableList(lines);
    }
}
