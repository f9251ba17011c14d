// Stand-in for the IntelliJ Platform's QuickFix: a named fix of a problem.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface QuickFix<D extends CommonProblemDescriptor> {
    String getFamilyName();

    default String getName() {
        return getFamilyName();
    }

    void applyFix(Project project, D descriptor);
}
