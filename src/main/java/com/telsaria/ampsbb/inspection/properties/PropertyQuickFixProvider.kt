/*
 * Offers a quick fix for an unresolved plain identifier inside a non-constructor method body of a
 * bean class: it creates a field injected with a Spring @Value placeholder. registerFixes runs the
 * reference through a series of early-return filters and then registers Fix over the identifier's
 * range. When Fix is invoked with an editor, it derives a property key from the identifier text
 * and has BeanInjector add the field inside a write block. It then starts a template over the new
 * field's type and the placeholder key, and moves the caret back to the reference once the
 * template finishes.
 */
package com.telsaria.ampsbb.inspection.properties

import com.telsaria.ampintellij.properties.util.PropertiesUtil
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampintellij.util.indexOfOrNull
import com.telsaria.ampintellij.util.runEditTemplate
import com.telsaria.ampintellij.util.tryFindSuitableType
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.isBeanClass
import com.telsaria.amplicode.analytics.IntentionInvocationListener
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.bean.injection.InjectionCompletionProvider
import com.intellij.codeInsight.daemon.QuickFixActionRegistrar
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInsight.quickfix.UnresolvedReferenceQuickFixProvider
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.JavaTokenType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaCodeReferenceCodeFragment
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PsiUtil
import com.intellij.psi.util.endOffset
import org.jetbrains.uast.UBlockExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UVariable
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getTextRange
import org.jetbrains.uast.toUElement

class PropertyQuickFixProvider : UnresolvedReferenceQuickFixProvider<PsiReference>() {
    override fun getReferenceClass(): Class<PsiReference> {
        return PsiReference::class.java
    }

    override fun registerFixes(ref: PsiReference, registrar: QuickFixActionRegistrar) {
        val element = ref.element
        val project = element.project

        if (ComponentVisibilityFilter.isNotAcceptable(project)) return

        if (!InjectionCompletionProvider.canComplete(element)) return

        // Code fragments that do not accept class references get no fix.
        val copyForCheck = element.containingFile
        if (copyForCheck is PsiJavaCodeReferenceCodeFragment
                && !copyForCheck.isClassesAccepted) {
            return
        }

        val uElement = element.toUElement() ?: return
        val uParent = uElement.uastParent ?: return
        if (uElement is UQualifiedReferenceExpression || uParent is UQualifiedReferenceExpression) {
            // Variable property/method chain
            return
        }
        if (uElement is UCallableReferenceExpression || uParent is UCallableReferenceExpression) {
            // Callable reference, not a property
            return
        }
        // Also skips the identifier when the previous sibling of its parent tree node has the text
        // ".", which is checked on raw node text rather than UAST types.
        if (element.node?.treeParent?.treePrev?.text == ".") {
            return
        }
        // Only references inside a block expression qualify, so field initializers and annotation
        // arguments outside any block return early.
        val block = uElement.getParentOfType<UBlockExpression>(true) ?: return

        // The else branch covers both cases with no enclosing method and constructors, so only
        // ordinary methods reach the bean-class check.
        val ownerMethod = block.getParentOfType<UMethod>(true)
        if (ownerMethod != null && !ownerMethod.isConstructor) {
            val containingClass = ownerMethod.getContainingUClass() ?: return
            if (!containingClass.javaPsi.isBeanClass()) return
        } else {
            return
        }

        // The null third argument is the registrar's optional display key, so no key is passed.
        registrar.register(getFixRange(element), Fix(element), null)
    }

    /**
     * Extends the range by one character when a semicolon directly follows the element; for
     * example, "foo" at 10..13 followed by ";" becomes 10..14.
     */
    private fun getFixRange(element: PsiElement): TextRange {
        val nextSibling = element.nextSibling
        var range = element.textRange
        if (PsiUtil.isJavaToken(nextSibling, JavaTokenType.SEMICOLON)) {
            range = range.grown(1)
        }

        return range
    }

    class Fix(element: PsiElement) : LocalQuickFixAndIntentionActionOnPsiElement(element) {
        override fun getText(): String {
            return "Create @Value(\"\${" + PropertiesUtil.toPropertyKey(startElement.text) + "}\")"
        }

        /**
         * Returns false because invoke opens its own write block and then runs an interactive
         * template, which should not start inside a platform write action.
         */
        override fun startInWriteAction(): Boolean {
            return false
        }

        override fun getFamilyName(): String {
            return "Create property"
        }

        override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
            return IntentionPreviewInfo.EMPTY
        }

        override fun invoke(project: Project, file: PsiFile, editor: Editor?, startElement: PsiElement, endElement: PsiElement) {
            // Without an editor there is nowhere to run the template, so nothing is done.
            if (editor == null) return

            // The class containing the reference is the class that receives the new field.
            val wrapUp = startElement.getContainingClass() ?: return

            IntentionInvocationListener.registerQuickFixInvoked(project, this)

            write(project) {
                val key = PropertiesUtil.toPropertyKey(startElement.text)
                val instance = BeanInjector.getInstance(project, wrapUp, startElement)
                // A null result skips the template step and leaves only the injected field.
                val resultField = instance.injectApplicationProperty(wrapUp, startElement.text, key, tryFindSuitableType(startElement))

                resultField?.toUElement(UVariable::class.java)?.let { resultUField ->
                    val typeRef = resultUField.typeReference ?: return@let

                    val annotationName = "org.springframework.beans.factory.annotation.Value"
                    val annotation = resultUField.findAnnotation(annotationName)
                    val annotationPropExpr = annotation?.findAttributeValue("value") ?: return@let
                    val annotationRange = annotationPropExpr.getTextRange() ?: return@let
                    // skip the opening quote of the annotation value
                    val annotationOffset = annotationRange.startOffset + 1
                    // Removing the quotes makes the character indices below relative to
                    // annotationOffset.
                    val annotationText = annotationPropExpr.sourcePsi?.text?.trim('"') ?: return@let
                    val startPropertyIdx = annotationText.indexOfOrNull('{') ?: return@let
                    // Worked example: the quote is at 100, so annotationOffset is 101, and the
                    // text "${foo.bar}" has '{' at index 1 and '}' at index 9. That gives a start
                    // of 103 at 'f' and an exclusive end of 110 at '}', which selects just
                    // "foo.bar".
                    val startProperyOffset = annotationOffset + startPropertyIdx + 1
                    val endPropertyIdx = annotationText.indexOfOrNull('}') ?: return@let
                    val endProperyOffset = annotationOffset + endPropertyIdx

                    // Holds the field's type range followed by the key range; listOfNotNull drops
                    // a missing type range.
                    val segments = listOfNotNull(
                            typeRef.getTextRange(),
                            TextRange(startProperyOffset, endProperyOffset)
                    )

                    val targetSourcePsi = resultUField.sourcePsi ?: return@let

                    targetSourcePsi.runEditTemplate(editor, segments, object : TemplateEditingAdapter() {
                        override fun templateFinished(template: Template, brokenOff: Boolean) {
                            // Runs whether the template completed or was broken off, returning the
                            // caret to the end of the original reference and centring it in the
                            // view.
                            editor.caretModel.moveToOffset(endElement.endOffset)
                            editor.scrollingModel.scrollToCaret(ScrollType.CENTER)
                        }
                    })
                }
            }
        }
    }
}
