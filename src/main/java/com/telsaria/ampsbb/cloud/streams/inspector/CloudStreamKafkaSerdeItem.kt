/*
 * Shows a string-valued property as a choice among the Serde entries, listed by their title.
 * getOptions supplies the stored values, and both the popup list renderer and the table cell map a
 * value back through Serde.fromString and append that serde's title. A value with no matching
 * serde, or a serde whose title is null, is drawn with no text.
 */
package com.telsaria.ampsbb.cloud.streams.inspector

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampsbb.cloud.streams.Serde
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleColoredComponent
import javax.swing.JList
import javax.swing.ListCellRenderer

class CloudStreamKafkaSerdeItem(
    model: PropertySourceSpringInspectorModel, propertyKey: String, name: String, tooltip: String
) : StringPropertyPTableItem(
    model, propertyKey, name, tooltip = tooltip
), OptionsTableItem<String> {

    /**
     * The empty string comes first so the property can be left unset, and the linked set keeps it
     * ahead of the serde class names in entry order.
     */
    override fun getOptions(): LinkedHashSet<String>
        = linkedSetOf("").apply { addAll(Serde.entries.map { it.fqn }) }
    override fun getRenderer(): ListCellRenderer<*>
        = object : ColoredListCellRenderer<String>() {
            override fun customizeCellRenderer(
                list: JList<out String>,
                value: String?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                if (value == null) return
                val serde = Serde.fromString(value) ?: return
                append(serde.title ?: return)
            }
        }

    /**
     * Uses the same value-to-title mapping as the list renderer, so the table cell and the popup
     * show the same text for a stored class name.
     */
    override fun customizeCellRenderer(coloredComponent: SimpleColoredComponent, value: String) {
        val serde = Serde.fromString(value) ?: return
        coloredComponent.append(serde.title ?: return)
    }

    override fun isCustomizeProcessTableRender(): Boolean = true
}
