/*
 * The palette calls accepts first and findItems afterwards, so groups appear only while the caret
 * is in a class that BeanSearch treats as a bean. findItems walks the categories in order and maps
 * each one to its library through library(). addItem then keeps or drops each group, so the result
 * is an ordered list with the missing libraries left out.
 */
package com.telsaria.ampsbb.palette.bean.autowire

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SpringClassCategoryResolver
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.module.Module
import com.telsaria.ampintellij.util.EditorUtils
import javax.swing.Icon

/**
 * The autowire groups of the Spring component palette, one per bean category in
 * SpringClassCategoryResolver's order; a category tied to a library is offered only when the
 * module has it. Choosing a group opens the autowire wizard on that group.
 */
open class AutowirePaletteContributor : PaletteContributor {

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        // No focused class, for example with the caret outside any class, means the contributor is
        // not offered.
        val focusedPsiClass = EditorUtils.getFocusedPsiClass(session.psiFile, session.editor) ?: return false
        return BeanSearch.isBean(focusedPsiClass)
    }

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        val module = session.psiFile.module
        val icon = SpringIcons.Actions.autowireBean
        // mapNotNull drops the groups that addItem refuses; the rest keep the order of
        // categoryOrder.
        return SpringClassCategoryResolver.categoryOrder.mapNotNull { category ->
            addItem(category, library(category, module), module, icon)
        }
    }

    /**
     * A group for a library present in the module; without a library (or module) to check, the
     * group is always given.
     */
    open fun addItem(name: String, library: CandidateDependency?, module: Module?, icon: Icon): ComponentGroupItem? {
        // Example: SECURITY in a module without the security dependency is dropped. A file with no
        // module shows every category.
        if (module == null || library == null || module.hasDependency(library)) {
            return ComponentGroupItem(name, icon, CATEGORY)
        }
        return null
    }

    override fun contributorType(): PaletteContributorModelType = PaletteContributorModelType.OTHER

    private fun library(category: String, module: Module?): CandidateDependency? = when (category) {
        SpringClassCategoryResolver.DATA -> CandidateDependencies.Spring.dataCommons
        SpringClassCategoryResolver.SECURITY -> CandidateDependencies.Spring.security
        // The Kafka candidate depends on the project, so it needs the module. With no module the
        // library is null, and the group is kept.
        SpringClassCategoryResolver.KAFKA -> module?.let { CandidateDependencies.Spring.kafka.byOrDefault(it.project) }
        SpringClassCategoryResolver.ACTUATE -> CandidateDependencies.Spring.actuator
        else -> null
    }

    companion object {
        /**
         * Passed to every ComponentGroupItem as its palette category.
         */
        const val CATEGORY = "Autowire"
    }
}
