/*
 * Base annotator that flags string literals whose hard references, of a type chosen by the
 * subclass, fail to resolve. annotate filters down to literal expressions that are injection hosts
 * with children, then checks each reference of the chosen type. Each unresolved reference gets a
 * warning in wrong-reference colors along with the reference's own quick fixes. An exception other
 * than a control-flow one is logged as a warning, and any exception ends the check of that
 * element.
 */
package com.telsaria.ampjpb.reference.hard;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.diagnostic.ControlFlowException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;

public abstract class LiteralExpressionsAnnotator implements Annotator {
    private static final Logger log = Logger.getInstance(LiteralExpressionsAnnotator.class);

    /**
     * Subclasses pick the StringLiteralHardReference subtype checked here; references of other
     * types on the same literal are ignored.
     */
    protected abstract Class<? extends StringLiteralHardReference> getHardReferenceClass();

    @Override
    public void annotate(@NotNull final PsiElement element, @NotNull AnnotationHolder holder) {
        // Three filters: only elements that have children and are both injection hosts and literal
        // expressions go on to the reference checks.
        if (element.getChildren().length == 0) {
            return;
        }

        if (!(element instanceof PsiLanguageInjectionHost)) {
            return;
        }

        if (!(element instanceof PsiLiteralExpression)) {
            return;
        }

        try {
            for (PsiReference ref : element.getReferences()) {
                if (getHardReferenceClass().isInstance(ref)) {
                    if (ref instanceof PsiReferenceBase.Poly poly) {
                        ResolveResult[] resolveResults = poly.multiResolve(false);

                        // A poly reference counts as resolved when it has two or more results, or
                        // exactly one result with a non-null element; zero results, or a single
                        // result whose element is null, fall through to the warning.
                        if (resolveResults.length > 1 || (resolveResults.length == 1 && resolveResults[0].getElement() != null)) {
                            continue;
                        }

                        // The cast holds because the isInstance check above matched a
                        // StringLiteralHardReference subtype.
                        annotateInvalidStringReference(element, (StringLiteralHardReference) ref, holder);
                    } else if (ref.resolve() == null) {
                        annotateInvalidStringReference(element, (StringLiteralHardReference) ref, holder);
                    }
                }
            }
        } catch (Exception e) {
            // Control-flow exceptions, such as cancellation, are dropped without logging; either
            // way the remaining references of this element go unchecked.
            if (!(e instanceof ControlFlowException)) {
                log.warn(e);
            }
        }
    }

    private void annotateInvalidStringReference(PsiElement element, StringLiteralHardReference ref, AnnotationHolder holder) {
        InspectionManager inspectionManager = InspectionManager.getInstance(element.getProject());

        // The message pattern is used verbatim as the warning text, with no arguments formatted
        // into it.
        String message = ref.getUnresolvedMessagePattern();

        AnnotationBuilder builder = holder
                .newAnnotation(HighlightSeverity.WARNING, message)
                .range(ref.getRangeInElement().shiftRight(element.getTextOffset()))
                .textAttributes(CodeInsightColors.WRONG_REFERENCES_ATTRIBUTES);

        LocalQuickFix[] quickFixes = ref.getQuickFixes();

        // Fixes are attached only to physical elements that have at least one fix; the shared
        // descriptor covers the whole literal and holds no fixes itself, and each fix is
        // registered over the literal's full text range.
        if (quickFixes.length != 0 && element.isPhysical()) {
            ProblemDescriptor problemDescriptor = inspectionManager.createProblemDescriptor(
                    element,
                    message,
                    true,
                    LocalQuickFix.EMPTY_ARRAY,
                    ProblemHighlightType.ERROR
            );

            for (LocalQuickFix quickFix : quickFixes) {
                builder = builder.newLocalQuickFix(quickFix, problemDescriptor)
                        .range(element.getTextRange())
                        .registerFix();
            }
        }

        builder.create();
    }
}
