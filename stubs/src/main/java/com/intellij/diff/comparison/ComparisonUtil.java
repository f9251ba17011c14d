// Stand-in for the IntelliJ Platform's ComparisonUtil: compares texts under a comparison policy.
package com.intellij.diff.comparison;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComparisonUtil {
    private ComparisonUtil() {
    }

    public static boolean isEquals(@Nullable CharSequence text1, @Nullable CharSequence text2, @NotNull ComparisonPolicy policy) {
        if (text1 == text2) return true;
        if (text1 == null || text2 == null) return false;
        return switch (policy) {
            case DEFAULT -> text1.toString().contentEquals(text2);
            case TRIM_WHITESPACES -> trimLines(text1).equals(trimLines(text2));
            case IGNORE_WHITESPACES -> stripWhitespace(text1).equals(stripWhitespace(text2));
        };
    }

    private static String trimLines(CharSequence text) {
        StringBuilder result = new StringBuilder();
        for (String line : text.toString().split("\n", -1)) result.append(line.strip()).append('\n');
        return result.toString();
    }

    private static String stripWhitespace(CharSequence text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c)) result.append(c);
        }
        return result.toString();
    }
}
