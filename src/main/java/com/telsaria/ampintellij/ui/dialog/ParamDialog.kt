/*
 * Edits a list of name/value parameters in a table dialog. It supplies a factory for new rows, two
 * editable string columns, a validation pass and a size-memory key. Validation flags any blank or
 * repeated name among the inherited resultItems.
 */
package com.telsaria.ampintellij.ui.dialog

import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo

class ParamDialog(project: Project?, params: List<Param>) : TableDialog<Param>(project, params, "Params") {
    /**
     * New rows start with an empty name, so they fail the blank-name check until a name is typed.
     */
    override fun newValue(): Param = ParamModel("", "")

    override fun createColumnMetaInfo(): MutableList<JpbAbstractTableModel.ColumnMetaInfo<Param, *>> {
        return mutableListOf(
                JpbAbstractTableModel.EditableColumnMetaInfo<Param, String>("Name", Param::name, Param::name::set, String::class.java),
                JpbAbstractTableModel.EditableColumnMetaInfo<Param, String>("Value", Param::value, Param::value::set, String::class.java)
        )
    }

    override fun validateAll(): MutableList<ValidationInfo> {
        val result = mutableListOf<ValidationInfo>()
        run {
            val blankNames = resultItems.filter { it.name.isBlank() }
            if (blankNames.isNotEmpty()) {
                result += ValidationInfo("Parameters with blank names are not allowed")
            }
        }
        run {
            // Counts rows per exact, case-sensitive name. For example, names a, b, a give {a=2,
            // b=1}, which leaves only the key a.
            val nonUniqueNames = resultItems.groupBy { it.name }.mapValues { it.value.size }.filter { it.value > 1 }.keys

            if (nonUniqueNames.isNotEmpty()) {
                result += ValidationInfo(
                        """Duplicates are found for items: ${nonUniqueNames.joinToString()}"""
                )
            }
        }
        return result
    }

    /**
     * Key under which the platform remembers this dialog's size and position.
     */
    override fun getDimensionServiceKey(): String {
        return "com.telsaria.ampjpb.ui.ParamDialog"
    }
}
