// Stand-in for the IntelliJ Platform's JavaRefactoringBundle: messages read from messages/JavaRefactoringBundle.properties on the class path (the
// key itself when there is none).
package com.intellij.java.refactoring;

import com.intellij.DynamicBundle;

public final class JavaRefactoringBundle {
    private static final DynamicBundle BUNDLE = new DynamicBundle(JavaRefactoringBundle.class, "messages.JavaRefactoringBundle");

    private JavaRefactoringBundle() {
    }

    public static String message(String key, Object... params) {
        return BUNDLE.getMessage(key, params);
    }
}
