// Stand-in for the IntelliJ Platform's InsertHandler: what happens when a completion item is chosen.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

@FunctionalInterface
public interface InsertHandler<T extends LookupElement> {
    void handleInsert(InsertionContext context, T item);
}
