// Stand-in for the IntelliJ Platform's MethodReferencesSearch: calls and references of a method, plus what the
// registered searchers find.
package com.intellij.psi.search.searches;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.search.ListQuery;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;

import java.util.ArrayList;
import java.util.List;

public final class MethodReferencesSearch {
    public static final ExtensionPointName<QueryExecutor<PsiReference, SearchParameters>> EP_NAME =
            new ExtensionPointName<>("com.intellij.methodReferencesSearch");

    private MethodReferencesSearch() {
    }

    public static class SearchParameters {
        private final PsiMethod method;
        private final SearchScope scope;
        private final boolean strictSignatureSearch;

        public SearchParameters(PsiMethod method, SearchScope scope, boolean strictSignatureSearch) {
            this.method = method;
            this.scope = scope;
            this.strictSignatureSearch = strictSignatureSearch;
        }

        public PsiMethod getMethod() {
            return method;
        }

        public SearchScope getEffectiveSearchScope() {
            return scope;
        }

        public boolean isStrictSignatureSearch() {
            return strictSignatureSearch;
        }

        public Project getProject() {
            return method.getProject();
        }
    }

    public static Query<PsiReference> search(PsiMethod method) {
        return search(method, GlobalSearchScope.allScope(method.getProject()), true);
    }

    public static Query<PsiReference> search(PsiMethod method, boolean strictSignatureSearch) {
        return search(method, GlobalSearchScope.allScope(method.getProject()), strictSignatureSearch);
    }

    public static Query<PsiReference> search(PsiMethod method, SearchScope scope, boolean strictSignatureSearch) {
        SearchParameters parameters = new SearchParameters(method, scope, strictSignatureSearch);
        return new ListQuery<>(() -> {
            // Only the Java-file pass of ReferencesSearch runs here, so referencesSearch searchers
            // and their word requests never add to a method search, unlike the platform, where
            // method searches also go through ReferencesSearch.
            List<PsiReference> result = new ArrayList<>(ReferencesSearch.findInJavaFiles(method, scope));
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
            return result;
        });
    }
}
