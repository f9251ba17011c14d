/*
 * Completion item for an exists method on an entity that has no repository yet. Once the base
 * insertion is done, a later event-dispatch task creates the repository class and delegates to
 * NewEntityExistsRepoMethodLookupItem with the same context.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.JpaIcons
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiClass

class NewEntityExistsRepoMethodAndCreateRepoLookupItem(
    entityClass: PsiClass
) : BaseLookupCreateRepoAndMethodElement("exists", JpaIcons.SpringData.FindInstance, entityClass) {

    override fun handleInsert(context: InsertionContext) {
        super.handleInsert(context)
        val entityClass = entityClass ?: return
        ApplicationManager.getApplication().invokeLater {
            // If repository creation yields null, the task stops and nothing more is inserted.
            val repoClazz = InjectionHelper.createRepositoryClass(entityClass) ?: return@invokeLater
            NewEntityExistsRepoMethodLookupItem(repoClazz).handleInsert(context)
        }
    }

}
