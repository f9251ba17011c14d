// Stand-in for the IntelliJ Platform's JavaFindUsagesOptions: find-usages options of Java elements.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.SearchScope;

public abstract class JavaFindUsagesOptions extends FindUsagesOptions {
    public boolean isSkipImportStatements;

    protected JavaFindUsagesOptions(Project project) {
        super(project);
    }

    protected JavaFindUsagesOptions(SearchScope searchScope) {
        super(searchScope);
    }
}
