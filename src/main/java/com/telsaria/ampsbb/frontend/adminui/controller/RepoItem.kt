/*
 * Models the repository options offered for selection: either a repository class that already
 * exists or one still to be created from a creation model. Both report whether the repository uses
 * JPA specifications. An existing class defers that check until doHeavyComputations runs, so the
 * flag reads false before then; a new item simply echoes the model's useSpecification setting.
 * Existing items render through ClassItemBase, and new ones delegate to a new-class renderer built
 * from the model's name and package.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampjpb.action.creation.repository.RepositoryCreator
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.smartPointer
import com.telsaria.ampsbb.frontend.adminui.controller.operation.ClassItemBase
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.util.concurrency.annotations.RequiresReadLock

sealed interface RepoItem : SimpleRenderableItem {
    val isJpaSpecificationExecutor: Boolean
    fun doHeavyComputations()

    class Existing @RequiresReadLock constructor(psiClass: PsiClass) : ClassItemBase(psiClass), RepoItem {
        private val isJpaSpecificationExecutorComputation = lazy { psiClass.isJpaSpecificationExecutor() }
        // The getter never forces the lazy value itself, so reads stay cheap and give false until
        // doHeavyComputations has run.
        override val isJpaSpecificationExecutor: Boolean get() = isJpaSpecificationExecutorComputation.isInitialized() && isJpaSpecificationExecutorComputation.value
        override fun doHeavyComputations() {
            isJpaSpecificationExecutorComputation.value // compute eagerly so later reads see the result
        }
    }

    class New(val model: RepositoryCreator.Repository, targetDirectory: PsiDirectory, val language: SourceLanguage) :
        RepoItem, SimpleRenderableItem by SimpleRenderableItem.newClass(model.className, model.packageName, AllIcons.Nodes.Interface) {
        val targetDirectory: PsiDirectory by targetDirectory.smartPointer()
        /**
         * Throws IllegalArgumentException, naming the model, when the model's entity has no
         * resolved class.
         */
        val entityClass: PsiClass get() = requireNotNull(model.entity.psiClass) { "Internal error, entity class for new repository not found: $model" }
        override val isJpaSpecificationExecutor: Boolean get() = model.useSpecification
        override fun doHeavyComputations() {
            //New repo cannot be heavy
        }
    }

    companion object {
        val emptyList: List<RepoItem> = emptyList()
    }
}
