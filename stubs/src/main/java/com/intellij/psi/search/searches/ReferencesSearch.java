// Stand-in for the IntelliJ Platform's ReferencesSearch: references to an element in the project's Java files, plus
// what the registered searchers find.
package com.intellij.psi.search.searches;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.ContributedReferenceHost;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.search.ListQuery;
import com.intellij.psi.impl.search.ProjectJavaFiles;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchRequestCollector;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;

import java.util.ArrayList;
import java.util.List;

public final class ReferencesSearch {
    public static final ExtensionPointName<QueryExecutor<PsiReference, SearchParameters>> EP_NAME =
            new ExtensionPointName<>("com.intellij.referencesSearch");

    private ReferencesSearch() {
    }

    public static class SearchParameters {
        private final PsiElement elementToSearch;
        private final SearchScope scope;
        private final boolean ignoreAccessScope;
        private final SearchRequestCollector optimizer = new SearchRequestCollector();

        public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope) {
            this.elementToSearch = elementToSearch;
            this.scope = scope;
            this.ignoreAccessScope = ignoreAccessScope;
        }

        public PsiElement getElementToSearch() {
            return elementToSearch;
        }

        public SearchScope getScopeDeterminedByUser() {
            return scope;
        }

        /**
         * Same as the user's scope, so ignoreAccessScope has no effect, while the platform narrows
         * this to the element's use scope unless it is set.
         */
        public SearchScope getEffectiveSearchScope() {
            return scope;
        }

        public boolean isIgnoreAccessScope() {
            return ignoreAccessScope;
        }

        public Project getProject() {
            return elementToSearch.getProject();
        }

        public SearchRequestCollector getOptimizer() {
            return optimizer;
        }
    }

    public static Query<PsiReference> search(PsiElement element) {
        return search(element, GlobalSearchScope.allScope(element.getProject()), false);
    }

    public static Query<PsiReference> search(PsiElement element, SearchScope searchScope) {
        return search(element, searchScope, false);
    }

    public static Query<PsiReference> search(PsiElement element, SearchScope searchScope, boolean ignoreAccessScope) {
        return search(new SearchParameters(element, searchScope, ignoreAccessScope));
    }

    public static Query<PsiReference> search(SearchParameters parameters) {
        return new ListQuery<>(() -> {
            List<PsiReference> result = new ArrayList<>(findInJavaFiles(parameters.getElementToSearch(), parameters.getEffectiveSearchScope()));
            Processor<PsiReference> collect = reference -> {
                if (!result.contains(reference)) result.add(reference);
                return true;
            };
            List<QueryExecutor<PsiReference, SearchParameters>> searchers;
            try {
                searchers = EP_NAME.getExtensionList();
            } catch (RuntimeException noApplication) {
                searchers = List.of();
            }
            for (QueryExecutor<PsiReference, SearchParameters> searcher : searchers) searcher.execute(parameters, collect);
            for (SearchRequestCollector.WordRequest request : parameters.getOptimizer().takeWordRequests()) {
                for (PsiReference reference : findWord(request)) collect.process(reference);
            }
            return result;
        });
    }

    /** References to the request's target in the string literals of the project's Java files that hold the word, in the files injected into them, and in the project's other files that hold it. */
    static List<PsiReference> findWord(SearchRequestCollector.WordRequest request) {
        // The request's searchContext is ignored: every injection host and every other file is
        // searched, while the platform limits a word search to the context's kinds of text.
        List<PsiReference> result = new ArrayList<>();
        PsiElement target = request.target;
        if (target == null || request.word == null) return result;
        InjectedLanguageManager injectedManager = InjectedLanguageManager.getInstance(target.getProject());
        for (PsiJavaFile file : ProjectJavaFiles.files(target.getProject(), request.scope)) {
            if (!containsWord(file.getText(), request)) continue;
            for (PsiLanguageInjectionHost host : PsiTreeUtil.findChildrenOfType(file, PsiLanguageInjectionHost.class)) {
                if (!containsWord(host.getText(), request)) continue;
                List<PsiElement> elements = new ArrayList<>();
                elements.add(host);
                for (Pair<PsiElement, TextRange> injected : injectedManager.getInjectedPsiFiles(host)) {
                    elements.addAll(PsiTreeUtil.findChildrenOfType(injected.first, PsiElement.class));
                }
                for (PsiElement element : elements) {
                    for (PsiReference reference : element.getReferences()) {
                        if (!result.contains(reference) && reference.isReferenceTo(target)) result.add(reference);
                    }
                }
            }
        }
        // the project's other files that hold the word (a .jpql file, ...): the references of their elements
        for (com.intellij.psi.PsiFile file : ProjectJavaFiles.otherFiles(target.getProject(), request.scope)) {
            if (!containsWord(file.getText(), request)) continue;
            for (PsiElement element : PsiTreeUtil.findChildrenOfType(file, PsiElement.class)) {
                for (PsiReference reference : element.getReferences()) {
                    if (!result.contains(reference) && reference.isReferenceTo(target)) result.add(reference);
                }
            }
        }
        return result;
    }

    private static boolean containsWord(String text, SearchRequestCollector.WordRequest request) {
        if (text == null) return false;
        // A plain substring match, so a word also matches inside longer words; the platform's word
        // search matches whole words only.
        return request.caseSensitive ? text.contains(request.word) : text.toLowerCase().contains(request.word.toLowerCase());
    }

    static List<PsiReference> findInJavaFiles(PsiElement target, SearchScope scope) {
        List<PsiReference> result = new ArrayList<>();
        String name = target instanceof PsiNamedElement ? ((PsiNamedElement) target).getName() : null;
        if (name == null) return result;
        for (PsiJavaFile file : ProjectJavaFiles.files(target.getProject(), scope)) {
            if (!file.getText().contains(name)) continue;
            for (PsiJavaCodeReferenceElement reference : PsiTreeUtil.findChildrenOfType(file, PsiJavaCodeReferenceElement.class)) {
                if (name.equals(reference.getReferenceName()) && reference.isReferenceTo(target)) result.add(reference);
            }
            for (ContributedReferenceHost host : PsiTreeUtil.findChildrenOfType(file, ContributedReferenceHost.class)) {
                if (!host.getText().contains(name)) continue;
                for (PsiReference reference : host.getReferences()) {
                    if (reference.isReferenceTo(target)) result.add(reference);
                }
            }
        }
        return result;
    }
}
