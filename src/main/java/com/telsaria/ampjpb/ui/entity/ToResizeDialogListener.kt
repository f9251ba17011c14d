/*
 * Calls updateSizeDialog on the wrapped dialog only when one of the eight listed attribute
 * property ids changes. Any other id, including null, is ignored.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper

class ToResizeDialogListener(val dialog: HDialogWrapper) : AttributePropertyChangedListener {
    private val propertiesToResizeDialog = listOf(
        "sequenceType",
        "type",
        "cardinality",
        "generatedStrategy",
        "associationType",
        "generateEqualsAndHashCode",
        "collectionType",
        "enumType"
    )

    override fun onAttributePropertyChanged(propertyId: String?) {
        if (propertyId in propertiesToResizeDialog) {
            dialog.updateSizeDialog()
        }
    }
}
