// Stand-in for the IntelliJ Platform's QuickFixBundle: messages read from messages/QuickFixBundle.properties on the class path (the
// key itself when there is none).
package com.intellij.codeInsight.daemon;

import com.intellij.DynamicBundle;

public final class QuickFixBundle {
    private static final DynamicBundle BUNDLE = new DynamicBundle(QuickFixBundle.class, "messages.QuickFixBundle");

    private QuickFixBundle() {
    }

    public static String message(String key, Object... params) {
        return BUNDLE.getMessage(key, params);
    }
}
