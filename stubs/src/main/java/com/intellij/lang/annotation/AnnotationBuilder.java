// Stand-in for the IntelliJ Platform's AnnotationBuilder: builds one annotation (range, fixes, attributes) then creates it.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface AnnotationBuilder {
    AnnotationBuilder range(TextRange range);

    AnnotationBuilder range(PsiElement element);

    AnnotationBuilder withFix(IntentionAction fix);

    AnnotationBuilder highlightType(ProblemHighlightType highlightType);

    AnnotationBuilder textAttributes(TextAttributesKey key);

    AnnotationBuilder tooltip(String tooltip);

    AnnotationBuilder needsUpdateOnTyping();

    /** Starts registering a quick fix of the annotation; registerFix() adds it. */
    FixBuilder newLocalQuickFix(com.intellij.codeInspection.LocalQuickFix fix, com.intellij.codeInspection.ProblemDescriptor descriptor);

    void create();

    interface FixBuilder {
        FixBuilder range(TextRange range);

        AnnotationBuilder registerFix();
    }
}
