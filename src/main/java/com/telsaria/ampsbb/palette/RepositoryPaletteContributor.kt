/*
 * Lists every repository bean visible from the current file's module as an autowire item in one
 * Repositories category. Files outside a module get no items.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.palette.bean.AutowireBeanItem
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.ModuleUtil

class RepositoryPaletteContributor : BaseSpringPaletteContributor() {

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        val psiFile = session.psiFile
        val module = ModuleUtil.findModuleForFile(psiFile) ?: return emptyList()

        // Passing false leaves test sources out of the scope, while dependencies and libraries are
        // searched.
        val searchScope = module.getModuleWithDependenciesAndLibrariesScope(false)

        val beans = BeanSearch.getInstance(module.project).queryRepositories(searchScope)

        return beans
            .map { AutowireBeanItem(it, REPOSITORIES_CATEGORY, SpringIcons.BeanClasses.repositoryIcon) }
            .toList()
            .sortedBy { "${it.category}-${it.caption}" }
    }

    companion object {
        val REPOSITORIES_CATEGORY = "Repositories"
    }
}
