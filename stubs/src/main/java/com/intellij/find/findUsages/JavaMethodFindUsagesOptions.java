// Stand-in for the IntelliJ Platform's JavaMethodFindUsagesOptions: find-usages options of a method.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.SearchScope;

public class JavaMethodFindUsagesOptions extends JavaFindUsagesOptions {
    /**
     * The stub helper ignores these; the platform's helper uses them.
     */
    public boolean isOverridingMethods;
    public boolean isImplementingMethods;
    public boolean isCheckDeepInheritance = true;
    public boolean isIncludeInherited;
    public boolean isIncludeOverloadUsages;

    public JavaMethodFindUsagesOptions(Project project) {
        super(project);
    }

    public JavaMethodFindUsagesOptions(SearchScope searchScope) {
        super(searchScope);
    }
}
