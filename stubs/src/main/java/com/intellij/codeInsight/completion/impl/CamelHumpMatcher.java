// Stand-in for the IntelliJ Platform's CamelHumpMatcher: a prefix matches a name from its start or along its capitalised humps.
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.completion.PrefixMatcher;

public class CamelHumpMatcher extends PrefixMatcher {
    private final boolean caseSensitive;

    public CamelHumpMatcher(String prefix) {
        this(prefix, true);
    }

    public CamelHumpMatcher(String prefix, boolean caseSensitive) {
        super(prefix);
        this.caseSensitive = caseSensitive;
    }

    @Override
    public boolean prefixMatches(String name) {
        if (name == null) return false;
        if (myPrefix.isEmpty()) return true;
        return matches(0, name, 0);
    }

    private boolean matches(int p, String name, int n) {
        if (p == myPrefix.length()) return true;
        if (n >= name.length()) return false;
        if (!same(myPrefix.charAt(p), name.charAt(n))) return false;
        if (matches(p + 1, name, n + 1)) return true;
        for (int next = n + 1; next < name.length(); next++) {
            if (isHumpStart(name, next) && matches(p + 1, name, next)) return true;
        }
        return false;
    }

    private boolean same(char typed, char actual) {
        return caseSensitive ? typed == actual : Character.toLowerCase(typed) == Character.toLowerCase(actual);
    }

    private static boolean isHumpStart(String name, int i) {
        char c = name.charAt(i);
        char prev = name.charAt(i - 1);
        return Character.isUpperCase(c) && !Character.isUpperCase(prev) || !Character.isLetterOrDigit(prev) && Character.isLetterOrDigit(c);
    }

    @Override
    public PrefixMatcher cloneWithPrefix(String prefix) {
        return new CamelHumpMatcher(prefix, caseSensitive);
    }
}
