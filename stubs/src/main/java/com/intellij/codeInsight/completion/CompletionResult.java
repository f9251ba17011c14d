// Stand-in for the IntelliJ Platform's CompletionResult: one lookup element with the matcher that accepted it.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class CompletionResult {
    private final LookupElement lookupElement;
    private final PrefixMatcher prefixMatcher;

    public CompletionResult(LookupElement lookupElement, PrefixMatcher prefixMatcher) {
        this.lookupElement = lookupElement;
        this.prefixMatcher = prefixMatcher;
    }

    public LookupElement getLookupElement() {
        return lookupElement;
    }

    /** Whether a lookup string of the element starts with the typed prefix. */
    public boolean isStartMatch() {
        String prefix = prefixMatcher.getPrefix().toLowerCase();
        for (String s : lookupElement.getAllLookupStrings()) {
            if (s.toLowerCase().startsWith(prefix)) return true;
        }
        return false;
    }

    public PrefixMatcher getPrefixMatcher() {
        return prefixMatcher;
    }
}
