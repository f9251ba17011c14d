/*
 * Shows a fixed string in the inspector table. Every read returns the value given at construction.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampsbb.inspector.SpringInspectorModel

class ReadOnlyStringPTableItem(model: SpringInspectorModel,
                               private val name: String,
                               private val myValue: String?,
                               private val tooltip: String? = null
) : StringPTableItem<SpringInspectorModel>(model) {
    override fun getName(): String = name


    override fun doGetValue(): String? {
        return myValue
    }

    override fun getTooltipText() = tooltip

    /**
     * Input is ignored, so the displayed value never changes.
     */
    override fun setValue_(value: String?) {
    }
}
