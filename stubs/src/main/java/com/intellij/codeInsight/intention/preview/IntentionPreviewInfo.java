// Stand-in for the IntelliJ Platform's IntentionPreviewInfo: what an intention's preview shows.
package com.intellij.codeInsight.intention.preview;

public interface IntentionPreviewInfo {
    IntentionPreviewInfo EMPTY = new IntentionPreviewInfo() {
        @Override
        public String toString() {
            return "EMPTY";
        }
    };

    IntentionPreviewInfo DIFF = new IntentionPreviewInfo() {
        @Override
        public String toString() {
            return "DIFF";
        }
    };

    /** A preview given as HTML. */
    final class Html implements IntentionPreviewInfo {
        private final Object content;

        public Html(Object content) {
            this.content = content;
        }

        public Html(String html) {
            this.content = html;
        }

        public Object content() {
            return content;
        }
    }
}
