/*
 * Renders table cells holding Terraform references with each reference's presentation text and
 * icon, and shows the configured empty text without an icon for null.
 */
package com.telsaria.ampintellij.terraform.util.ui

import com.telsaria.ampintellij.terraform.util.TerraformReference

import javax.swing.table.DefaultTableCellRenderer

class TerraformResourceCellRenderer(private val emptyText: String = "") : DefaultTableCellRenderer() {
    override fun setValue(value: Any?) {
        if (value == null) {
            text = emptyText
            icon = null
            return
        }
        // Non-reference values return early, keeping whatever text and icon the reused renderer
        // already had.
        val ref = value as? TerraformReference ?: return
        val presentation = ref.presentation
        text = presentation.presentableText
        icon = presentation.getIcon(false)
    }
}
