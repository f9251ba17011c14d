// Stand-in for the IntelliJ Platform's SearchRequestCollector: the word searches a searcher asks for, run after it returns.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class SearchRequestCollector {
    /** One asked-for word: where to look, and the element its references must point to. */
    public static final class WordRequest {
        public final String word;
        public final SearchScope scope;
        public final short searchContext;
        public final boolean caseSensitive;
        public final PsiElement target;

        WordRequest(String word, SearchScope scope, short searchContext, boolean caseSensitive, PsiElement target) {
            this.word = word;
            this.scope = scope;
            this.searchContext = searchContext;
            this.caseSensitive = caseSensitive;
            this.target = target;
        }
    }

    private final List<WordRequest> myWordRequests = new ArrayList<>();

    /**
     * Only records the request: unlike the platform, where the search session runs collected
     * requests, here only ReferencesSearch.search drains and runs them, after its searchers.
     */
    public void searchWord(String word, SearchScope searchScope, short searchContext, boolean caseSensitive, PsiElement searchTarget) {
        synchronized (myWordRequests) {
            myWordRequests.add(new WordRequest(word, searchScope, searchContext, caseSensitive, searchTarget));
        }
    }

    /** The requests so far, removed from the collector (the stand-in's ReferencesSearch runs them). */
    public List<WordRequest> takeWordRequests() {
        synchronized (myWordRequests) {
            List<WordRequest> result = new ArrayList<>(myWordRequests);
            myWordRequests.clear();
            return result;
        }
    }
}
