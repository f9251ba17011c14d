// Stand-in for the IntelliJ Platform's GlobalSearchScopeUtil.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public final class GlobalSearchScopeUtil {
    private GlobalSearchScopeUtil() {
    }

    public static GlobalSearchScope toGlobalSearchScope(SearchScope scope, Project project) {
        if (scope instanceof GlobalSearchScope) return (GlobalSearchScope) scope;
        return GlobalSearchScope.filtered(project, scope.getDisplayName(), scope::contains);
    }
}
