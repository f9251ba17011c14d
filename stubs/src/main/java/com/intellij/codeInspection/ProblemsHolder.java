// Stand-in for the IntelliJ Platform's ProblemsHolder: collects the problems an inspection finds in a file.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
    private final InspectionManager manager;
    private final PsiFile file;
    private final boolean onTheFly;
    private final List<ProblemDescriptor> problems = new ArrayList<>();

    public ProblemsHolder(InspectionManager manager, PsiFile file, boolean onTheFly) {
        this.manager = manager;
        this.file = file;
        this.onTheFly = onTheFly;
    }

    public void registerProblem(PsiElement element, String descriptionTemplate, LocalQuickFix... fixes) {
        registerProblem(element, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
    }

    public void registerProblem(PsiElement element, String descriptionTemplate, ProblemHighlightType highlightType, LocalQuickFix... fixes) {
        registerProblem(manager.createProblemDescriptor(element, descriptionTemplate, true, highlightType, onTheFly, fixes));
    }

    public void registerProblem(PsiElement element, TextRange rangeInElement, String descriptionTemplate, LocalQuickFix... fixes) {
        registerProblem(manager.createProblemDescriptor(element, rangeInElement, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, onTheFly, fixes));
    }

    public void registerProblem(PsiElement element, String descriptionTemplate, ProblemHighlightType highlightType,
                                TextRange rangeInElement, LocalQuickFix... fixes) {
        registerProblem(manager.createProblemDescriptor(element, rangeInElement, descriptionTemplate, highlightType, onTheFly, fixes));
    }

    public void registerProblem(PsiReference reference, String descriptionTemplate, ProblemHighlightType highlightType) {
        // No fixes are passed on here, unlike the platform, which adds the reference's own quick
        // fixes when it is a LocalQuickFixProvider.
        registerProblem(reference.getElement(), descriptionTemplate, highlightType, reference.getRangeInElement());
    }

    public void registerProblem(ProblemDescriptor problemDescriptor) {
        problems.add(problemDescriptor);
    }

    public List<ProblemDescriptor> getResults() {
        return problems;
    }

    public ProblemDescriptor[] getResultsArray() {
        return problems.toArray(ProblemDescriptor.EMPTY_ARRAY);
    }

    public int getResultCount() {
        return problems.size();
    }

    public boolean hasResults() {
        return !problems.isEmpty();
    }

    public InspectionManager getManager() {
        return manager;
    }

    public PsiFile getFile() {
        return file;
    }

    public Project getProject() {
        return manager.getProject();
    }

    public boolean isOnTheFly() {
        return onTheFly;
    }
}
