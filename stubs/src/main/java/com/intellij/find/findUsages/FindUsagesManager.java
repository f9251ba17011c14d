// Stand-in for the IntelliJ Platform's FindUsagesManager: gives the handler that finds an element's usages.
package com.intellij.find.findUsages;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class FindUsagesManager {
    private final Project project;

    public FindUsagesManager(Project project) {
        this.project = project;
    }

    public FindUsagesHandler getFindUsagesHandler(PsiElement element, boolean forHighlightUsages) {
        // Ignores forHighlightUsages; the platform asks handler factories instead.
        return element == null || !element.isValid() ? null : new FindUsagesHandler(element);
    }
}
