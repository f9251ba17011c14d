/*
 * Rewrites, removes or trims Java annotations in PSI. replace inserts one new annotation per
 * requested name right after the flagged one, optionally carrying over its declared attributes as
 * text, then deletes the original. removeAnnotation deletes the annotation and can optimize the
 * file's imports. Both do their edits inside a write action.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.util.getDeclaredAttributes
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiLiteralExpression
import com.intellij.psi.PsiNameValuePair
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiTypes
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.impl.source.tree.java.PsiLiteralExpressionImpl

internal class JavaAnnotationReplacer(val project: Project) : AnnotationReplacer() {

    override fun replace(psiElement: PsiElement, annotationFqn: String, migrateValueAttr: Boolean) {
        replace(psiElement, listOf(annotationFqn), migrateValueAttr)
    }

    override fun replace(psiElement: PsiElement, annotationFqns: List<String>, migrateValueAttr: Boolean) {

        // An empty list leaves the original annotation untouched, and a non-annotation element is
        // ignored the same way.
        if (annotationFqns.isEmpty()) {
            return
        }
        val problemAnnotation = psiElement as? PsiAnnotation ?: return
        val javaCodeStyleManager = JavaCodeStyleManager.getInstance(project)

        ApplicationManager.getApplication().runWriteAction(Runnable {

            val javaPsiFacade: JavaPsiFacade = JavaPsiFacade.getInstance(project)
            val elementFactory: PsiElementFactory = javaPsiFacade.elementFactory
            // When migrating, the original's declared attributes are copied onto every new
            // annotation. For example, `@Old(name = "x")` gives `@New(name = "x")` once laid out.
            val attributesStr = if (migrateValueAttr) getAttributesAsString(problemAnnotation.getDeclaredAttributes()) else ""

            val addContainerElement = problemAnnotation.parent

            var addAfterAnchor: PsiElement = problemAnnotation
            for (annotationFqn: String in annotationFqns) {
                // Names the owner already carries are skipped to avoid duplicates; if every name
                // is skipped, the original is still deleted.
                if (problemAnnotation.owner?.hasAnnotation(annotationFqn) == true) {
                    continue
                } else {
                    val annotation = elementFactory.createAnnotationFromText(
                            "@${annotationFqn}$attributesStr",
                            problemAnnotation.context)

                    // The anchor moves to each inserted annotation, so the new annotations follow
                    // the original in list order.
                    addAfterAnchor = addContainerElement.addAfter(annotation, addAfterAnchor) as PsiAnnotation
                    javaCodeStyleManager.shortenClassReferences(addAfterAnchor)
                    // The fully qualified name from the text is shortened to a simple name plus
                    // import, then the file's imports are optimized.
                    javaCodeStyleManager.optimizeImports(addAfterAnchor.containingFile)
                }
            }
            // The original is deleted last because it is the first insertion anchor.
            problemAnnotation.delete()
        })
    }

    override fun removeAnnotation(psiElement: PsiElement, optimizeImports: Boolean) {
        val problemAnnotation = psiElement as? PsiAnnotation ?: return

        val containingFile = problemAnnotation.containingFile
        ApplicationManager.getApplication().runWriteAction(Runnable {
            problemAnnotation.delete()
            if (optimizeImports) {
                JavaCodeStyleManager.getInstance(project).optimizeImports(containingFile)
            }
        })
    }

    override fun removeAnnotationAttribute(psiElement: PsiElement, attributeName: String) {
        if (psiElement is PsiAnnotation) {
            // Passing null as the value removes the attribute from the annotation.
            psiElement.setDeclaredAttributeValue(attributeName, null)
        }
    }

    private fun getAttributesAsString(attributes: Collection<PsiNameValuePair>): String {
        // For `@Old(on = true, name = "x", kind = K.A)` this gives `(on =true, name ="x", kind
        // =K.A)`; values that are neither literals nor references become empty text.
        return if (!attributes.isEmpty()) {
            attributes.joinToString(
                    ", ",
                    "(",
                    ")") {
                (if (it.name != null) "${it.name} =" else "") +
                        (when (val value = it.value) {
                            is PsiLiteralExpression -> {
                                val constantValue = value.value
                                // for bool values, don't add quotes
                                if ((it.value as? PsiLiteralExpressionImpl)?.type == PsiTypes.booleanType()) {
                                    constantValue
                                } else {
                                    "\"${constantValue}\""
                                }
                            }
                            is PsiReferenceExpression -> value.text
                            else -> ""
                        })
            }
        } else {
            ""
        }
    }
}
