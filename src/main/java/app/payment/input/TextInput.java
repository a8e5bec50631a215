/*
 * Text field that also holds a separate text string, stored apart from the inherited value.
 */
package app.payment.input;

public class TextInput extends Input {

    private String text;
    public TextInput(String key, String mode) {
        super(key, "TEXT", mode);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
