/*
 * Builds the password-management settings page, which holds a change-password page path and one of
 * two encoder modes: a custom encoder bean reference, or a table of enabled encoders. Each value
 * lives in a lazy property of `graph`, seeded from `initialModel`. The panel's fields bind to
 * those properties, and the `model` getter reads them together with the table rows to build a new
 * `PasswordManagementModel`. The table keeps a single default row: marking a row default clears
 * the others, removing the default promotes the first remaining row, and adding to an empty table
 * makes the new row the default.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.DefaultPasswordEncoder
import com.telsaria.ampsbb.security.PasswordEncoderModel
import com.telsaria.ampsbb.security.PasswordManagementModel
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.titledSeparator
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent
import javax.swing.JTable

class PasswordManagementConfigurable(
    context: SecurityConfigurationContext,
    presentation: ConfigurationPresentation,
    initModel: ((PasswordManagementModel) -> Unit)? = null
) : SimpleSecurityProviderConfigurable<PasswordManagementModel>(context, presentation, initModel) {
    private val changePasswordPage = graph.lazyProperty { initialModel.changePasswordPage }
    private val customPasswordEncoder = graph.lazyProperty { initialModel.customPasswordEncoder }
    /**
     * Custom mode starts selected only when the initial model already names a custom encoder.
     */
    private var _isCustomEncoder = graph.lazyProperty { initialModel.customPasswordEncoder != null }
    /**
     * `init()` runs before `setData`, so the table model is set up before the initial encoder rows
     * are loaded.
     */
    private val tableModel = object : JpbAbstractTableModel<PasswordEncoderModel>() {
        init {
            init()
            setData(initialModel.passwordEncoders)
        }

        override fun createColumnMetaInfo(): MutableList<ColumnMetaInfo<PasswordEncoderModel, Any?>> {
            @Suppress("UNCHECKED_CAST")
            return mutableListOf(
                EditableColumnMetaInfo<PasswordEncoderModel, Boolean>("Default", {
                    it.isDefault
                }, { model, value ->
                    if (value) {
                        resetDefault()
                        model.isDefault = value
                    }
                }, Boolean::class.java) as ColumnMetaInfo<PasswordEncoderModel, Any?>,
                ColumnMetaInfo<PasswordEncoderModel, String>("Name", {
                    "${it.name}${it.passwordEncoder?.let { passwordEncoder -> " ($passwordEncoder)" }.orEmpty()}"
                }, String::class.java) as ColumnMetaInfo<PasswordEncoderModel, Any?>
            )
        }

        override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean {
            return super.isCellEditable(rowIndex, columnIndex).let {
                // When the base class allows an edit, column index 2 is further limited to the row
                // marked default. Every other column keeps the base answer.
                if (it && columnIndex == 2) {
                    data[rowIndex].isDefault
                } else {
                    it
                }
            }
        }
    }
    val panel = panelWithValidators {
        row(SpringSecurityBundle.title("security.password-management.change-password-page.title")) {
            (textField()
                        .bindText(changePasswordPage)).emptyText("/change-password").withTooltip(SpringSecurityBundle.message("security.password-management.change-password-page.tooltip"))
                .align(AlignX.FILL)
        }
        val group = buttonsGroup {
            row {
                radioButton("Delegating password encoder", false)
                radioButton("Custom password encoder", true).applyToComponent {
                    // This listener updates the flag as soon as the selection changes, which shows
                    // or hides the rows below without waiting for the group binding to apply.
                    addItemListener { e -> _isCustomEncoder.set((e.item as JBRadioButton).isSelected) }
                }
            }
        }
        // This binds the radio group to the custom-encoder flag in both directions, so reset and
        // apply keep the buttons and the flag in step.
        group.bind({ _isCustomEncoder.get() }, { _isCustomEncoder.set(it) })
        (row(SpringSecurityBundle.title("security.password-management.custom-password-encoder.title")) {
            @Suppress("UNCHECKED_CAST")
            cell(BeanReferenceLookupField(context.module, "org.springframework.security.crypto.password.PasswordEncoder"))
                .bindItem(customPasswordEncoder)
                .align(AlignX.FILL)
        }).visibleAt({ _isCustomEncoder.get() })
        // The separator and the table are shown only in delegating mode, while the bean field
        // above is shown only in custom mode.
        titledSeparator(title = "Enabled Password Encoders:").visibleAt({ !_isCustomEncoder.get() })
        (row {
            cell(createTablePanel(JBTable(tableModel), tableModel))
                .align(Align.FILL)
        }).visibleAt({ !_isCustomEncoder.get() }).resizableRow()
    }

    override fun buildInitialModel() = PasswordManagementModel()

    override fun setDisabled(value: Boolean) {}

    /**
     * The custom encoder is passed only in custom mode, so a bean entered before switching back to
     * delegating is dropped. The third argument is true when the table differs from the default
     * encoder set.
     */
    override val model get() = PasswordManagementModel(
        changePasswordPage.get(), if (_isCustomEncoder.get()) customPasswordEncoder.get() else null,
        !defaultEncodersConfiguration(), tableModel.data
    )

    // True when the table holds exactly the default encoders, with bcrypt as the default one
    private fun defaultEncodersConfiguration(): Boolean {
        // The sizes must match first. Then each generated default entry needs a row with the same
        // `isDefault` flag and `defaultEncoder`. If a row other than bcrypt is marked default, the
        // bcrypt entry (which has `isDefault` true) finds no match and the result is false.
        return DefaultPasswordEncoder.values().map {
            PasswordEncoderModel(it.encoder == "bcrypt", it, it.encoder)
        }.let {
            if (it.size == tableModel.data.size) {
                it.all { model ->
                    tableModel.data.any { it.isDefault == model.isDefault && it.defaultEncoder == model.defaultEncoder }
                }
            } else {
                false
            }
        }
    }

    override fun validateAll(): MutableList<ValidationInfo> {
        return panel.validateAll()
    }

    override fun createComponent() = panel

    /**
     * This leaves no row marked default, so each caller sets the new default straight after.
     */
    internal fun resetDefault() {
        tableModel.data.forEach { it.isDefault = false }
    }

    private fun createTablePanel(table: JBTable, tableModel: JpbAbstractTableModel<PasswordEncoderModel>): JComponent {
        // The empty text follows the initial model, not the radio button selected now.
        table.emptyText.text = if (initialModel.customPasswordEncoder != null) {
            "Password encoder configured in Custom password encoder bean"
        } else {
            "No password encoders"
        }
        val tableDecorator = ToolbarDecorator.createDecorator(table)
            .setToolbarPosition(ActionToolbarPosition.TOP)
            .setAddAction { addPasswordEncoder(tableModel) }
            .setRemoveAction { removePasswordEncoder(table, tableModel) }.createPanel()
        // Column 0 is the Default checkbox column, so its width is capped.
        table.columnModel.getColumn(0).maxWidth = 70
        table.autoResizeMode = JTable.AUTO_RESIZE_LAST_COLUMN
        return BorderLayoutPanel(10, 4).apply {
            addToCenter(tableDecorator)
        }
    }

    private fun removePasswordEncoder(table: JBTable, tableModel: JpbAbstractTableModel<PasswordEncoderModel>) {
        val selectedRow = table.selectedRow
        // `selectedRow` is -1 when no row is selected, and then nothing is removed.
        if (selectedRow >= 0) {
            val selected = tableModel.data[selectedRow]
            tableModel.removeRow(selectedRow)
            setModified(true)
            // Removing the default row passes the default to the new first row. If the table is
            // now empty, no row is default.
            if (selected?.isDefault == true) {
                resetDefault()
                tableModel.data.firstOrNull()?.also {
                    it.isDefault = true
                }
            }

            if (tableModel.data.isNotEmpty()) {
                // For example, with three rows, removing index 2 leaves a size of 2, so index 1 is
                // selected. Removing index 0 selects the new row 0.
                val rowToSelect = if (selectedRow > tableModel.data.size - 1) {
                    tableModel.data.size - 1
                } else {
                    selectedRow
                }
                table.changeSelection(rowToSelect, 0, false, false)
            }
        }
    }

    private fun addPasswordEncoder(tableModel: JpbAbstractTableModel<PasswordEncoderModel>) {
        val dialog = PasswordEncodingDialog(context.module)
        // Cancelling the dialog leaves the table and the modified flag unchanged.
        if (dialog.showAndGet()) {
            val passwordEncoderModel = dialog.getModel()
            // The first encoder added to an empty table becomes the default, so a non-empty table
            // always has one.
            if (tableModel.data.isEmpty()) {
                passwordEncoderModel.isDefault = true
            }
            tableModel.addRow(passwordEncoderModel)
            setModified(true)
        }
    }

}
