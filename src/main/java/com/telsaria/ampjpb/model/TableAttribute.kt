/*
 * One mutable, selectable row of an AttributeValuesTable; value may be null.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.ui.entity.AttributeValuesTable

class TableAttribute(
        var selected: Boolean,
        val name: String,
        var type: AttributeValuesTable.ValueType,
        var value: String?
)
