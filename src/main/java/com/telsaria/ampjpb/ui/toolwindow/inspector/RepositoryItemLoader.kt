/*
 * Builds the inspector property rows for a repository model. The rows come in a fixed order:
 * package, class name, parent repository, and then a specification row. The specification row is
 * added only when HProjectUtils reports the class's project and module as JPA.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.model.RepositoryPsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader.InspectorItemLoader
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.ClassNameModelItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed.ClassPackageModelItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.ParentRepoItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.SpecificationRepoItem
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import kotlin.reflect.KClass

class RepositoryItemLoader : InspectorItemLoader<RepositoryPsi>() {
    override val modelClass: KClass<RepositoryPsi>
        get() = RepositoryPsi::class

    override fun getItems(model: RepositoryPsi): List<PTableItem<*>> {
        // A new list is built on every call, so each row is made from the model as it is now.
        val res = mutableListOf<PTableItem<*>>()
        val project = model.psiClass.project
        val module = model.psiClass.module()

        res += ClassPackageModelItem(project, model)
        res += ClassNameModelItem(project, model)

        res += ParentRepoItem(model)

        // For a project that is not JPA, the list ends with the parent repository row and holds
        // three items instead of four.
        if (HProjectUtils.isJpaProject(project, module)) {
            res += SpecificationRepoItem(model)
        }
        return res
    }
}
