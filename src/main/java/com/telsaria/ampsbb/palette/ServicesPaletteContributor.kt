/*
 * Supplies palette items for every service bean visible from the current file's module, including
 * its dependencies and libraries. Each bean becomes an autowire item in the Services category with
 * the service icon.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.ModuleUtil
import com.intellij.psi.PsiClass

class ServicesPaletteContributor : BaseSpringPaletteContributor() {

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // Files outside any module yield no items.
        val module = ModuleUtil.findModuleForFile(session.psiFile) ?: return emptyList()
        val project = module.project
        val beanSearch = BeanSearch.getInstance(project)
        // The false argument excludes test sources from the search scope.
        val scope = module.getModuleWithDependenciesAndLibrariesScope(false)
        val beans = beanSearch.queryServices(scope).toList()
        val items = createAutowireBeanItems(
            psiClasses = beans,
            category = SERVICES_CATEGORY,
            icon = SpringIcons.BeanClasses.serviceIcon
        )
        // The sort key joins category and caption, for example "Services-orderService". Items are
        // therefore grouped by category and then ordered by caption.
        return items.sortedBy { "${it.category}-${it.caption}" }
    }

    override fun getQualifierName(psiClass: PsiClass): String? {
        return getAnnotationValue(psiClass, "org.springframework.stereotype.Service") //Service annotation value
            ?: getAnnotationValue(psiClass, "org.springframework.beans.factory.annotation.Qualifier") //@Qualifier annotation value
            ?: javaEEAnnotationValue(psiClass)
    }

    companion object {
        const val SERVICES_CATEGORY = "Services"
    }
}
