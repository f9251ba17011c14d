// Stand-in for the IntelliJ Platform's JavaClassFindUsagesOptions: find-usages options of a class.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.SearchScope;

public class JavaClassFindUsagesOptions extends JavaFindUsagesOptions {
    /**
     * The stub helper ignores these; the platform's helper searches by them.
     */
    public boolean isMethodsUsages;
    public boolean isFieldsUsages;
    public boolean isDerivedClasses;
    public boolean isImplementingClasses;
    public boolean isDerivedInterfaces;
    public boolean isCheckDeepInheritance = true;
    public boolean isIncludeInherited;

    public JavaClassFindUsagesOptions(Project project) {
        super(project);
    }

    public JavaClassFindUsagesOptions(SearchScope searchScope) {
        super(searchScope);
    }
}
