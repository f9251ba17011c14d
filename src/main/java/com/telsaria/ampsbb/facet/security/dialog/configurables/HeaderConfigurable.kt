/*
 * Builds a settings panel for HTTP security response headers and turns its state back into a
 * HeaderConfigurationModel. Starting values from initialModel seed lazy graph properties and a
 * one-column table of header writer beans. The UI DSL panel binds checkboxes, combo boxes and a
 * text field to those properties, and the model getter reads them back, together with the table
 * rows, into a new model. Header writers are added through a bean-class dialog and removed by
 * table selection; each change marks the configurable modified. Kotlin runs property initializers
 * and init blocks in declaration order, so the fields bound by the panel must be declared before
 * it.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.ui.SSwingUtil
import com.telsaria.ampsbb.facet.security.dialog.configurables.items.FrameOptionsListCellRenderer
import com.telsaria.ampsbb.facet.security.dialog.configurables.items.RefererListCellRenderer
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.CreateBeanClassDialog
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.header.FrameOptions
import com.telsaria.ampsbb.security.header.HeaderConfigurationModel
import com.telsaria.ampsbb.security.header.RefererPolicy
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.titledSeparator
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.table.JBTable
import com.intellij.util.SmartList
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.components.BorderLayoutPanel

import javax.swing.JComponent

class HeaderConfigurable(
        context: SecurityConfigurationContext, presentation: ConfigurationPresentation,
        initModel: ((HeaderConfigurationModel) -> Unit)? = null
) : SimpleSecurityProviderConfigurable<HeaderConfigurationModel>(context, presentation, initModel) {

    /**
     * Rows are copied from initialModel.headerWriters once, at construction; the model getter
     * returns tableModel.items, so table edits are what get saved.
     */
    private val tableModel = ListTableModel<BeanCreatorModel>(arrayOf(HeaderWriterColumn), SmartList()).apply {
        initialModel.headerWriters.forEach { addRow(it) }
    }
    
    /**
     * Each property reads its initialModel field only on first access; after that it holds
     * whatever the bound control writes into it.
     */
    private val disableDefaults = graph.lazyProperty { initialModel.disableDefaults }
    private val xssProtection = graph.lazyProperty { initialModel.xssProtection }
    private val contentTypeOptions = graph.lazyProperty { initialModel.contentTypeOptions }
    private val cacheControl = graph.lazyProperty { initialModel.cacheControl }
    private val hsts = graph.lazyProperty { initialModel.hsts }
    private val frameOptions = graph.lazyProperty { initialModel.frameOptions }
    private val refererPolicy = graph.lazyProperty { initialModel.refererPolicy }
    private val permissionPolicy = graph.lazyProperty { initialModel.permissionPolicy }
    
    /**
     * Returns a model built with the default constructor arguments of HeaderConfigurationModel.
     */
    override fun buildInitialModel(): HeaderConfigurationModel {
        return HeaderConfigurationModel()
    }

    /**
     * Rebuilt on every read from the current property values, so it reflects unsaved edits;
     * disabled is a property inherited from the base class.
     */
    override val model: HeaderConfigurationModel
        get() = HeaderConfigurationModel(
                disabled = disabled.get(),
                disableDefaults = disableDefaults.get(),
                contentTypeOptions = contentTypeOptions.get(),
                xssProtection = xssProtection.get(),
                cacheControl = cacheControl.get(),
                hsts = hsts.get(),
                frameOptions = frameOptions.get(),
                refererPolicy = refererPolicy.get(),
                permissionPolicy = permissionPolicy.get(),
                headerWriters = tableModel.items
        )

    /**
     * Delegates to the validators registered on the panel created through panelWithValidators.
     */
    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    /**
     * Built during construction and binds the properties and tableModel declared above; declaring
     * it earlier would let the bindings read fields that are not yet initialized.
     */
    val panel: DialogPanel = panelWithValidators {
        row {
            checkBox(SpringSecurityBundle.message("security.disable.title"))
                    .bindSelected(disabled)

            contextHelp(SpringSecurityBundle.message("security.disable.tooltip"))
        }

        separator()

        row {
            checkBox(SpringSecurityBundle.message("security.header.disable-defaults.title"))
                    .bindSelected(disableDefaults)

            contextHelp(SpringSecurityBundle.message("security.header.disable-defaults.tooltip"))
        }
        // Individual header switches are editable only while the defaults are disabled
        (row {
            checkBox(SpringSecurityBundle.message("security.header.content-type-options.title"))
                .bindSelected(contentTypeOptions)

            contextHelp(SpringSecurityBundle.message("security.header.content-type-options.tooltip"))
        }).enabledAt { disableDefaults.get() }
        (row {
            checkBox(SpringSecurityBundle.message("security.header.xss-protection.title"))
                    .bindSelected(xssProtection)

            contextHelp(SpringSecurityBundle.message("security.header.xss-protection.tooltip"))
        }).enabledAt { disableDefaults.get() }
        (row {
            checkBox(SpringSecurityBundle.message("security.header.cache-control.title"))
                    .bindSelected(cacheControl)

            contextHelp(SpringSecurityBundle.message("security.header.cache-control.tooltip"))
        }).enabledAt { disableDefaults.get() }
        (row {
            checkBox(SpringSecurityBundle.message("security.header.hsts.title"))
                    .bindSelected(hsts)

            contextHelp(SpringSecurityBundle.message("security.header.hsts.tooltip"))
        }).enabledAt { disableDefaults.get() }
        // Offers every FrameOptions constant in declaration order; the renderer decides how each
        // one is displayed.
        row(SpringSecurityBundle.title("security.header.frame-options.title")) {
            comboBox(FrameOptions.values().toList(), FrameOptionsListCellRenderer())
                    .bindItem(frameOptions)
                    .withTooltip(SpringSecurityBundle.message("security.header.frame-options.tooltip"))
                    .align(AlignX.FILL)
        }
        // Offers every RefererPolicy constant in declaration order; as with frame options, the
        // renderer supplies the display text.
        row(SpringSecurityBundle.title("security.header.referer-policy.title")) {
            comboBox(RefererPolicy.values().toList(), RefererListCellRenderer())
                    .bindItem(refererPolicy)
                    .withTooltip(SpringSecurityBundle.message("security.header.referer-policy.tooltip"))
                    .align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.header.permission-policy.title")) {
            // Free text bound straight to permissionPolicy, with no parsing or validation attached
            // here.
            val textField = textField().bindText(permissionPolicy)
                    .withTooltip(SpringSecurityBundle.message("security.header.permission-policy.tooltip"))

            textField.align(AlignX.FILL)
        }

        titledSeparator(SpringSecurityBundle.title("security.wizard.headers.header-writers"))

        panel {
            row {
                // The table shares tableModel, so rows added or removed through the toolbar appear
                // immediately and feed the model getter.
                val table = JBTable(tableModel)
                cell(createTablePanel(table, tableModel))
                    .align(AlignX.FILL)
            }
        }
    }

    init {
        // Placed after the panel declaration because init blocks run in order with property
        // initializers, and the panel must already exist here.
        SSwingUtil.addExtraHeightInWindowsForNewUI(panel)
    }

    private fun createTablePanel(table: JBTable, tableModel: ListTableModel<BeanCreatorModel>): JComponent {
        val tableModelEmptyText = table.emptyText
        tableModelEmptyText.text = SpringSecurityBundle.message("security.wizard.headers.no-header-writers")

        val tableDecorator = ToolbarDecorator.createDecorator(table).apply {
            setToolbarPosition(ActionToolbarPosition.TOP)
            // Only add and remove actions are wired, and reordering is switched off.
            disableUpDownActions()
            setAddAction { addHeaderWriter(tableModel) }
            setRemoveAction { removeHeaderWriter(table, tableModel) }
        }

        // Gaps of 10 horizontally and 4 vertically around the decorated table panel.
        return BorderLayoutPanel(10, 4).apply {
            addToCenter(tableDecorator.createPanel())
        }
    }

    private fun removeHeaderWriter(table: JBTable, tableModel: ListTableModel<BeanCreatorModel>) {
        // selectedRow is -1 when no row is selected, so the guard turns remove into a no-op; with
        // several rows selected, only the first selected row is removed.
        val row = table.selectedRow
        if (row >= 0) {
            tableModel.removeRow(row)
            // The model is rebuilt from the table, but the flag must be set explicitly because
            // table edits go through no bound property.
            isModified = true
        }
    }

    private fun addHeaderWriter(tableModel: ListTableModel<BeanCreatorModel>) {
        // The dialog is limited to classes of the Spring Security HeaderWriter type; if it is
        // cancelled, showAndGet returns false and nothing is added.
        val dialog = CreateBeanClassDialog(context.project, context.module, typeFqn = "org.springframework.security.web.header.HeaderWriter")
        if (dialog.showAndGet()) {
            tableModel.addRow(dialog.model)
            isModified = true
        }
    }

    override fun createComponent() = panel

    /**
     * The single column of the table; its header text comes from the message bundle.
     */
    object HeaderWriterColumn : ColumnInfo<BeanCreatorModel, String>(SpringSecurityBundle.message("security.wizard.headers.header-writer")) {
        /**
         * Each row shows the bean model's toString output as its cell text.
         */
        override fun valueOf(item: BeanCreatorModel): String = item.toString()
    }
}
