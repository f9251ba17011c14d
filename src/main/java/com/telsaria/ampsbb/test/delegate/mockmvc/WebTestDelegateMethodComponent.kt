/*
 * Builds the dialog panel for configuring a generated web test method, with a display name, a
 * parameter table, a JSON request body editor and security options. Observable properties from the
 * property graph mirror fields of the selected WebTestDelegationMethodModel and its security
 * model. When the selected method model changes, the init block copies its values into these
 * properties. Changes to the bound properties are then written back into the model and reported to
 * the dialog state as old/new value pairs. A request body parameter goes to the JSON editor and
 * the other parameters become value components, so createParamComponents must run before
 * fillParamsTable, which builds the table rows from those components.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.util.swing.TextEditorPanel
import com.telsaria.ampintellij.util.swing.textEditor
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampjpb.util.isPrimitive
import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.ui.CommonBeanDelegateMethodComponent
import com.telsaria.ampsbb.delegate.ui.SelectDelegateMethodPanel.UpdatedValuesModel
import com.telsaria.ampsbb.model.spring.controller.EndpointParam
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.RoleService
import com.telsaria.ampsbb.test.delegate.mockmvc.ui.WebTestParamComponent
import com.telsaria.ampsbb.test.delegate.mockmvc.ui.WebTestParamObjectComponent
import com.telsaria.ampsbb.test.delegate.mockmvc.ui.WebTestParamSimpleComponent
import com.telsaria.ampsbb.test.model.WebTestType
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.ui.ItemsTextField
import com.telsaria.ampsbb.util.isCharSequence
import com.telsaria.ampsbb.util.isTemporal
import com.telsaria.ampsbb.util.toJavaType
import com.intellij.icons.AllIcons
import com.intellij.json.JsonFileType
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.util.isNotNull
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.BooleanTableCellEditor
import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TableUtil
import com.intellij.ui.TitledSeparator
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.table.JBTable
import com.intellij.util.text.nullize
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel

import java.awt.Dimension

import javax.swing.JPanel
import javax.swing.JTable

import kotlin.reflect.KMutableProperty1

/**
 * Unlike the base component, parameter values are edited inside the table's third column through
 * per-parameter components instead of separate type components.
 */
class WebTestDelegateMethodComponent(state: DelegateDialogState) : CommonBeanDelegateMethodComponent(state) {

    /**
     * Default is true until a WebTestDelegateModel reports its type; both flags become false when
     * no such model is found among the target models.
     */
    private val isMockMvc = propertyGraph.property(true)
    private val isRestTest = propertyGraph.property(false)
    private val displayName = propertyGraph.property("")

    private val applySecurity = propertyGraph.property(false)
    private val applyCsrf = propertyGraph.property(false)

    private val printResult = propertyGraph.property(true)

    /**
     * Drives visibility of the parameters group and is recomputed from the row count in
     * fillParamsTable.
     */
    private val paramsExist = propertyGraph.property(true)
    // Anonymous access makes the credential fields irrelevant
    private val anonymousAccess = propertyGraph.property(false)
        .apply { afterChange { isAuthenticated.set(!it) } }
    /**
     * Always the negation of anonymousAccess through the listener above; it enables the user name,
     * password and roles rows.
     */
    private val isAuthenticated = propertyGraph.property(true)
    private val userName = propertyGraph.property("")
    private val password = propertyGraph.property("")
    private val userRoles = propertyGraph.property("")

    /**
     * Null means the method has no request body, and the body group is hidden through isNotNull in
     * createPanel.
     */
    private val body = propertyGraph.property<String?>(null)

    /**
     * Null when the selected method model is not a web test model; all write-back listeners then
     * do nothing.
     */
    private val model: WebTestDelegationMethodModel?
        get() = methodModelProperty.get() as? WebTestDelegationMethodModel

    /**
     * Indexed by table row: the value column's editor looks up valueComponents[row], so the order
     * must match the rows added in fillParamsTable.
     */
    private var valueComponents: MutableList<WebTestParamComponent> = mutableListOf()
    /**
     * Assigned only in methodBody during createPanel; before that, createParamComponents cannot
     * route a request body parameter to the editor and puts it in the table instead.
     */
    private lateinit var bodyEditorCell: Cell<TextEditorPanel>

