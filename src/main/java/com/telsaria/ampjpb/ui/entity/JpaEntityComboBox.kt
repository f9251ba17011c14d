/*
 * Shows a list of JPA entities in a searchable combo box and keeps them in one order. `setItems`
 * loads and stores the entities, and later selection and reordering work from that stored list.
 * Each row shows the class name with its package in gray. `BaseEntity` rows get a yellow
 * background.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampjpb.model.BaseEntity
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.FileColorManager
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

open class JpaEntityComboBox(val project: Project) : ComboBox<Entity>() {
    private var entities: Collection<Entity> = listOf()
    /**
     * When true, `setItems` puts a null entry first so "no entity" can be chosen; set it before
     * calling `setItems`.
     */
    var isAvailableNull = false

    init {
        setRenderer(EntityFieldRender(project))

        // Returning -1 turns off Swing's first-letter jump, so typed keys go only to the speed
        // search installed below.
        keySelectionManager = KeySelectionManager { _, _ -> -1 }
        ComboboxSpeedSearch.installOn(this)
    }

    fun setItems(entities: Collection<Entity>, toSort: Boolean = true) {
        removeAllItems()
        val orderedEntitiesList = if (toSort)
            // False sorts before true. Non-`BaseEntity` entities come first, mapped superclasses
            // lead within each group, and ties are ordered by class name.
            entities.sortedWith(compareBy(
                    { it is BaseEntity },
                    { !it.isMappedSuperclass },
                    { it.className }))
        else
            entities
        this.entities = orderedEntitiesList
        if (isAvailableNull) {
            addItem(null)
        }
        orderedEntitiesList.forEach(::addItem)
        // Loading starts with nothing selected, even though adding items may have picked one.
        selectedItem = null
    }

    /**
     * Selecting the entity that is already selected first passes through null, so the selection
     * still changes and listeners still see it.
     */
    fun selectEntity(entity: Entity?) {
        if (selectedItem == entity) {
            selectedItem = null
        }
        selectedItem = entity
    }

    fun selectByFqn(fqn: String?) {
        // A null fqn matches nothing, so it clears the selection.
        selectEntity(entities.find { fqn != null && it.fqn == fqn })
    }

    /**
     * Ranks entities by how many camel-case parts of `name` are among their `nameParts`. For
     * example, an entity holding both parts of a two-part name scores 2 and lands before one
     * holding only one part. The stored list is left in its earlier order.
     */
    fun sortEntitiesBySimilarity(name: String) {
        val simpleNameParts = HProjectUtils.CAMEL_CASE_PATTERN.split(name)

        val sortedEntities = entities.sortedByDescending { entity ->
            simpleNameParts.count { entity.nameParts.contains(it) }
        }

        removeAllItems()
        sortedEntities.forEach(::addItem)

        // The top entity is selected only if it shares at least one part with the name, so an
        // unrelated list leaves the selection empty.
        if (sortedEntities.isNotEmpty()
                && sortedEntities.first().nameParts.any { simpleNameParts.contains(it) }) {
            selectedIndex = 0
        }
    }

    class EntityFieldRender(val project: Project) : ColoredListCellRenderer<Entity>() {
        private val colorManager = FileColorManager.getInstance(project)

        override fun customizeCellRenderer(list: JList<out Entity>,
                                           value: Entity?,
                                           index: Int,
                                           selected: Boolean,
                                           hasFocus: Boolean) {
            // A null item, such as the optional "none" entry, renders as an empty row.
            value ?: return
            append(value.className)
            append(" " + value.packageName, SimpleTextAttributes.GRAY_ATTRIBUTES)

            icon = JpbUiUtil.getIconForEntity(value)

            // The yellow tint is skipped on selected rows so the selection highlight stays
            // visible.
            if (!selected && value is BaseEntity) {
                background = colorManager.getColor("Yellow")
            }
        }
    }
}
