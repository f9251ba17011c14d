// Stand-in for the IntelliJ Platform's ModCommandService: turns mod-command actions into quick fixes.
package com.intellij.modcommand;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class ModCommandService {
    private static final ModCommandService INSTANCE = new ModCommandService();

    public static ModCommandService getInstance() {
        return INSTANCE;
    }

    public LocalQuickFix wrapToQuickFix(ModCommandAction action) {
        return new LocalQuickFix() {
            @Override
            public String getFamilyName() {
                return action.getFamilyName();
            }

            @Override
            public void applyFix(Project project, ProblemDescriptor descriptor) {
                PsiElement element = descriptor.getPsiElement();
                // The fix runs perform directly, unlike the platform, whose wrapped fix applies
                // the ModCommand that perform returns.
                action.perform(element == null ? new ActionContext(project, null, 0, null, null) : ActionContext.from(element));
            }
        };
    }
}
