// Stand-in for the IntelliJ Platform's FindUsagesOptions: where and what a find-usages run looks for.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

public class FindUsagesOptions implements Cloneable {
    public SearchScope searchScope;
    public boolean isUsages = true;
    /**
     * Set or not, the stub search finds no text occurrences.
     */
    public boolean isSearchForTextOccurrences;

    public FindUsagesOptions(Project project) {
        this(GlobalSearchScope.projectScope(project));
    }

    public FindUsagesOptions(SearchScope searchScope) {
        this.searchScope = searchScope;
    }
}
