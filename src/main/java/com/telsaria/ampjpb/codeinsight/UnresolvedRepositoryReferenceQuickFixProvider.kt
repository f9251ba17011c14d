/*
 * Offers a create-repository quick fix when the unresolved reference text ends with the repository
 * name postfix from the project's plugin settings, so with postfix Repository the name
 * OwnerRepository qualifies.
 */
package com.telsaria.ampjpb.codeinsight

import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.psi.PsiReference

class UnresolvedRepositoryReferenceQuickFixProvider : UnresolvedClassReferenceQuickFixEP {

    override fun createQuickFixes(ref: PsiReference): List<IntentionAction> {
        val projectConfig = JpaPluginProjectConfig.getInstance(ref.element.project)
        val repoNamePostfix = projectConfig.state.repositoryClassNamePostfix
        val refText = ref.element.text

        if (refText.endsWith(repoNamePostfix)) {
            return listOf(CreateRepositoryFix(ref))
        }
        return emptyList()
    }
}
