package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.backend.kotlin.fqn
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.util.typeSymbol
import com.intellij.openapi.project.Project
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.symbols.KaClassKind
import org.jetbrains.kotlin.analysis.api.symbols.KaClassSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KaNamedClassSymbol
import org.jetbrains.kotlin.analysis.api.types.KaClassType
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtPsiFactory

open class KtEntityWriter(private val project: Project, private val elementFactory: KtPsiFactory) : EntityWriter {

    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    private fun parentToSource(entity: Entity, entityClass: KtClassOrObject) {
        // feature: check if parent == null then remove existing parent

        val parent = entity.parent
        // the first supertype entry that does not resolve to an interface
        val superTypeEntry = entityClass.superTypeListEntries.firstOrNull({ entry ->
            entry.typeReference != null && allowAnalysisFromWriteAction {
                allowAnalysisOnEdt {
                    // The type reference is resolved inside write-action and EDT permission
                    // wrappers, because this code runs while the PSI is being modified.
                    analyze(entry.typeReference!!) {
                        (entry.typeReference!!.typeSymbol() as? KaClassSymbol)?.classKind != KaClassKind.INTERFACE
                    }
                }
            }
        })
        if (parent == null) {
            // When the removed entry is the only supertype, the token just before the list (the
            // colon) is deleted too, so no dangling ": " is left after the class header.
            if (entityClass.superTypeListEntries.size == 1 && superTypeEntry != null) {
                val prevElement = superTypeEntry.parent?.getPrevSiblingIgnoringWhitespace()
                prevElement?.delete()
            }
            superTypeEntry?.delete()
            return
        }
        // Logs and does nothing when the parent entity has no PSI class.
        val psiClass = getEntityPsiClass(parent)
        val superTypeClassFqn = psiClass?.fqn
            ?: return log.warn("PsiClass not found for: ${parent.fqn}")

        if (superTypeEntry != null) {
            val resolvedSuperTypes = allowAnalysisFromWriteAction { allowAnalysisOnEdt {  analyze(entityClass) {
                val classSymbol = entityClass.classSymbol as? KaNamedClassSymbol

                val from = classSymbol?.defaultType?.allSupertypes?.mapNotNull {
                    (it as? KaClassType)?.classId?.asFqNameString()
                }?.toSet() ?: emptyList()

                from
            } } }
            // Ends when the parent is already somewhere in the class's resolved supertype
            // hierarchy, so an inherited parent never gets a second, redundant supertype entry.
            if(superTypeClassFqn in resolvedSuperTypes) return

        }

        // An existing non-interface supertype is replaced rather than kept beside the new one,
        // since a class can extend only one class.
        val newSuperTypeCallEntry = if (superTypeEntry != null) {
            superTypeEntry.replace(elementFactory.createSuperTypeCallEntry("$superTypeClassFqn()"))
        } else {
            entityClass.addSuperTypeListEntry(
                elementFactory.createSuperTypeCallEntry("$superTypeClassFqn()")
            )
        }
        (newSuperTypeCallEntry as KtElement).shortenReferences()
    }
}
