/*
 * A language-specific service that collects PSI classes. The default array overload returns each
 * given class together with every class nested in it at any depth, gathered into a set so that
 * duplicates collapse.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile

interface DtoClassFinder : HLanguageService {
    companion object : HLanguageService.Provider<DtoClassFinder>(DtoClassFinder::class.java)

    fun getAllClasses(psiFile: PsiFile): Collection<PsiClass>

    fun getAllClasses(
        classes: Array<PsiClass>
    ): Collection<PsiClass> {
        return classes.flatMap { setOf(it) + getAllInnerClasses(it) }.toSet()

    }

    private fun getAllInnerClasses(
        psiClass: PsiClass
    ): Collection<PsiClass> {
        return psiClass.innerClasses.flatMap { innerClass ->
            setOf(innerClass) + getAllInnerClasses(innerClass)
        }.toSet()
    }
}
