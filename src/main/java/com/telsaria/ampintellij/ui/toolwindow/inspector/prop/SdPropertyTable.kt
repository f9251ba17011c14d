package com.telsaria.ampintellij.ui.toolwindow.inspector.prop

import com.telsaria.ampintellij.ui.ptable.PTable
import com.telsaria.ampintellij.ui.ptable.PTableModel

/**
 * The property table of the inspector.
 */
open class SdPropertyTable(model: PTableModel) : PTable(model)
