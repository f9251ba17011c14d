/*
 * Builds the tree node for one persistence unit, whose children are entity sections for the
 * entities found in the search scope that a subclass supplies. Each time children are requested,
 * entities in one of the unit's declared packages become scanned sections, and entities listed by
 * name become added sections. The merged list is deduplicated and sorted by class name. Declared
 * packages that matched no entity are checked along the way, and if any of them cannot be resolved
 * as a package, the node's presentation switches to error styling with a tooltip.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampintellij.ui.structure.OrderSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.model.EntityPsi
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

abstract class PersistenceUnitSection(
        project: Project,
        val persistenceUnit: PersistenceUnit,
        viewSettings: ViewSettings = ViewSettings.DEFAULT
) : HSection<PersistenceUnit>(project, persistenceUnit, viewSettings), OrderSection {

    private val entitySearch = EntitySearch.getInstance(project)

    /**
     * The list is rebuilt on every call, because entitySection is a getter that searches again.
     * For example, entities Order and Customer come back as Customer, then Order.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return entitySection.distinct()
                .sortedBy { it.entity.className }
                .toList()
    }

    abstract val searchScope: GlobalSearchScope

    private val entitySection: List<JpaEntitySection>
        get() {
            val entities = entitySearch.getEntities(searchScope)

            val scannedEntities = ArrayList<PsiClass>()
            val addedEntities = ArrayList<PsiClass>()
            val emptyPackages = persistenceUnit.packages.toMutableSet()

            for (entity in entities) {
                // Only the first declared package that fits is removed from emptyPackages. An
                // entity that matches a package is never also checked against the explicit entity
                // list.
                val entityPackage: String? = persistenceUnit.packages.firstOrNull { PersistenceUnitLoader.isSuitableEntityPack(entity.qualifiedName, it) }
                if (entityPackage != null) {
                    scannedEntities.add(entity)
                    emptyPackages.remove(entityPackage)
                } else if (persistenceUnit.entities.any { it == entity.qualifiedName }) {
                    addedEntities.add(entity)
                }
            }

            // This runs as a side effect of building children, so the error styling always
            // reflects the latest search.
            checkEmptyPackages(emptyPackages)

            val added = addedEntities
                    .map { JpaEntitySection(myProject, EntityPsi.getInstance(it)) }
            val scanned = scannedEntities
                    .map { JpaEntitySection(myProject, EntityPsi.getInstance(it), scanned = true) }

            return added + scanned
        }

    // Marks the unit as erroneous when one of the declared packages cannot be found
    private fun checkEmptyPackages(packages: Set<String>) {
        if (packages.isEmpty()) {
            return
        }
        val javaPsiFacade = JavaPsiFacade.getInstance(project)
        // A declared package that exists but holds no entities is not an error. Only a package
        // that cannot be resolved triggers the styling.
        if (packages.all { javaPsiFacade.findPackage(it) != null }) {
            return;
        }
        presentation.attributesKey = TextAttributesKey.createTextAttributesKey("ERRORS_ATTRIBUTES")
        presentation.tooltip = MainResourceBundle.message("tree.persistence.units.missing.package.tooltip")
    }

    override val isProcessChildrenInDumb: Boolean = false

    override fun update(presentation: PresentationData) {
        presentation.presentableText = persistenceUnit.name
        presentation.icon = JpaIcons.Persistence.Unit
    }

    override val order: Int
        get() = 10
}
