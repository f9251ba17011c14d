/*
 * Combo box for custom type models that labels each entry with its type class's name, or with an
 * empty string when the model or its class is null.
 */
package com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory

import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel
import com.telsaria.ampjpb.ui.entity.SGroupCombo
import com.intellij.util.Function

class ConverterFieldComboBox(groupFunction: Function<CustomTypeModel, String>)
    : SGroupCombo<CustomTypeModel>(groupFunction) {

    override fun getCellText(value: CustomTypeModel?, index: Int): String {
        return value?.typeClass?.name ?: ""
    }
}
