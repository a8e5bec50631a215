/*
 * Serializable holder of four strings, set at construction and read through getters. The
 * constructor takes them in the order key, text, hint, detail, which differs from the order the
 * fields are declared in.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Label implements Serializable {
    public static final List<Label> instances = new ArrayList<>();
    private String text,
            key,
            hint,
            detail;

    public Label(String k, String t, String h, String d) {
        key = k;
        text = t;
        hint = h;
        detail = d;
    }

    public String getKey() {
        return key;
    }

    public String getHint() {
        return hint;
    }

    public String getDetail() {
        return detail;
    }

    public String getText() {
        return text;
    }
}
