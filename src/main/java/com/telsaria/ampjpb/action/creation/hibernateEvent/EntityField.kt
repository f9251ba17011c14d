/*
 * Text field for picking one or several entities by class name, wired to entity completion and an
 * entity list renderer.
 */
package com.telsaria.ampjpb.action.creation.hibernateEvent

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.EventField
import com.telsaria.ampjpb.ui.entity.JpaEntityComboBox
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.util.ui.JBUI

class EntityField(
    val project: Project,
    private val variants: List<Entity>,
    isMultiselect: Boolean = false
) : EventField<Entity>(
        project,
        variants,
        isMultiselect,
        EntityCompletionProvider(
            variants,
            isMultiselect
        )
    ) {

    /**
     * Clicking the field's action opens a ChooseEventDialog seeded with whatever entities the
     * current text resolves to.
     */
    init {
        border = JBUI.Borders.empty()
        addActionListener {
            ChooseEventDialog(project, selectedEntities).show()
        }
    }

    /**
     * Recomputed on every read: the text is split on commas, trimmed and each name resolved to the
     * first entity with that class name; unknown names are dropped, so "Order, Foo" yields only
     * Order when Foo is not a variant.
     */
    val selectedEntities get() = text.split(',').map { it.trim() }.mapNotNull { name ->
        variants.firstOrNull { it.className == name }

    }

    override fun getRenderer(): ColoredListCellRenderer<Entity> {
        return JpaEntityComboBox.EntityFieldRender(project)
    }

    override val titleText: String
        get() {
        return EntityResourceBundle.message("choose.hibernate.entity")
    }

    /**
     * Entities are searched by class name, matching how selectedEntities resolves text.
     */
    override fun searchBy(event: Entity): String {
        return event.className
    }
}
