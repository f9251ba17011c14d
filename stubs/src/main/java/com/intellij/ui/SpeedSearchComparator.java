// Stand-in for the IntelliJ Platform's SpeedSearchComparator: whether a typed pattern matches an item's text.
package com.intellij.ui;

public class SpeedSearchComparator {
    private final boolean myFromTheBeginning;

    public SpeedSearchComparator() { this(false); }

    public SpeedSearchComparator(boolean shouldMatchFromTheBeginning) { myFromTheBeginning = shouldMatchFromTheBeginning; }

    public SpeedSearchComparator(boolean shouldMatchFromTheBeginning, boolean shouldMatchCamelCase) { this(shouldMatchFromTheBeginning); }

    public boolean matchingFragments(String pattern, String text) {
        String p = pattern.toLowerCase();
        String t = text.toLowerCase();
        return myFromTheBeginning ? t.startsWith(p) : t.contains(p);
    }
}
