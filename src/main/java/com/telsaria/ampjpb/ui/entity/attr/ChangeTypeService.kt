package com.telsaria.ampjpb.ui.entity.attr

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScope

/**
 * Language provider for Change Type refactoring with common function required for refactoring processor.
 */
interface ChangeTypeService : HLanguageService {

    /**
     * Resolves the implementation for the language of a given element.
     */
    companion object : HLanguageService.Provider<ChangeTypeService>(ChangeTypeService::class.java)

    /**
     * Finds all usages of [psiElement] and updates corresponding locations according to a new [newType]
     * if necessary.
     */
    fun migrateType(psiElement: PsiElement,
                    newType: PsiType,
                    scope: GlobalSearchScope,
                    callback: Runnable)

    /**
     * Returns a name of the [PsiElement] to display.
     */
    fun getDeclarationName(psiElement: PsiElement): String?

}
