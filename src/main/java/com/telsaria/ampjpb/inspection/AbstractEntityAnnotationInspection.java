/*
 * Implements checkFile once for a family of entity inspections. It filters files, walks the file's
 * classes through UAST so Java and Kotlin sources are handled alike, and asks the subclass which
 * classes apply, which elements to flag, and which fixes and highlight type to use. Subclasses
 * supply only these hooks, and every problem they produce carries the same message.
 */
package com.telsaria.ampjpb.inspection;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.telsaria.ampintellij.util.ComponentVisibilityFilter;
import com.telsaria.ampjpb.util.EntityUtil;
import com.telsaria.ampjpb.util.HProjectUtils;
import com.intellij.openapi.module.ModuleUtilCore;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UFile;
import org.jetbrains.uast.UastContextKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the inspections of classes carrying an entity annotation (entity, mapped superclass,
 * embeddable): each such class of the file that the subclass applies to gets one problem on each
 * element the subclass names, with the subclass's message and fixes.
 */
public abstract class AbstractEntityAnnotationInspection extends JpaLocalInspectionTool {

    protected boolean isInspectionAvailable(@NotNull PsiFile file) {
        // Requires a class-owning file in a module that counts as a JPA project, and a project the
        // visibility filter accepts.
        return file instanceof PsiClassOwner
                && HProjectUtils.isJpaProject(file.getProject(), ModuleUtilCore.findModuleForPsiElement(file))
                && !ComponentVisibilityFilter.isNotAcceptable(file.getProject());
    }

    public abstract String getProblemDescriptorMessage();

    /**
     * Called only for classes EntityUtil already reports as entities, so it only needs to narrow
     * that set.
     */
    protected abstract boolean isApplyInspection(@NotNull PsiClass psiClass);

    /**
     * Entries may be null or non-physical; checkFile skips both.
     */
    protected abstract PsiElement @NotNull [] getProblemPsiElements(@NotNull UClass uClass);

    protected LocalQuickFix @NotNull [] getFixes(@NotNull UClass entityClass, @NotNull PsiElement psiElement) {
        return LocalQuickFix.EMPTY_ARRAY;
    }

    /**
     * A null return falls back to GENERIC_ERROR_OR_WARNING in checkFile.
     */
    @Nullable
    protected ProblemHighlightType getProblemHighlightType() {
        return ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
    }

    @Override
    public ProblemDescriptor @Nullable [] checkFile(@NotNull PsiFile file, @NotNull InspectionManager manager, boolean isOnTheFly) {
        if (!isInspectionAvailable(file)) {
            // Null means the inspection did not run on this file, while a run that finds nothing
            // returns an empty array.
            return null;
        }
        UFile uFile = UastContextKt.toUElement(file, UFile.class);
        if (uFile == null) {
            return null;
        }
        List<ProblemDescriptor> problems = new ArrayList<>();
        for (UClass uClass : uFile.getClasses()) {
            PsiClass psiClass = uClass.getJavaPsi();
            if (!EntityUtil.isEntity(psiClass) || !isApplyInspection(psiClass)) {
                continue;
            }
            ProblemHighlightType highlightType = getProblemHighlightType();
            for (PsiElement element : getProblemPsiElements(uClass)) {
                // A non-physical element has no place in the file's own text to highlight, so it
                // gets no problem.
                if (element == null || !element.isPhysical()) {
                    continue;
                }
                problems.add(manager.createProblemDescriptor(element, getProblemDescriptorMessage(), isOnTheFly,
                        getFixes(uClass, element),
                        highlightType != null ? highlightType : ProblemHighlightType.GENERIC_ERROR_OR_WARNING));
            }
        }
        return problems.toArray(ProblemDescriptor.EMPTY_ARRAY);
    }
}
