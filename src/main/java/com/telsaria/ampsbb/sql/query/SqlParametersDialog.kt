/*
 * Shows a dialog with one text field per SQL parameter and returns the typed values when the user
 * confirms with the execute button. Two factory methods build the rows: one keys them by parameter
 * name, the other by 1-based position. Every field is bound to the shared userParameters map
 * through bindText. commit applies the fields so their setters fill the map, and showAndGetResult
 * returns that map, or null when the dialog is cancelled.
 */
package com.telsaria.ampsbb.sql.query

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import javax.swing.Action

abstract class SqlParametersDialog(project: Project) : HDialogWrapper(project) {

    companion object {
        fun createForNamedParameters(
            project: Project,
            parameters: List<DBeaverSqlHelper.Parameter>,
            placeholders: Set<String>
        ): SqlParametersDialog {
            return object : SqlParametersDialog(project) {

                override fun createCenterPanel(): DialogPanel {
                    return panel {
                        val parameterNames = parameters.map { it.name }.toSet()
                        // Placeholders with no matching parameter still get editable rows after
                        // the known parameters, while parameters whose name is not among the
                        // placeholders are shown disabled.
                        val unknownPlaceholders = placeholders.filter { it !in parameterNames }
                        parameters.forEachIndexed { i, parameter ->
                            if (parameter.name !in placeholders) {
                                addUnusedParameterRow(i, parameter)
                            } else {
                                addParameterRow(parameter.name)
                            }
                        }
                        unknownPlaceholders.forEach { addParameterRow(it) }
                    }
                }
            }
        }

        fun createForIndexedParameters(
            project: Project,
            parameters: List<DBeaverSqlHelper.Parameter>,
            placeholders: Set<Int>
        ): SqlParametersDialog {
            return object : SqlParametersDialog(project) {

                override fun createCenterPanel(): DialogPanel {
                    return panel {
                        val parameterCount = parameters.size
                        // Placeholders are 1-based, so only numbers above the parameter count lack
                        // a parameter; with two parameters and placeholders {1, 3}, parameter 1
                        // gets an editable row keyed "1", parameter 2 a disabled row keyed "2",
                        // and placeholder 3 an extra row keyed "3" labelled "?3".
                        val unknownPlaceholders = placeholders.filter { it > parameterCount }
                        parameters.forEachIndexed { i, parameter ->
                            if (i + 1 !in placeholders) {
                                addUnusedParameterRow(i + 1, parameter)
                            } else {
                                addParameterRow(i + 1, parameter.name)
                            }
                        }
                        unknownPlaceholders.forEachIndexed { i, no ->
                            addParameterRow(parameterCount + i + 1, "?$no")
                        }
                    }
                }
            }
        }
    }

    /**
     * Keys are parameter names in named dialogs and position strings in indexed ones; it is
     * declared before the init block so the map exists when init() builds the panel whose bindings
     * read it.
     */
    private val userParameters = mutableMapOf<String, String>()

    init {
        title = SQLBundle.message("dialog.parameters.title")
        myOKAction.putValue(Action.NAME, SQLBundle.message("dialog.parameters.execute"))
        init()
    }

    /**
     * The disabled row keeps the same binding, so a value stored under that key still shows but
     * cannot be edited.
     */
    internal fun Panel.addUnusedParameterRow(placeholderIndex: Int, parameter: DBeaverSqlHelper.Parameter): Row =
        addParameterRow(placeholderIndex, parameter.name).enabled(false)

    internal fun Panel.addParameterRow(placeholderIndex: Int, parameterName: String): Row {
        return row("$parameterName = ") {
            textField().bindText(
                getter = { userParameters[placeholderIndex.toString()] ?: "" },
                setter = { userParameters[placeholderIndex.toString()] = it }
            ).align(AlignX.FILL)
        }
    }

    internal fun Panel.addParameterRow(parameterName: String): Row {
        return row("$parameterName = ") {
            textField().bindText(
                getter = { userParameters[parameterName] ?: "" },
                setter = { userParameters[parameterName] = it }
            ).align(AlignX.FILL)
        }
    }

    override fun commit() {
        applyFields()
    }

    fun showAndGetResult(): Map<String, String>? = if (showAndGet()) userParameters else null

}
