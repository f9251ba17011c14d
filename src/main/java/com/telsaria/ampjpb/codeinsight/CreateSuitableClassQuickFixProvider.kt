/*
 * Registers quick fixes for unresolved references whose text starts with an uppercase letter and
 * whose parent is not an annotation, in Spring Data projects or in JPA projects accepted by
 * ComponentVisibilityFilter. Fixes come from each UnresolvedClassReferenceQuickFixEP extension in
 * order. An extension that contributes fixes and reports itself as a loner stops the rest from
 * being asked.
 */
package com.telsaria.ampjpb.codeinsight

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.daemon.QuickFixActionRegistrar
import com.intellij.codeInsight.quickfix.UnresolvedReferenceQuickFixProvider
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiReference

class CreateSuitableClassQuickFixProvider: UnresolvedReferenceQuickFixProvider<PsiReference>() {
    override fun getReferenceClass(): Class<PsiReference> = PsiReference::class.java

    override fun registerFixes(ref: PsiReference, registrar: QuickFixActionRegistrar) {
        val element = ref.element
        // Empty element text gives null, so nothing is registered.
        element.text.firstOrNull()?.let { first ->
            val project = element.project
            // && binds tighter than ||, so the visibility filter applies only to the JPA check and
            // not to Spring Data projects.
            if (first.isLetter()
                && first.isUpperCase()
                && (HProjectUtils.isSpringDataProject(project)
                        || HProjectUtils.isJpaProject(project, element.module())
                            && !ComponentVisibilityFilter.isNotAcceptable(project))
                && element.parent !is PsiAnnotation
            ) {
                val extensions = UnresolvedClassReferenceQuickFixEP.EP_NAME.extensions
                for (extension in extensions) {
                    val quickFixes = extension.createQuickFixes(ref)
                    if (quickFixes.isNotEmpty()) {
                        for (quickFix in quickFixes) {
                            registrar.register(quickFix)
                        }
                        // An extension that returned no fixes never ends the loop, even if it is a
                        // loner.
                        if (extension.isLonerFix()) {
                            break
                        }
                    }
                }
            }
        }
    }
}
