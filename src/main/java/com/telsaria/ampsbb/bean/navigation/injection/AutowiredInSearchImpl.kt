/*
 * Finds where a class is injected. It collects unique usages of the class across the project's
 * full scope and passes each usage element through one combined recognizer. It keeps only
 * declarations whose unwrapped injected type has the same raw class as the searched class.
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.telsaria.ampjpb.util.findUniqueUsages
import com.intellij.find.findUsages.JavaClassFindUsagesOptions
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock

class AutowiredInSearchImpl(private val project: Project): AutowiredInSearch {

    @RequiresReadLock
    override fun findAutowiredIn(psiClass: PsiClass): List<InjectionDeclaration> {
        val usages = psiClass.findUniqueUsages(JavaClassFindUsagesOptions(project).apply {
            // Import statements are usages of the class but never declarations, so they are
            // excluded from the search.
            isSkipImportStatements = true
            searchScope = GlobalSearchScope.allScope(project)
        })

        // The four recognizers are joined with + into a single recognizer that recognizeInjection
        // applies to each usage.
        val injectionsRecognizer = ContainingClassChecker() +
                FieldInjectionDeclarationRecognizer() +
                LombokFieldInjectionDeclarationRecognizer() +
                MethodParamInjectionDeclarationRecognizer()

        return runReadAction {
            val injections = usages.mapNotNull { usage -> usage.element?.let { recognizeInjection(it, injectionsRecognizer) } }
            val classRawType = PsiTypesUtil.getClassType(psiClass).rawType()
            // Raw types are compared, so type arguments are ignored; for example, List<String>
            // matches a search for List. Unwrapped types that are not PsiClassType are dropped.
            injections.filter { injectionType -> (injectionType.unwrapInjectedClassType() as? PsiClassType)?.rawType() == classRawType }
        }
    }
}
