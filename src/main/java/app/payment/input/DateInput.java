/*
 * Date or date-time field whose display format is converted once, at construction, from PHP-style
 * date letters into Java date pattern letters using a static letter table. getFormat returns the
 * converted pattern, or null when no format text was given.
 */
package app.payment.input;

import java.util.HashMap;
import java.util.Map;

import app.recipient.AppUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateInput extends Input {

    private static final Logger log = LoggerFactory.getLogger(DateInput.class);
    /**
     * Filled once by the static block. Each PHP letter maps to the pattern text that replaces it,
     * for example 'Y' to yyyy and 'i' to mm.
     */
    private static Map<Character, String> formatMap;

    static {
        Map<Character, String> temp = new HashMap<Character, String>();

        // day
        temp.put('d', "dd");
        temp.put('j', "d");
        temp.put('D', "EEE");
        temp.put('l', "EEEE");
        temp.put('z', "D");

        // Month
        temp.put('F', "MMMM");
        temp.put('M', "MMM");
        temp.put('m', "MM");
        temp.put('n', "M");

        // Year
        temp.put('Y', "yyyy");
        temp.put('y', "yy");

        // Hours, minutes, am/pm, seconds
        temp.put('a', "aaaa");
        temp.put('A', "aaaa");
        temp.put('g', "h");
        temp.put('h', "hh");
        temp.put('G', "H");
        temp.put('H', "HH");
        temp.put('i', "mm");
        temp.put('s', "ss");
        temp.put('u', "AAAAAA");

        formatMap = temp;
    }

    private String format = null;

    public DateInput(String key, String type, String defaultValue, String format) {
        super(key, type, defaultValue);

        log.debug("Initializing Input date: {} with format {}", key, format);

        // convert from PHP date format
        if (AppUtils.hasText(format)) {
            StringBuilder convertedFormat = new StringBuilder();
            // Walks the format one character at a time, replacing mapped letters and copying every
            // other character unchanged. For example, "d/m/Y H:i" becomes "dd/MM/yyyy HH:mm".
            for (int i = 0; i < format.length(); i++) {
                Character c = format.charAt(i);
                if (formatMap.containsKey(c)) {
                    convertedFormat.append(formatMap.get(c));
                } else {
                    convertedFormat.append(c);
                }
            }

            // Build Simple date time format
            this.format = convertedFormat.toString();
            log.debug("Source format: {} -> Dest format: {}", format, this.format);
        } else {
            log.debug("No format in this input");
        }
    }

    public String getFormat() {
        return format;
    }
}