    /**
     * Column order is enable, name, value; createParamsTable configures columns by index 0, 1 and
     * 2, so the order must stay in step with it.
     */
    override val tableModel = ListTableModel<DelegationParamModel>(
        arrayOf<ColumnInfo<*, *>>(EnableColumn(), NameColumn(), DefaultValueColumn(state)),
        itemsList
    )
    private val paramsTable = JBTable()

    init {
        // A null or non-web model resets every field to its default: empty strings, false flags
        // and printResult true.
        methodModelProperty.afterChange {
            val webTestModel = it as? WebTestDelegationMethodModel
            methodName.set(webTestModel?.methodName ?: "")
            displayName.set(webTestModel?.displayName ?: "")
            applySecurity.set(webTestModel?.applySecurity ?: false)
            applyCsrf.set(webTestModel?.securityModel?.applyCsrf ?: false)
            printResult.set(webTestModel?.printResult ?: true)
            anonymousAccess.set(webTestModel?.securityModel?.isAnonymous ?: false)
            userName.set(webTestModel?.securityModel?.userName ?: "")
            password.set(webTestModel?.securityModel?.password ?: "")
            userRoles.set(webTestModel?.securityModel?.roles ?: "")

            // The test type comes from the first WebTestDelegateModel among the target models; for
            // REST_TEMPLATE, isMockMvc becomes false, which hides the anonymous, roles and CSRF
            // rows.
            val testModel = context.target?.models?.filterIsInstance<WebTestDelegateModel>()?.firstOrNull()
            isMockMvc.set(testModel?.testModelType == WebTestType.MOCK_MVC)
            isRestTest.set(testModel?.testModelType == WebTestType.REST_TEMPLATE)
        }

        // Each registration writes one property back into the current method model and notifies
        // the state with the old and new values.
        updateMethodModelOnChange(methodName, WebTestDelegationMethodModel::methodName)
        updateMethodModelOnChange(displayName, WebTestDelegationMethodModel::displayName)
        updateMethodModelOnChange(printResult, WebTestDelegationMethodModel::printResult)
        updateMethodModelOnChange(applySecurity, WebTestDelegationMethodModel::applySecurity)
        updateSecurityModelOnChange(applyCsrf, WebTestSecurityModel::applyCsrf)
        updateSecurityModelOnChange(anonymousAccess, WebTestSecurityModel::isAnonymous)
        updateSecurityModelOnChange(userName, WebTestSecurityModel::userName)
        updateSecurityModelOnChange(password, WebTestSecurityModel::password)
        updateSecurityModelOnChange(userRoles, WebTestSecurityModel::roles)
        // Null is skipped because createParamComponents sets body to null when clearing, and that
        // must not wipe the stored initial value of the body parameter.
        body.afterChange {
            if (it != null) {
                val oldInitial = model?.bodyParam?.initialValue
                val updatedValue = UpdatedValuesModel(oldInitial, it)

                model?.bodyParam?.initialValue = it
                state.modelUpdated(updatedValue)
            }
        }

        // Tracks test type changes published by the state; any other published model is ignored.
        state.subscribe(this) {
            if (it is WebTestDelegateModel) {
                isMockMvc.set(it.testModelType == WebTestType.MOCK_MVC)
                isRestTest.set(it.testModelType == WebTestType.REST_TEMPLATE)
            }
        }

        Disposer.register(this) {
            bodyEditorCell.component
        }
    }

    /**
     * The table model must be set before the columns are looked up, because the column model is
     * created from the table model's columns.
     */
    override fun createParamsTable(): JBTable {
        paramsTable.model = tableModel
        // The row index selects the matching value component, and the same object serves as both
        // renderer and editor for the value column.
        val defaultEditor = DefaultTableEditor {
            valueComponents[it].renderComponent()
        }

        // Keeps the checkbox column at a fixed 30 pixels.
        val column = paramsTable.columnModel.getColumn(0)
        column.preferredWidth = 30
        column.maxWidth = 30
        column.cellRenderer = BooleanTableCellRenderer()
        column.cellEditor = BooleanTableCellEditor()

        val nameColumn = paramsTable.columnModel.getColumn(1)
        nameColumn.preferredWidth = 300
        nameColumn.maxWidth = 300
        nameColumn.cellRenderer = NameCellRenderer()

        val valueColumn = paramsTable.columnModel.getColumn(2)
        valueColumn.cellRenderer = defaultEditor
        valueColumn.cellEditor = defaultEditor
        return paramsTable
    }

