// Stand-in for the IntelliJ Platform's OverridingMethodsSearch: methods of inheritors that override a method.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.impl.search.ListQuery;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.List;

public final class OverridingMethodsSearch {
    private OverridingMethodsSearch() {
    }

    public static Query<PsiMethod> search(PsiMethod method) {
        return search(method, true);
    }

    public static Query<PsiMethod> search(PsiMethod method, boolean checkDeep) {
        return search(method, null, checkDeep);
    }

    /** The methods of the class's inheritors (in the scope, when one is given) that override the method. */
    public static Query<PsiMethod> search(PsiMethod method, com.intellij.psi.search.SearchScope scope, boolean checkDeep) {
        return new ListQuery<>(() -> {
            List<PsiMethod> result = new ArrayList<>();
            // Unlike the platform, which gives nothing for private, static or constructor methods,
            // every inheritor here is checked for a same-signature method.
            PsiClass owner = method.getContainingClass();
            if (owner == null) return result;
            Query<PsiClass> inheritors = scope == null ? ClassInheritorsSearch.search(owner, checkDeep) : ClassInheritorsSearch.search(owner, scope, checkDeep);
            for (PsiClass inheritor : inheritors.findAll()) {
                PsiMethod overriding = inheritor.findMethodBySignature(method, false);
                if (overriding != null) result.add(overriding);
            }
            return result;
        });
    }
}
