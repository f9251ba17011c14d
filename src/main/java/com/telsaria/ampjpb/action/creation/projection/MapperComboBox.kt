/*
 * Combo box of mapper choices whose list is always rebuilt from scratch. update clears it, puts an
 * empty entry first, and then adds one separator per mapping type followed by that type's mappers.
 * add and selectItem match entries only by fqn, so two mappers with the same fqn count as one. The
 * renderer shows the empty entry as a required-value error when requireMapperClass is set, and
 * otherwise uses the base rendering.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.ui.items
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.ComboBoxWithSeparators
import com.telsaria.ampjpb.ui.EntryModel
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList

class MapperComboBox(private val requireMapperClass: Boolean = false) : ComboBoxWithSeparators<MapperInfo>() {

    init {
        renderer = MapperFieldRender()
    }

    fun add(mapper: MapperInfo, withSelect: Boolean = true) {
        // mapNotNull drops the empty placeholder entry because update adds it again. Rebuilding
        // the whole list places the new mapper under its own type's separator instead of appending
        // it at the end.
        val existItems = items.mapNotNull { it.item }

        // Update when only add unique item
        if (existItems.none { it.fqn == mapper.fqn }) {
            update(existItems.toList() + mapper)
        }

        if (withSelect) {
            // The entry is looked up again after a possible rebuild, because update replaced every
            // entry object. If withSelect is true and the fqn is already present, that existing
            // entry is selected and the list is left unchanged.
            selectedItem = items.firstOrNull { it.item?.fqn == mapper.fqn }
        }
    }

    fun selectItem(mapper: MapperInfo) {
        val model = items.firstOrNull { it.item?.fqn == mapper.fqn }
        if (model != null) {
            selectedItem = model
        }
    }

    fun update(iterable: Iterable<MapperInfo>) {
        removeAllItems()

        addItem(Item(null))
        iterable.groupBy { it.mappingType } // Group to show separator by type
                .forEach {
                    addItem(Separator(it.key.name))
                    it.value.map { Item(it) }.forEach { addItem(it) }
                }
    }

    private class Item(info: MapperInfo?) : EntryModel<MapperInfo>(info) {
        override val presentableText: String
            get() {
            return item?.className ?: ""
        }

        override fun getSecondaryText(): String {
            return item?.packageName ?: ""
        }
    }

    private inner class MapperFieldRender : MyListCellRenderer() {
        override fun customizeCellRenderer(list: JList<out EntryModel<MapperInfo>>, value: EntryModel<MapperInfo>?, index: Int, selected: Boolean, hasFocus: Boolean) {
            if (value?.item == null && requireMapperClass) {
                append(EntityResourceBundle.message("value.required.item"), SimpleTextAttributes.ERROR_ATTRIBUTES)
            } else {
                super.customizeCellRenderer(list, value, index, selected, hasFocus)
            }
        }
    }
}
