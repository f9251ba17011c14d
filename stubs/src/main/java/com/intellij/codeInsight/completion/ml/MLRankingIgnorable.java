// Stand-in for the IntelliJ Platform's MLRankingIgnorable: marks a lookup element that machine-learned ranking leaves in place.
package com.intellij.codeInsight.completion.ml;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;

public interface MLRankingIgnorable {
    static LookupElement wrap(LookupElement element) {
        return new Wrapper(element);
    }

    final class Wrapper extends LookupElementDecorator<LookupElement> implements MLRankingIgnorable {
        Wrapper(LookupElement delegate) {
            super(delegate);
        }
    }
}
