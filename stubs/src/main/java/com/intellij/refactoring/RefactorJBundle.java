// Stand-in for the IntelliJ Platform's RefactorJBundle: messages read from messages/RefactorJBundle.properties on the class path (the
// key itself when there is none).
package com.intellij.refactoring;

import com.intellij.DynamicBundle;

public final class RefactorJBundle {
    private static final DynamicBundle BUNDLE = new DynamicBundle(RefactorJBundle.class, "messages.RefactorJBundle");

    private RefactorJBundle() {
    }

    public static String message(String key, Object... params) {
        return BUNDLE.getMessage(key, params);
    }
}
