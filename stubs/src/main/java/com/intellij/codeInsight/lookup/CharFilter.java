// Stand-in for the IntelliJ Platform's CharFilter: what a typed character does to an open completion popup.
package com.intellij.codeInsight.lookup;

public abstract class CharFilter {
    public enum Result {
        ADD_TO_PREFIX, SELECT_ITEM_AND_FINISH_LOOKUP, HIDE_LOOKUP
    }

    public abstract Result acceptChar(char c, int prefixLength, Lookup lookup);
}
