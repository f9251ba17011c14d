// Stand-in for the IntelliJ Platform's JavaBundle: messages read from messages/JavaBundle.properties on the class path (the
// key itself when there is none).
package com.intellij.java;

import com.intellij.DynamicBundle;

public final class JavaBundle {
    private static final DynamicBundle BUNDLE = new DynamicBundle(JavaBundle.class, "messages.JavaBundle");

    private JavaBundle() {
    }

    public static String message(String key, Object... params) {
        return BUNDLE.getMessage(key, params);
    }
}
