// Stand-in for the IntelliJ Platform's CodeInsightBundle: messages read from messages/CodeInsightBundle.properties on the class path (the
// key itself when there is none).
package com.intellij.codeInsight;

import com.intellij.DynamicBundle;

public final class CodeInsightBundle {
    private static final DynamicBundle BUNDLE = new DynamicBundle(CodeInsightBundle.class, "messages.CodeInsightBundle");

    private CodeInsightBundle() {
    }

    public static String message(String key, Object... params) {
        return BUNDLE.getMessage(key, params);
    }
}
