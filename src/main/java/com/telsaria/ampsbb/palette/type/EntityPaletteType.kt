/*
 * Palette contributor for entity classes. It accepts a session when the class selected in the
 * editor is an entity. It builds the list from the project's entity items, adds named queries for
 * persistent entities, and adds the audit item when the project is a Spring Data project.
 */
package com.telsaria.ampsbb.palette.type

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.ui.toolwindow.palette.JpaItemComponentsStore
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.getSelectedClass
import com.telsaria.ampsbb.palette.audit.SpringAuditItem

open class EntityPaletteType : PaletteContributor {

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        val psiClass = session.psiFile.getSelectedClass(session.editor) ?: return false
        return EntityUtil.isEntity(psiClass)
    }
    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // The selected class is looked up again here, because findItems may be reached without a
        // fresh accepts result.
        val psiClass = session.psiFile.getSelectedClass(session.editor)

        val items = ArrayList<Item>()
        val project = session.psiFile.project
        val entityItems = JpaItemComponentsStore.getEntityItems(project)
        // With no selected class, or with an entity that isn't persistent, only the plain entity
        // items are offered.
        if (psiClass != null && EntityUtil.isPersistentEntity(psiClass)) {
            items += entityItems!! + JpaItemComponentsStore.NAMED_QUERIES
            // The audit item is added only on top of the persistent-entity items, never to the
            // plain list.
            if (HProjectUtils.isSpringDataProject(psiClass.project)) {
                items += SpringAuditItem.INSTANCE
            }
        } else {
            items += entityItems!!
        }
        // The items are sorted by their natural ordering, so the palette order is the same
        // whichever branch filled the list.
        return items.sorted()
    }

    override fun contributorType(): PaletteContributorModelType {
        return PaletteContributorModelType.ENTITY
    }


}
