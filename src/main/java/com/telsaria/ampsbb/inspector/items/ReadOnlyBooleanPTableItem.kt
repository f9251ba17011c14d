/*
 * Shows a fixed Boolean in the inspector table. Every read returns the value given at
 * construction.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampsbb.inspector.SpringInspectorModel

class ReadOnlyBooleanPTableItem(model: SpringInspectorModel,
                                private val name: String,
                                private val myValue: Boolean?,
                                private val tooltip: String? = null
) : BooleanPTableItem<SpringInspectorModel>(model) {
    override fun getName(): String = name


    override fun getTooltipText() = tooltip

    override fun doGetValue(): Boolean? {
        return myValue
    }

    /**
     * Edits are discarded, so the displayed value never changes.
     */
    override fun setValue_(value: Boolean?) {}
}