    /**
     * Only select-all and unselect-all actions are offered; add, remove and move are disabled
     * because the rows are derived from the method's parameters.
     */
    fun decorateParamsTable(table: JTable): JPanel {
        return ToolbarDecorator.createDecorator(table)
            .setToolbarPosition(ActionToolbarPosition.TOP)
            .setScrollPaneBorder(JBUI.Borders.empty())
            .setMinimumSize(Dimension(0, 100))
            .addExtraAction(SelectAllParamsAction(table))
            .addExtraAction(UnselectAllParamsAction(table))
            .disableAddAction()
            .disableRemoveAction()
            .disableUpDownActions()
            .createPanel()
    }

    /**
     * Old components are disposed before the list is cleared so they are released, and body is
     * reset to null so the body group hides unless a request body parameter follows.
     */
    override fun createParamComponents(model: DelegationMethodModel?) {
        valueComponents.forEach { Disposer.dispose(it) }
        valueComponents.clear()
        body.set(null)
        // Only WebTestParameterModel entries are considered; other parameter types get no
        // component.
        model?.params?.filterIsInstance<WebTestParameterModel>()?.forEach { param ->
            // The request body is edited in the body editor instead of the parameters table
            if (param.endpointParam is EndpointParam.RequestBody && ::bodyEditorCell.isInitialized) {
                val body = getInitialBody(param)
                bodyEditorCell.component.text = body
                this.body.set(body)
            } else {
                // Parameters whose type cannot be resolved get no component and therefore no table
                // row.
                getParamComponent(param)?.let(valueComponents::add)
            }
        }
    }

    override fun createParamTypeComponents(model: DelegationMethodModel?) {
    }

    /**
     * Editing is stopped first so an open cell editor does not write into rows that are being
     * replaced; the rows come from valueComponents, not from the methodModel argument.
     */
    override fun fillParamsTable(methodModel: DelegationMethodModel?) {
        TableUtil.stopEditing(paramsTable)
        itemsList.clear()
        valueComponents.forEach { tableModel.addRow(it.delegateParam) }
        paramsExist.set(tableModel.items.isNotEmpty())
    }

    /**
     * Adds the display name row after the rows contributed by the base definition.
     */
    override fun methodDefinition(panel: Panel): Row {
        super.methodDefinition(panel)
        return panel.row(TestGenerationBundle.title("spring.test.delegate.mockMvc.displayName")) {
            textField().bindText(displayName).align(com.intellij.ui.dsl.builder.AlignX.FILL)
        }
    }

    override fun methodParameters(panel: Panel): Row {
        return panel.row {
            cell(decorateParamsTable(createParamsTable())).align(com.intellij.ui.dsl.builder.AlignX.FILL)
        }
    }

    /**
     * For example, a String, a collection or a temporal type gets the simple component, while any
     * other resolved type, such as a user-defined class, gets the object component.
     */
    private fun getParamComponent(param: WebTestParameterModel): WebTestParamComponent? {
        val type = param.resultType?.type?.toJavaType(project) ?: return null

        return if (type.isPrimitive || type.isCharSequence() || type.isCollection() || type.isTemporal()) {
            WebTestParamSimpleComponent(state, param)
        } else {
            WebTestParamObjectComponent(state, param)
        }
    }

    /**
     * Every text change in the JSON editor is pushed into body, whose listener stores it as the
     * body parameter's initial value.
     */
    private fun methodBody(panel: Panel): Row {
        return panel.row {
            bodyEditorCell = textEditor(project, JsonFileType.INSTANCE)
                .align(com.intellij.ui.dsl.builder.AlignX.FILL)
                .applyToComponent {
                    addListener(body::set)
                }
        }
    }

    /**
     * The parameters group is visible only when rows exist, and the body group only while body is
     * non-null.
     */
    override fun createPanel(): DialogPanel {
        return panel {
            group(SpringBundle.message("spring.delegate.definition"), indent = false) {
                methodDefinition(this)
            }
            group(TestGenerationBundle.message("spring.test.delegate.mockMvc.parameters"), indent = false) {
                methodParameters(this)
            }.visibleIf(paramsExist)
            group(TestGenerationBundle.message("spring.test.delegate.mockMvc.body"), indent = false) {
                methodBody(this)
            }.visibleIf(body.isNotNull())

            returnOptions(this)

        }.also {
            // Keeps the built panel in the base class field and attaches this component's
            // validators to it.
            panel = it
            it.registerValidators(this)
        }
    }

