// Stand-in for the IntelliJ Platform's InspectionManager: creates problem descriptors.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public class InspectionManager {
    private final Project project;

    public InspectionManager(Project project) {
        this.project = project;
    }

    public static InspectionManager getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, InspectionManager.class, InspectionManager::new);
    }

    public Project getProject() {
        return project;
    }

    public ProblemDescriptor createProblemDescriptor(PsiElement psiElement, String descriptionTemplate, LocalQuickFix fix,
                                                     ProblemHighlightType highlightType, boolean onTheFly) {
        return createProblemDescriptor(psiElement, descriptionTemplate, onTheFly, fix == null ? LocalQuickFix.EMPTY_ARRAY : new LocalQuickFix[]{fix}, highlightType);
    }

    public ProblemDescriptor createProblemDescriptor(PsiElement psiElement, String descriptionTemplate, boolean onTheFly,
                                                     LocalQuickFix[] fixes, ProblemHighlightType highlightType) {
        return new ProblemDescriptorBase(psiElement, psiElement, descriptionTemplate, fixes, highlightType, false, null, onTheFly);
    }

    public ProblemDescriptor createProblemDescriptor(PsiElement psiElement, String descriptionTemplate, boolean showTooltip,
                                                     ProblemHighlightType highlightType, boolean onTheFly, LocalQuickFix... fixes) {
        // The showTooltip flag is dropped here, so every descriptor is built the same way; the
        // platform's descriptor keeps the flag and uses it for the problem's tooltip.
        return new ProblemDescriptorBase(psiElement, psiElement, descriptionTemplate, fixes, highlightType, false, null, onTheFly);
    }

    public ProblemDescriptor createProblemDescriptor(PsiElement psiElement, TextRange rangeInElement, String descriptionTemplate,
                                                     ProblemHighlightType highlightType, boolean onTheFly, LocalQuickFix... fixes) {
        return new ProblemDescriptorBase(psiElement, psiElement, descriptionTemplate, fixes, highlightType, false, rangeInElement, onTheFly);
    }

    public ProblemDescriptor createProblemDescriptor(PsiElement startElement, PsiElement endElement, String descriptionTemplate,
                                                     ProblemHighlightType highlightType, boolean onTheFly, LocalQuickFix... fixes) {
        return new ProblemDescriptorBase(startElement, endElement, descriptionTemplate, fixes, highlightType, false, null, onTheFly);
    }
}
