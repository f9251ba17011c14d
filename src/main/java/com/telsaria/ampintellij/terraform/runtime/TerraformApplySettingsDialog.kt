/*
 * Collects the settings for a Terraform run: values for the configuration's variables, and runtime
 * settings for each provider block whose provider implementation supports them. Construction fills
 * the variables table first, prefilling values from any stored settings. It then builds one
 * runtime configurable per eligible provider block and copies each configurable's properties into
 * the variables they reference, at creation and on every later change. The center panel shows one
 * group per configurable above the variables table, and apply is blocked while a required variable
 * is empty. Callers read the results through getProviderSettings and getVariables.
 */
package com.telsaria.ampintellij.terraform.runtime

import com.telsaria.ampintellij.terraform.AmplicodeTerraformBundle
import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.utils.getMatchingVariableName
import com.telsaria.ampintellij.terraform.providers.TerraformProvider
import com.telsaria.ampintellij.terraform.providers.TerraformProviderProperty
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.intellij.openapi.observable.util.ListenerUiUtil
import com.intellij.openapi.project.Project
import com.intellij.ui.BooleanTableCellEditor
import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import java.awt.Component
import javax.swing.Action
import javax.swing.DefaultCellEditor
import javax.swing.JCheckBox
import javax.swing.JTable
import javax.swing.SwingConstants
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

/**
 * A null existingSettings leaves every variable and provider property unfilled; a non-null
 * okButtonTitle replaces the OK button's label.
 */
