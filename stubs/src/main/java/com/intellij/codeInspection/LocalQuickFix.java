// Stand-in for the IntelliJ Platform's LocalQuickFix: a fix of a problem in a file.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.FileModifier;
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public interface LocalQuickFix extends QuickFix<ProblemDescriptor>, FileModifier {
    LocalQuickFix[] EMPTY_ARRAY = new LocalQuickFix[0];

    default IntentionPreviewInfo generatePreview(Project project, ProblemDescriptor previewDescriptor) {
        // Always EMPTY; the platform's default applies the fix to a preview copy and shows a diff.
        return IntentionPreviewInfo.EMPTY;
    }

    @Override
    default boolean startInWriteAction() {
        return true;
    }

    @Override
    default PsiElement getElementToMakeWritable(com.intellij.psi.PsiFile currentFile) {
        return currentFile;
    }

    /** The fixes that are not null. */
    static LocalQuickFix[] notNullElements(LocalQuickFix... fixes) {
        return java.util.Arrays.stream(fixes).filter(java.util.Objects::nonNull).toArray(LocalQuickFix[]::new);
    }
}
