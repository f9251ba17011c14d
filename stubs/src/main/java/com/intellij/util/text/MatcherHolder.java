// Stand-in for the IntelliJ Platform's MatcherHolder: ties a matcher to a list component, for highlighting.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public final class MatcherHolder {
    private static final String KEY = "MatcherHolder.matcher";

    private MatcherHolder() {
    }

    public static void associateMatcher(JComponent component, @Nullable Matcher matcher) {
        if (component != null) component.putClientProperty(KEY, matcher);
    }

    public static @Nullable Matcher getAssociatedMatcher(@NotNull JComponent component) {
        Object value = component.getClientProperty(KEY);
        return value instanceof Matcher ? (Matcher) value : null;
    }
}
