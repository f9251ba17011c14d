/*
 * A DesignerTable given the model from createTableModel and single-row selection.
 */
package com.telsaria.ampjpb.ui.settings

import javax.swing.ListSelectionModel

class JpaDesignerTable : DesignerTable() {

    init {
        setModelAndUpdateColumns(createTableModel())
        selectionMode = ListSelectionModel.SINGLE_SELECTION
    }

}
