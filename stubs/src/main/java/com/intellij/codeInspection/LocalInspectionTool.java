// Stand-in for the IntelliJ Platform's LocalInspectionTool: finds problems in one file, through a PSI visitor or checkFile.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;

import java.util.List;

public abstract class LocalInspectionTool extends InspectionProfileEntry {
    public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
        return new PsiElementVisitor() {
            @Override
            public void visitFile(PsiFile file) {
                ProblemDescriptor[] problems = checkFile(file, holder.getManager(), isOnTheFly);
                if (problems != null) {
                    for (ProblemDescriptor problem : problems) holder.registerProblem(problem);
                }
            }
        };
    }

    public ProblemDescriptor[] checkFile(PsiFile file, InspectionManager manager, boolean isOnTheFly) {
        return null;
    }

    public boolean runForWholeFile() {
        return false;
    }

    public boolean isAvailableForFile(PsiFile file) {
        return true;
    }

    public String getID() {
        return getShortName();
    }

    /** Runs the inspection over a file: its visitor over every element (checkFile through the file). */
    public List<ProblemDescriptor> processFile(PsiFile file, InspectionManager manager) {
        ProblemsHolder holder = new ProblemsHolder(manager, file, false);
        if (!isAvailableForFile(file)) return holder.getResults();
        PsiElementVisitor visitor = buildVisitor(holder, false);
        file.accept(new PsiRecursiveElementWalkingVisitor() {
            @Override
            public void visitElement(PsiElement element) {
                element.accept(visitor);
                super.visitElement(element);
            }
        });
        return holder.getResults();
    }
}
