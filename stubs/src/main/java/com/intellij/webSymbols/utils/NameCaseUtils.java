// Stand-in for the IntelliJ Platform's NameCaseUtils: converts names between camelCase, PascalCase and kebab-case.
package com.intellij.webSymbols.utils;

import java.util.ArrayList;
import java.util.List;

public final class NameCaseUtils {
    private NameCaseUtils() {
    }

    /** The words of a name: split at separators and before capitals that start a word. */
    private static List<String> words(String name) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                if (word.length() > 0) words.add(word.toString());
                word.setLength(0);
                continue;
            }
            boolean boundary = Character.isUpperCase(c) && word.length() > 0
                    && (!Character.isUpperCase(name.charAt(i - 1))
                    || i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1)));
            if (boundary) {
                words.add(word.toString());
                word.setLength(0);
            }
            word.append(c);
        }
        if (word.length() > 0) words.add(word.toString());
        return words;
    }

    private static String capitalize(String word) {
        return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1).toLowerCase();
    }

    public static String toPascalCase(String name) {
        StringBuilder sb = new StringBuilder();
        for (String word : words(name)) sb.append(capitalize(word));
        return sb.toString();
    }

    public static String toCamelCase(String name) {
        String pascal = toPascalCase(name);
        return pascal.isEmpty() ? pascal : Character.toLowerCase(pascal.charAt(0)) + pascal.substring(1);
    }

    public static String toKebabCase(String name) {
        List<String> lower = new ArrayList<>();
        for (String word : words(name)) lower.add(word.toLowerCase());
        return String.join("-", lower);
    }
}