    /**
     * The security block appears only when applySecurity is on; within it, the anonymous, roles
     * and CSRF rows appear only for MockMvc, and the credential rows are disabled for anonymous
     * access.
     */
    override fun returnOptions(panel: Panel) {
        panel.row {
            checkBox(TestGenerationBundle.message("spring.test.delegate.mockMvc.printResults"))
                .bindSelected(printResult)
        }
        panel.row {
            // Adds a 6-pixel bottom gap, scaled for the screen, under the checkbox and separator.
            val indentGaps = UnscaledGaps(top = 0, left = 0, bottom = JBUI.scale(6), right = 0)
            checkBox(TestGenerationBundle.message("spring.test.delegate.mockMvc.applySecurity"))
                .customize(indentGaps)
                .bindSelected(applySecurity)
            cell(TitledSeparator()).align(com.intellij.ui.dsl.builder.AlignX.FILL)
                .customize(indentGaps)
        }
        panel.panel {
            row {
                checkBox(TestGenerationBundle.message("spring.test.delegate.mockMvc.anonymousAccess"))
                    .bindSelected(anonymousAccess)
            }.visibleIf(isMockMvc)
            row(TestGenerationBundle.title("spring.test.delegate.mockMvc.userName")) {
                textField().bindText(userName).enabledIf(isAuthenticated)
                label(TestGenerationBundle.title("spring.test.delegate.mockMvc.password"))
                    .gap(RightGap.SMALL)
                textField().bindText(password).enabledIf(isAuthenticated).align(com.intellij.ui.dsl.builder.AlignX.FILL)
            }.enabledIf(isAuthenticated)
            row(TestGenerationBundle.title("spring.test.delegate.mockMvc.roles")) {
                cell(
                    createCommaSeparatedField(TestGenerationBundle.message("spring.test.delegate.mockMvc.rolesDialog")) {
                        // Supplies the role names the popup offers, collected for the current
                        // module.
                        RoleService.getInstance(project).collectRoles(context.module)
                    }
                )
                    .comment(MainResourceBundle.message("comma.separated.list"))
                    .bindText(userRoles)
                    .align(com.intellij.ui.dsl.builder.AlignX.FILL)
            }.enabledIf(isAuthenticated).visibleIf(isMockMvc)
            row {
                checkBox(TestGenerationBundle.message("spring.test.delegate.mockMvc.applyCsrf")).bindSelected(applyCsrf)
                contextHelp(TestGenerationBundle.message("spring.test.delegate.mockMvc.applyCsrf.help"))
            }.visibleIf(isMockMvc)
        }.visibleIf(applySecurity)
    }

    /**
     * The old value is read through the property reference before it is overwritten, so the
     * reported pair holds the previous and new values.
     */
    private fun <T> updateMethodModelOnChange(graphProperty: GraphProperty<T>, property: KMutableProperty1<WebTestDelegationMethodModel, T>) {
        graphProperty.afterChange { newValue ->
            model?.let {
                val oldValue = property.get(it)
                val updatedValue = UpdatedValuesModel(oldValue, newValue)
                property.set(it, newValue)
                state.modelUpdated(updatedValue)
            }
        }
    }

    /**
     * Does nothing when there is no method model or when that model has no security model.
     */
    private fun <T> updateSecurityModelOnChange(graphProperty: GraphProperty<T>, property: KMutableProperty1<WebTestSecurityModel, T>) {
        graphProperty.afterChange { newValue ->
            model?.let {
                it.securityModel?.let { model ->
                    val oldValue = property.get(model)
                    val updatedValue = UpdatedValuesModel(oldValue, newValue)
                    property.set(model, newValue)
                    state.modelUpdated(updatedValue)
                }
            }
        }
    }

    // Falls back to an empty JSON object
    private fun getInitialBody(param: WebTestParameterModel): String {
        // A non-empty initial value is used as is; null or an empty string gives a template object
        // with a tab-indented blank line for typing.
        return if (!param.initialValue.isNullOrEmpty()) {
            param.initialValue!!
        } else {
            "{\n\t\n}"
        }
    }

