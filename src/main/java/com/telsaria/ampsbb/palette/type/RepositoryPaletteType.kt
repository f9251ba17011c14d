/*
 * Palette contributor for repository classes. It accepts a session when the class selected in the
 * editor is a repository. It then chooses items by the repository's domain class: repositories
 * over entities get the standard repository items, and others get the project's derived-method
 * items. It reports itself as a SPRING_COMPONENT contributor.
 */
package com.telsaria.ampsbb.palette.type

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.ui.toolwindow.palette.JpaItemComponentsStore
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getSelectedClass

open class RepositoryPaletteType : PaletteContributor {

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        val psiClass = session.psiFile.getSelectedClass(session.editor) ?: return false
        return RepositorySearch.isRepository(psiClass)
    }
    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // With no selected class, the standard repository items are returned, the same as in the
        // entity case.
        val psiClass = session.psiFile.getSelectedClass(session.editor) ?: return JpaItemComponentsStore.REPOSITORY_ITEMS

        val search = RepositorySearch.getInstance(psiClass.project)
        val domainClass = search.getDomainClass(psiClass)
        // For example, a repository whose domain class is an entity gets REPOSITORY_ITEMS, while
        // one over a non-entity type falls through to the derived-method items.
        return if (EntityUtil.isEntity(domainClass)) {
            JpaItemComponentsStore.REPOSITORY_ITEMS
        } else {
            JpaItemComponentsStore.getRepositoryDerivedMethods(psiClass.project)!!
        }
    }

    override fun contributorType(): PaletteContributorModelType {
        return PaletteContributorModelType.SPRING_COMPONENT
    }

}
