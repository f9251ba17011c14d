/*
 * Rewrites Kotlin annotation entries for quick fixes: swapping one annotation for another,
 * splitting one into several, deleting one, or dropping a single argument. Each method first
 * checks that the element is a KtAnnotationEntry and silently returns if not. All edits then run
 * inside an application write action. New entries are built from text with KtPsiFactory,
 * optionally take over the old arguments, and after insertion get their references shortened
 * before the containing file's imports are optimized.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.backend.kotlin.getFqn
import com.telsaria.ampjpb.backend.kotlin.removeArgument
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.intellij.codeInsight.actions.OptimizeImportsProcessor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtModifierList
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtValueArgument

class KtAnnotationReplacer(val project: Project) : AnnotationReplacer() {

    override fun replace(psiElement: PsiElement, annotationFqn: String, migrateValueAttr: Boolean) {
        val problemAnnotation = (psiElement as? KtAnnotationEntry) ?: return
        ApplicationManager.getApplication().runWriteAction {
            val ktPsiFactory = KtPsiFactory(project, false)
            val newAnnotation = ktPsiFactory.createAnnotationEntry("@$annotationFqn")
            if (problemAnnotation.valueArguments.isNotEmpty()) {
                newAnnotation.add(ktPsiFactory.createCallArguments("()"))
            }
            if (migrateValueAttr) {
                problemAnnotation.valueArguments
                        .forEach { newAnnotation.valueArgumentList?.addArgument(it as KtValueArgument) }
            }
            // The file is read before replace because the old entry is detached from the tree once
            // it has been replaced.
            val containingFile = problemAnnotation.containingFile
            // replace returns the element actually placed in the tree, and shortenReferences must
            // run on that element, not on the factory-built copy.
            val element = problemAnnotation.replace(newAnnotation) as KtAnnotationEntry
            element.shortenReferences()
            val optimizeImportsProcessor = OptimizeImportsProcessor(project, containingFile)
            optimizeImportsProcessor.run()
        }
    }

    override fun replace(psiElement: PsiElement, annotationFqns: List<String>, migrateValueAttr: Boolean) {
        val problemAnnotation = (psiElement as? KtAnnotationEntry) ?: return
        ApplicationManager.getApplication().runWriteAction {
            val ktPsiFactory = KtPsiFactory(project, false)
            // If the entry is not directly inside a modifier list, the write action ends with no
            // change and the problem annotation is kept.
            val parent = (problemAnnotation.parent as? KtModifierList) ?: return@runWriteAction
            // each new annotation is inserted after the previous one to keep the given order
            var anchor: PsiElement = problemAnnotation
            // Holds the fully qualified names of annotations already on the declaration, so
            // requested names found here are skipped. It is computed once, so a name repeated in
            // annotationFqns is added each time.
            var existingAnnotations = parent.children
                .filterIsInstance<KtAnnotationEntry>()
                .map { it.getFqn() }

            // Example: for [A, B] where B is already present, only @A is inserted after the
            // problem entry, and then the problem entry is deleted.
            annotationFqns.forEach { fqn ->
                if (!existingAnnotations.contains(fqn)) {
                    val newAnnotation = ktPsiFactory.createAnnotationEntry("@$fqn")
                    if (problemAnnotation.valueArguments.isNotEmpty()) {
                        newAnnotation.add(ktPsiFactory.createCallArguments("()"))
                    }
                    if (migrateValueAttr) {
                        problemAnnotation.valueArguments
                            .forEach { newAnnotation.valueArgumentList?.addArgument(it as KtValueArgument) }
                    }
                    val containingFile = problemAnnotation.containingFile
                    val element = parent.addAfter(newAnnotation, anchor) as KtAnnotationEntry
                    element.shortenReferences()
                    anchor = element
                    val optimizeImportsProcessor = OptimizeImportsProcessor(project, containingFile)
                    optimizeImportsProcessor.run()
                }
            }
            // The original entry is deleted only after every new entry has been placed, because it
            // serves as the first anchor.
            problemAnnotation.delete()
        }
    }

    /**
     * Imports are optimized only when optimizeImports is true; the deletion itself always happens.
     */
    override fun removeAnnotation(psiElement: PsiElement, optimizeImports: Boolean) {
        val problemAnnotation = (psiElement as? KtAnnotationEntry) ?: return
        ApplicationManager.getApplication().runWriteAction {
            val containingFile = problemAnnotation.containingFile
            problemAnnotation.delete()
            if (optimizeImports) {
                val optimizeImportsProcessor = OptimizeImportsProcessor(project, containingFile)
                optimizeImportsProcessor.run()
            }
        }
    }

    /**
     * Argument removal is delegated to the removeArgument extension under a write action, and
     * imports are not touched.
     */
    override fun removeAnnotationAttribute(psiElement: PsiElement, attributeName: String) {
        val problemAnnotation = (psiElement as? KtAnnotationEntry) ?: return
        ApplicationManager.getApplication().runWriteAction {
            problemAnnotation.removeArgument(attributeName)
        }
    }
}
