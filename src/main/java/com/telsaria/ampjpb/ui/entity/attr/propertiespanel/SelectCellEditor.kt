package com.telsaria.ampjpb.ui.entity.attr.propertiespanel

import com.intellij.openapi.ui.ComboBox
import javax.swing.DefaultCellEditor

/**
 * Table cell editor that lets the user pick one of the given values from a combo box.
 */
class SelectCellEditor(values: List<String>) : DefaultCellEditor(ComboBox(values.toTypedArray()))
