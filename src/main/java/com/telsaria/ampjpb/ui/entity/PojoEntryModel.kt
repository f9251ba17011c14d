/*
 * Wraps an optional PojoBean for display by its class name, or by an empty string if the bean is
 * absent. Two models are equal only when both hold equal non-null beans, or when they are the same
 * instance.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.ui.EntryModel

class PojoEntryModel(item: PojoBean?) : EntryModel<PojoBean>(item) {
    override val presentableText: String
        get() {
            return item?.className ?: ""
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        val model = other as? PojoEntryModel ?: return false
        val myItem = item ?: return false
        val otherItem = model.item ?: return false
        return myItem == otherItem
    }

    override fun hashCode(): Int = item?.hashCode() ?: 0
}
