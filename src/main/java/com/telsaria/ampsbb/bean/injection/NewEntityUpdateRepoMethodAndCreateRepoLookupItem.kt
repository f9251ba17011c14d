/*
 * Completion item shown as "update" for an entity: after the base insert, it creates a repository
 * class for that entity and passes the same insertion context to a
 * NewEntityUpdateRepoMethodLookupItem built on the new class.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.JpaIcons
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiClass

class NewEntityUpdateRepoMethodAndCreateRepoLookupItem(
        entityClass: PsiClass
) : BaseLookupCreateRepoAndMethodElement(
        "update",
        JpaIcons.SpringData.Update,
        entityClass

) {
    override fun handleInsert(context: InsertionContext) {
        super.handleInsert(context)

        val entityClass = entityClass ?: return
        // Queued for later on the UI thread; if repository creation yields null, nothing further
        // happens.
        ApplicationManager.getApplication().invokeLater {

            val createdRepoClass = InjectionHelper.createRepositoryClass(entityClass) ?: return@invokeLater

            val repoMethodLookupItem = NewEntityUpdateRepoMethodLookupItem(createdRepoClass)

            repoMethodLookupItem.handleInsert(context)
        }
    }
}
