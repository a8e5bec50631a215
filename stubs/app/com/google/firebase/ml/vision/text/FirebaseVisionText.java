// A small stand-in for Firebase ML Vision's FirebaseVisionText (com.google.firebase:firebase-ml-vision), which
// the registry doesn't serve: the blocks and lines of recognised text.
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import java.util.List;

/**
 * Firebase's class also gives the whole text through getText(); this one offers only the blocks
 * passed to it.
 */
public class FirebaseVisionText {
    private final List<TextBlock> textBlocks;

    public FirebaseVisionText(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class Line {
        private final String text;

        public Line(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class TextBlock {
        private final String text;
        private final Rect boundingBox;
        private final List<Line> lines;

        public TextBlock(String text, Rect boundingBox, List<Line> lines) {
            this.text = text;
            this.boundingBox = boundingBox;
            this.lines = lines;
        }

        public String getText() {
            return text;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }

        public List<Line> getLines() {
            return lines;
        }
    }
}
