/*
 * Applies a type change to a Kotlin declaration. It resolves the element to its navigation target,
 * converts the canonical Java type text to Kotlin form, and hands the callback to
 * processChangeType as its completion block.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.telsaria.ampjpb.backend.kotlin.convertJavaTypeToKotlinTypeIfNeeded
import com.telsaria.ampjpb.backend.kotlin.processChangeType
import com.telsaria.ampjpb.ui.entity.attr.ChangeTypeService
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.kotlin.psi.KtNamedDeclaration

class KtChangeTypeService : ChangeTypeService {
    override fun migrateType(psiElement: PsiElement, newType: PsiType, scope: GlobalSearchScope, callback: Runnable) {
        // Targets that are not Kotlin named declarations are skipped quietly, so the callback
        // never runs for them.
        val declaration = psiElement.navigationElement as? KtNamedDeclaration ?: return
        val newTypeStr = newType.canonicalText.convertJavaTypeToKotlinTypeIfNeeded(psiElement.project)
        declaration.processChangeType(newTypeStr) {
            callback.run()
        }
    }

    override fun getDeclarationName(psiElement: PsiElement): String? =
        (psiElement.navigationElement as? KtNamedDeclaration)?.name
}