class TerraformApplySettingsDialog(
    project: Project,
    val tfConfiguration: TFConfiguration,
    val existingSettings: StoredTerraformSettings?,
    okButtonTitle: String? = null
) : HDialogWrapper(project) {

    /**
     * Must be declared before providerConfigurables, because building the configurables writes
     * into this table's rows; swapped, the table would still be null at that point.
     */
    private val variablesTable = VariablesTable().apply { fillVariablesTable(this) }
    private val providerConfigurables = createProviderConfigurables()

    init {
        title = AmplicodeTerraformBundle.message("terraform.run.settings.title")

        setWidth(650)

        // DialogWrapper.init builds the center panel, so it has to run after both fields above are
        // initialised.
        init()

        if (okButtonTitle != null) {
            getOKAction().putValue(Action.NAME, okButtonTitle)
        }
    }

    /**
     * Rows take their value from stored settings by variable name; a null value leaves the row
     * showing its default in grey.
     */
    private fun fillVariablesTable(table: VariablesTable) {
        table.setItems(
            tfConfiguration.variables.map { v ->
                VariablesTable.Item(
                    name = v.name,
                    value = existingSettings?.variables?.get(v.name),
                    defaultValue = v.defaultValue,
                    type = v.type
                )
            }
        )
    }

    /**
     * Groups provider blocks by name, so two aliased "aws" blocks give one key with two (block,
     * configurable) pairs. Blank names are dropped. Providers that are not found, or whose
     * instance is not WithRuntimeConfigurable, map to an empty list and are filtered out at the
     * end.
     */
    private fun createProviderConfigurables(): Map<String, List<Pair<TFProvider, TerraformProvider.RuntimeConfigurable>>> {
        return tfConfiguration.providers.filter { it.name.isNotBlank() }
            .groupBy { it.name }
            .mapValues { (providerName, providerModels) ->
                val providerBean = TerraformProviderService.getInstance().findForProvider(providerName, tfConfiguration)
                (providerBean?.instance as? TerraformProvider.WithRuntimeConfigurable)
                    ?.let { providerInstance ->
                        providerModels.map { providerModel ->
                            val storedPropertySettings = existingSettings?.providerSettings
                                ?.find { it.name == providerModel.name && it.alias == providerModel.alias }
                                ?.properties ?: emptyList()
                            // Stored properties are matched on both name and alias, so each
                            // aliased block restores its own values.
                            val configurable = providerInstance.createRuntimeConfigurable(
                                project, tfConfiguration, providerModel, storedPropertySettings
                            )
                            // Initial sync, so variables driven by stored provider settings are
                            // locked before the dialog is shown.
                            configurable.getProperties().forEach { property ->
                                updateProviderPropertyVariable(providerModel, property)
                            }
                            // Keeps the variable in step with later edits made in the provider
                            // panel.
                            configurable.onPropertyChanged { property ->
                                updateProviderPropertyVariable(providerModel, property)
                            }
                            providerModel to configurable
                        }
                    } ?: emptyList()
            }
            .filter { it.value.isNotEmpty() }
    }

    // Mirrors a provider property into the variable it references, locking that variable for editing
    private fun updateProviderPropertyVariable(providerModel: TFProvider, property: TerraformProviderProperty) {
        val propertyName = property.name
        // Stops if this provider block does not set the property at all.
        val propertyValue = providerModel.findProperty(propertyName) ?: return
        // Stops unless the property's value resolves to a variable of the configuration.
        val varName = tfConfiguration.getMatchingVariableName(propertyValue) ?: return
        // The row may be missing; the null-safe calls below then change nothing.
        val variableItem = variablesTable.items.find { it.name == varName }
        variableItem?.value = property.constValue
        variableItem?.dynamic = property.isDynamic
        // This flag makes ValueColumn refuse edits for the row.
        variableItem?.providerSetting = true
        // Items are changed in place with no model event, so the table is redrawn by hand.
        variablesTable.revalidate()
        variablesTable.repaint()
    }

    override fun createCenterPanel() = panel {
        providerConfigurables.forEach { (providerName, configurables) ->
            val displayAlias = configurables.size > 1
            // Repeats the lookup to get a display name; a provider that is not found gets no
            // group.
            val info = TerraformProviderService.getInstance().findForProvider(providerName, tfConfiguration)
                ?: return@forEach
            configurables.forEach { (provider, configurable) ->
                val groupName =
                    if (displayAlias)
                        "${info.displayName} (${provider.alias})"
                    else
                        info.displayName
                group(AmplicodeTerraformBundle.message("terraform.run.settings.provider.group", groupName)) {
                    row {
                        // The placeholder hosts the configurable's own Swing panel.
                        placeholder()
                            .align(AlignX.FILL)
                            .apply { component = configurable.panel }
                    }
                }.topGap(TopGap.NONE)
                    .bottomGap(BottomGap.SMALL)
            }
        }
        group(AmplicodeTerraformBundle.message("terraform.run.settings.variables.group"), indent = false) {
            row {
                // The requestor re-runs validation whenever the table model changes, so the error
                // clears as soon as a value is typed.
                scrollCell(variablesTable)
                    .align(Align.FILL)
                    .validationRequestor { parentDisposable, validate ->
                        ListenerUiUtil.whenTableChanged(variablesTable, parentDisposable) { validate() }
                    }
                    .validationOnApply {
                        // A row blocks apply only if its value and default are both blank and it
                        // is not dynamic; a row with value null and default "us-east-1" passes.
                        val emptyVars = variablesTable.items.filter {
                            it.value.isNullOrBlank() && it.defaultValue.isNullOrBlank() && it.dynamic.not()
                        }.map { it.name }
                        if (emptyVars.isNotEmpty()) {
                            error(
                                AmplicodeTerraformBundle.message(
                                    "terraform.run.settings.variables.validation.empty", emptyVars.joinToString(", ")
                                )
                            )
                        } else {
                            null
                        }
                    }
            }.resizableRow()
        }
            .visible(variablesTable.isEmpty.not())
            .resizableRow()
    }

    /**
     * Gives one entry per provider block, with its properties copied into a new mutable list.
     */
    fun getProviderSettings() = providerConfigurables.flatMap { (providerName, configurables) ->
        configurables.map { (providerModel, configurable) ->
            TerraformProviderSettings(
                providerName, providerModel.alias, configurable.getProperties().toMutableList()
            )
        }
    }

    /**
     * The value wins over the default: value null and default "3" gives "3". Rows with neither are
     * left out unless dynamic, and a dynamic row of that kind maps to null.
     */
    fun getVariables() = variablesTable.items
        .filter { it.dynamic || it.value != null || it.defaultValue != null }
        .associate { it.name to (it.value ?: it.defaultValue) }

    /**
     * A two-column table of name and value, backed by a ListTableModel whose Item objects are
     * edited in place.
     */
    class VariablesTable : TableView<VariablesTable.Item>() {
        init {
            val columns = arrayOf<ColumnInfo<Item, *>>(NameColumn(), ValueColumn())
            setModelAndUpdateColumns(ListTableModel(*columns))
        }

        fun setItems(items: List<Item>) {
            listTableModel.setItems(items)
        }

        /**
         * value is the user's or provider's entry, and null means the default applies; dynamic and
         * providerSetting are set only when a provider property is synced.
         */
        data class Item(
            val name: String,
            var value: String? = null,
            val defaultValue: String? = null,
            val type: String? = "string",
            var dynamic: Boolean = false,
            var providerSetting: Boolean = false
        ) {
            /**
             * The type can be null when the configuration gives none; such a row counts as boolean
             * only if its default is exactly "true" or "false", which is a case-sensitive check.
             */
            fun isBoolean(): Boolean =
                type == "bool" || (type == null && defaultValue?.toBooleanStrictOrNull() != null)
        }

        class NameColumn : ColumnInfo<Item, String>(AmplicodeTerraformBundle.message("terraform.run.settings.variables.table.name")) {
            override fun valueOf(item: Item?): String? {
                return item?.name
            }

            override fun isCellEditable(item: Item?): Boolean {
                return false
            }
        }

        class ValueColumn : ColumnInfo<Item, String>(AmplicodeTerraformBundle.message("terraform.run.settings.variables.table.value")) {

            override fun valueOf(item: Item?): String? {
                return item?.value
            }

            override fun isCellEditable(item: Item?): Boolean {
                // Rows filled from provider settings are read-only.
                return item != null && !item.providerSetting
            }

            override fun getEditor(item: Item?): TableCellEditor? {
                // Boolean rows edit through a checkbox, and all other rows through a text field.
                return if (item != null && item.isBoolean()) booleanCellEditor else textCellEditor
            }

            override fun getRenderer(item: Item?): TableCellRenderer? {
                return when {
                    item == null -> null
                    // Checked before the boolean case, so a dynamic boolean row shows
                    // "(calculated)" instead of a checkbox.
                    item.dynamic -> dynamicVarCellRenderer
                    item.isBoolean() -> booleanCellRenderer
                    else -> textCellRenderer
                }
            }

            override fun setValue(item: Item?, value: String?) {
                if (item != null) {
                    // A blank entry is stored as null, so the row falls back to its default.
                    item.value = value?.ifBlank { null }
                }
            }

            private val textCellEditor = object : DefaultCellEditor(JBTextField()) {
                init {
                    // One click starts editing instead of the usual double click.
                    clickCountToStart = 1
                }

                override fun getTableCellEditorComponent(
                    table: JTable?,
                    value: Any?,
                    isSelected: Boolean,
                    row: Int,
                    column: Int
                ): Component {
                    val component = super.getTableCellEditorComponent(table, value, isSelected, row, column)
                    if (component is JBTextField) {
                        val item = (table?.model as? ListTableModel<*>)?.getItem(row) as? Item?
                        if (value == null) {
                            // Shows the default as a hint inside the empty field without writing
                            // it into the value.
                            component.emptyText.text = item?.defaultValue ?: ""
                        }
                    }
                    return component
                }
            }

            private val textCellRenderer = object : ColoredTableCellRenderer() {
                override fun customizeCellRenderer(
                    table: JTable,
                    value: Any?,
                    selected: Boolean,
                    hasFocus: Boolean,
                    row: Int,
                    column: Int
                ) {
                    if (value != null) {
                        // An explicit value is drawn in normal text, and a missing one falls back
                        // to the default in grey.
                        append(value.toString())
                    } else {
                        val defaultValue =
                            ((table.model as? ListTableModel<*>)?.getItem(row) as? Item?)?.defaultValue
                        if (defaultValue != null) {
                            append(defaultValue, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                        }
                    }
                }
            }

            private val dynamicVarCellRenderer = object : ColoredTableCellRenderer() {
                override fun customizeCellRenderer(
                    table: JTable,
                    value: Any?,
                    selected: Boolean,
                    hasFocus: Boolean,
                    row: Int,
                    column: Int
                ) {
                    // Dynamic rows ignore any stored value and always show this label.
                    append(
                        "(calculated)", SimpleTextAttributes.GRAYED_ATTRIBUTES
                    )
                }
            }

            /**
             * The lazy delegate delays creating the checkbox editor until a boolean row is first
             * edited.
             */
            private val booleanCellEditor by lazy {
                object : BooleanTableCellEditor() {
                    init {
                        (editorComponent as JCheckBox).horizontalAlignment = SwingConstants.LEFT
                    }

                    override fun getTableCellEditorComponent(
                        table: JTable?,
                        value: Any?,
                        isSelected: Boolean,
                        row: Int,
                        column: Int
                    ): Component {
                        val item = (table?.model as? ListTableModel<*>)?.getItem(row) as? Item?
                        return super.getTableCellEditorComponent(table, value ?: item?.defaultValue, isSelected, row, column)
                    }

                    override fun getCellEditorValue(): String {
                        // Turns the Boolean back into "true" or "false" to fit this String column;
                        // setValue then stores it.
                        return super.getCellEditorValue().toString()
                    }
                }
            }

            private val booleanCellRenderer by lazy {
                object : BooleanTableCellRenderer(SwingConstants.LEFT) {
                    override fun getTableCellRendererComponent(
                        table: JTable?,
                        value: Any?,
                        isSelected: Boolean,
                        hasFocus: Boolean,
                        row: Int,
                        column: Int
                    ): Component {
                        // Like the editor, draws the default when the row has no value of its own.
                        val item = (table?.model as? ListTableModel<*>)?.getItem(row) as? Item?
                        return super.getTableCellRendererComponent(table, value ?: item?.defaultValue, isSelected, hasFocus, row, column)
                    }
                }
            }
        }
    }
}