    /**
     * The parser splits on commas, trims, and drops blanks, so " ADMIN, ,USER" becomes [ADMIN,
     * USER]; the formatter joins them back as "ADMIN, USER".
     */
    private fun createCommaSeparatedField(popupTitle: String, computeValues: () -> List<String>): ItemsTextField {
        return ItemsTextField.create(
            { it.split(",").mapNotNull { s -> s.trim().nullize() } },
            { it.joinToString(", ") },
            popupTitle,
            project,
            computeValues
        )
    }

    /**
     * valueOf returns an empty string; what the cell shows and edits comes from the per-row
     * component set as renderer and editor in createParamsTable.
     */
    class DefaultValueColumn(val state: DelegateDialogState) :
        ColumnInfo<WebTestParameterModel, String>(NAME) {

        companion object {
            const val NAME = "Default Value"
        }

        override fun valueOf(item: WebTestParameterModel?): String = ""

        override fun isCellEditable(item: WebTestParameterModel?) = true

        override fun getColumnClass(): Class<*> = DefaultValueColumn::class.java


    }

    /**
     * Appends a grey location suffix to the name, for example "id (path)" for a path variable;
     * every other parameter kind is labelled "query".
     */
    private class NameCellRenderer : ColoredTableCellRenderer() {
        override fun customizeCellRenderer(
            table: JTable,
            value: Any?,
            selected: Boolean,
            hasFocus: Boolean,
            row: Int,
            column: Int
        ) {
            append(value.toString())
            // If the table model is not a ListTableModel, the item is null and the suffix is left
            // out.
            val item = (table.model as? ListTableModel<*>)?.getItem(row) as WebTestParameterModel?
            if (item != null) {
                val paramLocation = if (item.endpointParam is EndpointParam.PathVariable) { "path" } else { "query" }
                append(" ($paramLocation)", SimpleTextAttributes.GRAY_ATTRIBUTES)
            }
        }
    }

    /**
     * Enables all parameter rows, repaints the table, and reports a single false-to-true change no
     * matter how many rows actually changed.
     */
    private inner class SelectAllParamsAction(private val table: JTable)
        : AnAction({ EntityResourceBundle.message("ViewPropertiesPanel.selectAll") }, AllIcons.Actions.Selectall) {
        override fun actionPerformed(e: AnActionEvent) {
            val dataRows = tableModel.items
            dataRows.filterIsInstance<WebTestParameterModel>().forEach { it.enable = true }
            table.updateUI()
            state.modelUpdated(UpdatedValuesModel(false, true))
        }
    }

    /**
     * Disables all parameter rows and reports a single true-to-false change, mirroring the
     * select-all action.
     */
    private inner class UnselectAllParamsAction(private val table: JTable)
        : AnAction({ EntityResourceBundle.message("ViewPropertiesPanel.unselectAll") }, AllIcons.Actions.Unselectall) {
        override fun actionPerformed(e: AnActionEvent) {
            val dataRows = tableModel.items
            dataRows.filterIsInstance<WebTestParameterModel>().forEach { it.enable = false }
            table.updateUI()
            state.modelUpdated(UpdatedValuesModel(true, false))
        }
    }

    /**
     * Checkbox column bound to each parameter's enable flag.
     */
    private inner class EnableColumn : ColumnInfo<WebTestParameterModel, Boolean>("") {
        override fun valueOf(item: WebTestParameterModel): Boolean = item.enable

        override fun isCellEditable(item: WebTestParameterModel) = true

        /**
         * The old value is captured before assignment so the state receives the real transition.
         */
        override fun setValue(item: WebTestParameterModel, value: Boolean) {
            val oldValue = valueOf(item)
            item.enable = value
            state.modelUpdated(UpdatedValuesModel(oldValue, value))
        }
    }

    /**
     * Read-only column: decomposed parameters show their field path, while all others show the
     * parameter name.
     */
    private class NameColumn : ColumnInfo<WebTestParameterModel, String>("Name") {
        override fun isCellEditable(item: WebTestParameterModel?) = false

        override fun valueOf(item: WebTestParameterModel): String {
            (item.endpointParam as? DecomposedParam)?.let {
                return it.fieldPath
            }
            return item.name
        }

    }
}
