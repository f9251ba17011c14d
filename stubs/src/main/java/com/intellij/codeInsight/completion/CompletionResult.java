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

    public PrefixMatcher getPrefixMatcher() {
        return prefixMatcher;
    }
}
