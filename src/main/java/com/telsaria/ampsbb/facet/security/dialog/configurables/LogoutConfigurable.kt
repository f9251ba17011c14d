/*
 * Builds the logout settings panel for a security configuration dialog. Each scalar option is a
 * lazy graph property seeded from initialModel and bound to a checkbox, URL field, text field,
 * bean lookup or status combo box. Extra logout handlers are kept in a one-column table model that
 * the toolbar add and remove actions edit. The model getter reads every property and the table
 * rows back into a new LogoutModel, turning the cookie text into a list. Validation is handed to
 * the panel built by panelWithValidators.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.buttonsGroup
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.CreateBeanClassDialog
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.SecurityHandlerType
import com.telsaria.ampsbb.security.logout.LogoutModel
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.ui.UrlBrowseTextField
import com.telsaria.ampsbb.util.httpStatusComboBox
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

/**
 * initModel is handed unchanged to the superclass. The table model below reads initialModel
 * eagerly during construction, while the graph properties read it only when first accessed.
 */
class LogoutConfigurable(
    context: SecurityConfigurationContext,
    presentation: ConfigurationPresentation,
    initModel: (LogoutModel.() -> Unit)? = null
) : SimpleSecurityProviderConfigurable<LogoutModel>(context, presentation, initModel) {
    override fun buildInitialModel(): LogoutModel = LogoutModel()

    /**
     * One row is added per handler already in initialModel.logoutHandlers. The model getter
     * returns these rows as its handler list, so table edits are exactly what the model reports.
     */
    private val tableModel = ListTableModel<BeanCreatorModel>(arrayOf(BeanColumn), SmartList()).also { tableModel ->
        initialModel.logoutHandlers.forEach { tableModel.addRow(it) }
    }

    private val clearAuthentication = graph.lazyProperty { initialModel.clearAuthentication }
    private val invalidateHttpSession = graph.lazyProperty { initialModel.invalidateHttpSession }
    private val logoutUrl = graph.lazyProperty { initialModel.logoutUrl }
    private val logoutSuccessUrl = graph.lazyProperty { initialModel.logoutSuccessUrl }
    /**
     * The cookie list is edited as a single string. For example, [JSESSIONID, remember-me] is
     * shown as "JSESSIONID, remember-me", and the model getter splits it back into a list.
     */
    private val deleteCookies = graph.lazyProperty { initialModel.deleteCookies.joinToString(", ") }
    private val logoutRequestMatcher = graph.lazyProperty { initialModel.logoutRequestMatcher }
    private val handlerType = graph.lazyProperty { initialModel.handlerType }
    private val logoutSuccessHandler = graph.lazyProperty { initialModel.logoutSuccessHandler }
    private val logoutSuccessHandlerStatus = graph.lazyProperty { initialModel.logoutSuccessHandlerStatus }

    /**
     * Wraps the table in a toolbar decorator with only add and remove actions, since up/down
     * reordering is disabled. The result sits in a BorderLayoutPanel with gaps of 10 and 4.
     */
    private fun createTablePanel(table: JBTable, tableModel: ListTableModel<BeanCreatorModel>): JComponent {
        table.emptyText.text = "No additional handlers"
        val tableDecorator = ToolbarDecorator.createDecorator(table)
            .setToolbarPosition(ActionToolbarPosition.TOP)
            .disableUpDownActions()
            .setAddAction { addHandler(tableModel) }
            .setRemoveAction { removeHandler(table, tableModel) }
            .createPanel()

        return BorderLayoutPanel(10, 4).apply {
            addToCenter(tableDecorator)
        }
    }

    /**
     * Removes only the row that selectedRow reports. With no selection that value is -1, so the
     * table and the modified flag are both left untouched.
     */
    private fun removeHandler(table: JBTable, tableModel: ListTableModel<BeanCreatorModel>) {
        val selectedRow = table.selectedRow
        if (selectedRow >= 0) {
            tableModel.removeRow(selectedRow)
            setModified(true)
        }
    }

    /**
     * The dialog is restricted to LogoutHandler types. Its model is appended, and the configurable
     * marked modified, only when the user confirms; cancelling changes nothing.
     */
    private fun addHandler(tableModel: ListTableModel<BeanCreatorModel>) {
        val dialog = CreateBeanClassDialog(
            context.project,
            context.module,
            typeFqn = "org.springframework.security.web.authentication.logout.LogoutHandler"
        )
        if (dialog.showAndGet()) {
            tableModel.addRow(dialog.model)
            setModified(true)
        }
    }

    /**
     * Declared after the graph properties because Kotlin runs property initializers in order, and
     * the bindings below need those properties to exist when this builder runs.
     */
    val panel = panelWithValidators {
        row {
            checkBox(SpringSecurityBundle.message("security.disable.title"))
                .bindSelected(disabled)
            contextHelp(SpringSecurityBundle.message("security.disable.tooltip"))
        }
        separator()
        row {
            checkBox(SpringSecurityBundle.title("security.logout.clear-authentication.title"))
                .bindSelected(clearAuthentication)
                .align(AlignX.FILL)
            contextHelp(SpringSecurityBundle.message("security.logout.clear-authentication.tooltip"))
        }
        row {
            checkBox(SpringSecurityBundle.title("security.logout.invalidate-http-session.title"))
                .bindSelected(invalidateHttpSession)
                .align(AlignX.FILL)
            contextHelp(SpringSecurityBundle.message("security.logout.invalidate-http-session.tooltip"))
        }
        row(SpringSecurityBundle.title("security.logout.logout-url.title")) {
            cell(UrlBrowseTextField(context.project).apply {
                // The empty-text hint is only a placeholder shown while the field is blank. It is
                // not bound, so it never becomes the stored value.
                textField.emptyText.text = "/logout"
            }).bindText(logoutUrl)
                .withTooltip(SpringSecurityBundle.message("security.logout.logout-url.tooltip"))
                .align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.logout.logout-success-url.title")) {
            cell(UrlBrowseTextField(context.project).apply {
                // Like the logout URL field, this hint does not enter logoutSuccessUrl.
                textField.emptyText.text = "/login?logout"
            }).bindText(logoutSuccessUrl)
                .withTooltip(SpringSecurityBundle.message("security.logout.logout-success-url.tooltip"))
                .align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.logout.delete-cookies.title")) {
            textField()
                .bindText(deleteCookies)
                .withTooltip(SpringSecurityBundle.message("security.logout.delete-cookies.tooltip"))
                .comment(MainResourceBundle.message("comma.separated.list"))
                .align(AlignX.FILL)
        }

        collapsibleGroup(SpringSecurityBundle.message("oauth.security.configuration.advanced")) {
            row(SpringSecurityBundle.title("security.logout.logout-request-matcher.title")) {
                cell(BeanReferenceLookupField(context.module, "org.springframework.security.web.util.matcher.RequestMatcher"))
                    .bindItem(logoutRequestMatcher)
                    .withTooltip(SpringSecurityBundle.message("security.logout.logout-request-matcher.tooltip"))
                    .align(AlignX.FILL)
            }
            separator()

            // The group's selection is bound to handlerType, and the two rows below read it. As a
            // result, only the bean-reference row or only the status row is visible at a time.
            val handlerTypeGroup = buttonsGroup(
                SpringSecurityBundle.title("security.form-login.handler-type.title"),
                null,
                SecurityHandlerType.values(),
                SecurityHandlerType::title
            ).bindSelected(handlerType)
            // Hiding this row does not clear logoutSuccessHandler. The model getter still passes
            // its value whichever handler type is selected.
            row(SpringSecurityBundle.title("security.logout.logout-success-handler.title")) {
                cell(BeanReferenceLookupField(context.module, "org.springframework.security.web.authentication.logout.LogoutSuccessHandler"))
                    .bindItem(logoutSuccessHandler)
                    .withTooltip(SpringSecurityBundle.message("security.logout.logout-success-handler.tooltip"))
                    .align(AlignX.FILL)
            }.visibleIf(handlerTypeGroup.selected(SecurityHandlerType.BEAN))
            // Both rows share the same title because they are alternative ways to set the success
            // handler. The STATUS choice stores the combo's selected item in
            // logoutSuccessHandlerStatus.
            row(SpringSecurityBundle.title("security.logout.logout-success-handler.title")) {
                httpStatusComboBox().align(AlignX.FILL)
                    .bindItem(logoutSuccessHandlerStatus)
            }.visibleIf(handlerTypeGroup.selected(SecurityHandlerType.STATUS))
        }

        titledSeparator(SpringSecurityBundle.title("security.wizard.logout.handlers"))
        panel {
            row {
                // The JBTable is built over the same tableModel that the toolbar add and remove
                // actions change, so rows appear and disappear in place.
                cell(JBTable(tableModel).let {
                    createTablePanel(it, tableModel)
                }).align(AlignX.FILL)
            }
        }
    }

    override fun createComponent(): DialogPanel = panel

    /**
     * The single column shows each handler through its toString value.
     */
    object BeanColumn : ColumnInfo<BeanCreatorModel, String>(SpringSecurityBundle.message("security.wizard.logout.handlers.definition")) {
        override fun valueOf(item: BeanCreatorModel): String {
            return item.toString()
        }
    }

    /**
     * Checks every validator registered on the panel built above.
     */
    override fun validateAll(): List<ValidationInfo> {
        return panel.validateAll()
    }

    /**
     * Builds a new LogoutModel on each access from the current property values, without caching.
     * The argument order must match the LogoutModel constructor. Cookie example: "a, , b ," splits
     * to ["a", " ", " b", ""] and trims down to [a, b]. An empty field splits to [""] and yields
     * an empty list.
     */
    override val model: LogoutModel
        get() = LogoutModel(
            disabled.get(),
            clearAuthentication.get(),
            invalidateHttpSession.get(),
            logoutUrl.get(),
            logoutSuccessUrl.get(),
            // comma-separated cookie names, blank entries dropped
            deleteCookies.get().split(",").mapNotNull { it.trim().takeIf { name -> name.isNotEmpty() } },
            handlerType.get(),
            logoutRequestMatcher.get(),
            logoutSuccessHandler.get(),
            logoutSuccessHandlerStatus.get(),
            tableModel.items
        )
}
