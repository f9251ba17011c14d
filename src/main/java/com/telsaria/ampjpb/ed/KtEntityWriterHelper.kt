/*
 * Inserts a Kotlin annotation entry into a declaration at a position chosen by the project's JPA
 * annotation comparator, then adds a line break beside the new entry. Inside the write-action and
 * EDT analysis permission wrappers, it resolves the qualified names of the annotations already on
 * the declaration and of the new entry. It then asks the comparator for an anchor annotation,
 * using attribute rules or entity rules depending on isAttribute. If the anchor is found on the
 * declaration, the entry is placed right after it; otherwise addAnnotationEntry places it. One
 * instance exists per project, reached through getInstance.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.ed.annotation.JpaAnnotationComparator
import com.telsaria.ampjpb.util.getAnnotationFqName
import com.telsaria.ampjpb.util.findAnnotation
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtPsiFactory

@Service(Service.Level.PROJECT)
class KtEntityWriterHelper(private val project: Project) {

    private val elementFactory
        get() = KtPsiFactory(project, false)

    /**
     * This can be null because of the safe calls below; with no comparator there is no anchor, so
     * the entry always goes through addAnnotationEntry.
     */
    private val annotationComparator
        get() = JpaAnnotationComparator.getInstance(project)

    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    fun addAnnotation(
        ktDeclaration: KtDeclaration,
        annotationEntry: KtAnnotationEntry,
        isAttribute: Boolean
    ): KtAnnotationEntry {
        val modifierList = ktDeclaration.modifierList
        // Stays true unless the annotation is placed right after an anchor annotation
        var addedToStart = true
        val element: PsiElement = if (modifierList != null) {
            // mapNotNull drops entries whose qualified name cannot be resolved, so the comparator
            // only sees the names that did resolve.
            val existingFqNameAnnotations = modifierList
                .annotationEntries
                .mapNotNull { entry ->
                    allowAnalysisFromWriteAction {
                        allowAnalysisOnEdt {
                            analyze(entry) {
                                getAnnotationFqName(entry)
                            }
                        }
                    }
                }

            val module = annotationEntry.module()
            // If the new entry's name cannot be resolved, this throws IllegalArgumentException
            // before the declaration's PSI is changed.
            val fqName = allowAnalysisFromWriteAction {
                allowAnalysisOnEdt {
                    analyze(annotationEntry) {
                        getAnnotationFqName(annotationEntry)
                    }
                }
            } ?: throw IllegalArgumentException("Could not get annotation entry qualified name")

            val innerAnnotFqName: String? = if (isAttribute) {
                annotationComparator?.getAttributeAnchorAnnotation(
                    fqName,
                    existingFqNameAnnotations,
                    ktDeclaration.project,
                    module
                )
            } else {
                annotationComparator?.getEntityAnchorAnnotation(
                    fqName,
                    existingFqNameAnnotations,
                    ktDeclaration.project,
                    module
                )
            }

            if (innerAnnotFqName != null) {
                val anchorAnnotation = allowAnalysisFromWriteAction {
                    allowAnalysisOnEdt {
                        analyze(ktDeclaration) {
                            findAnnotation(ktDeclaration, innerAnnotFqName)
                        }
                    }
                }
                // The comparator may name an anchor that findAnnotation does not locate on this
                // declaration; in that case this falls back to addAnnotationEntry.
                if (anchorAnnotation != null) {
                    addedToStart = false
                    modifierList.addAfter(annotationEntry, anchorAnnotation)
                } else {
                    ktDeclaration.addAnnotationEntry(annotationEntry)
                }
            } else {
                ktDeclaration.addAnnotationEntry(annotationEntry)
            }
        } else {
            ktDeclaration.addAnnotationEntry(annotationEntry)
        }

        // The result is the inserted PSI element returned by addAfter or addAnnotationEntry, not
        // the annotationEntry argument, and it is cast on the assumption that both calls yield a
        // KtAnnotationEntry.
        val annotAdded = element as KtAnnotationEntry
        // An entry added at the start gets a newline after it, so it sits on its own line above
        // the following modifiers. An entry placed after an anchor gets the newline before it, so
        // it starts a new line below that anchor.
        if (addedToStart) {
            annotAdded.parent.addAfter(elementFactory.createNewLine(1), annotAdded)
        } else {
            annotAdded.parent.addBefore(elementFactory.createNewLine(1), annotAdded)
        }
        return annotAdded
    }

    companion object {
        fun getInstance(project: Project): KtEntityWriterHelper = project.service()
    }

}
