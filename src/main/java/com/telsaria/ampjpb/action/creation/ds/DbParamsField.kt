/*
 * A text field whose button opens a ParamDialog pre-filled by parsing the current text with the
 * separators of dbType; confirming the dialog writes the edited params back as one string.
 */
package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampintellij.ui.dialog.Param
import com.telsaria.ampintellij.ui.dialog.ParamDialog
import com.telsaria.ampintellij.ui.dialog.ParamModel
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import javax.swing.Icon

class DbParamsField(val project: Project) : TextFieldWithBrowseButton() {
    var dbType: DbType? = null

    init {
        addActionListener {
            val dialog = createEditor()
            if (dialog.showAndGet()) {
                // An empty result clears the text. Otherwise the text is the start separator plus
                // the items joined by the param separator, and an item with a blank value is
                // written as its name alone. For example, with ? and & the items a=1 and b (blank)
                // give ?a=1&b.
                val params = if (dialog.resultItems.isEmpty()) "" else
                    (dbType?.startSeparator ?: "") + dialog.resultItems.joinToString(dbType?.paramSeparator
                            ?: "") { it.name + if (it.value.isNotBlank()) "=${it.value}" else "" }
                text = params
            }
        }
    }

    fun createEditor(): ParamDialog = ParamDialog(project, getParamsFromString())

    private fun getParamsFromString(): List<Param> {
        val dbType = dbType ?: return emptyList()
        val startSeparator = dbType.startSeparator
        val paramSeparator = dbType.paramSeparator
        // With no dbType or no start separator nothing is parsed, so the dialog opens empty.
        if (startSeparator == null) return emptyList()

        if (text.startsWith(startSeparator)) {
            // Drops the first character and then splits. With ? and &, the text ?a=1&b yields a
            // with 1 and b with an empty value, while a piece like x=1=2 is skipped.
            return text.substring(1).split(paramSeparator).mapNotNull { param ->
                val p = param.split("=")
                when (p.size) {
                    1 -> ParamModel(p[0], "")
                    2 -> ParamModel(p[0], p[1])
                    else -> null
                }
            }.toList()
        } else {
            return emptyList()
        }
    }

    override fun getDefaultIcon(): Icon = AllIcons.General.Inline_edit

    override fun getHoveredIcon(): Icon = AllIcons.General.Inline_edit
}
