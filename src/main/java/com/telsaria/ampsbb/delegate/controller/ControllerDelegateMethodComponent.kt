/*
 * Builds the controller-specific part of a delegation dialog: a mapping-path field, a multi-select
 * of request methods, a parameter table with a request-type column, and return options including a
 * response-entity checkbox. A newly selected method model enters through methodModelProperty,
 * whose listener copies its path, parameters, response-entity flag and request methods into
 * observable properties and widgets. Their own listeners write edits back into the model and
 * report each change through state.modelUpdated. The endpoint text is kept in step with
 * path-variable parameters whenever a parameter's request type or alias changes. methodDefinition
 * must run before a controller method model is selected, because the selection listener reads
 * requestsMethodCell.
 */
package com.telsaria.ampsbb.delegate.controller

import com.telsaria.ampintellij.ui.MultiSelectComboBox
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel
import com.telsaria.ampsbb.delegate.ui.CommonBeanDelegateMethodComponent
import com.telsaria.ampsbb.delegate.ui.SelectDelegateMethodPanel.UpdatedValuesModel
import com.telsaria.ampsbb.delegate.ui.wrapWithScrollPane
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.telsaria.ampsbb.msg.SpringBundle.message
import com.telsaria.ampsbb.msg.SpringBundle.title
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiClass
import com.intellij.ui.EnumComboBoxModel
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.table.JBTable
import com.intellij.util.text.escLBr
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor
import java.awt.Dimension

class ControllerDelegateMethodComponent(state: DelegateDialogState) : CommonBeanDelegateMethodComponent(state) {

    /**
     * Null when the target is not a ControllerDelegateClass; controllerPath then returns null and
     * no class-level prefix is shown or checked.
     */
    private val controllerDelegateClass: ControllerDelegateClass? = context.target?.element as? ControllerDelegateClass
    /**
     * Holds the method-level path relative to the class-level mapping; the text field is bound to
     * it and its listener copies it into the model.
     */
    private val endpoint = propertyGraph.property<String>("")
    private val useResponseEntity = propertyGraph.property<Boolean>(false)
    /**
     * Assigned only in methodDefinition.
     */
    private lateinit var requestsMethodCell: Cell<MultiSelectComboBox<RequestMethod>>
    /**
     * Rows come from itemsList; the middle column edits each parameter's request type.
     */
    override val tableModel = ListTableModel(
        arrayOf(
            NameColumn(),
            RequestMethodColumn(this),
            TypeColumn(state),
        ),
        itemsList
    )

    private val psiMethodDelegate: PsiClassDelegateMethod?
        get() {
            val method = methodModelProperty.get()?.method
            return (method as? PsiClassDelegateMethod)
        }

    /**
     * Null when no method is selected or the selection is not a controller model; every write
     * through model?. then does nothing.
     */
    private val model: ControllerDelegationMethodModel?
        get() {
            return methodModelProperty.get() as? ControllerDelegationMethodModel
        }

    init {
        // The endpoint is cleared before decideEndpointPath runs, because that method builds on
        // the current text; for a model with no path and path variables id and name the result is
        // "" then "/{id}/{name}", not the previous method's path plus placeholders.
        methodModelProperty.afterChange { methodModel ->
            val controllerMethodModel = methodModel as? ControllerDelegationMethodModel
            val path = controllerMethodModel?.path
            if (path == null) endpoint.set("")
            endpoint.set(path ?: decideEndpointPath())
            createParamComponents(methodModel)
            createParamTypeComponents(methodModel)
            useResponseEntity.set(controllerMethodModel?.useResponseEntity ?: false)
            controllerMethodModel?.let {
                // Runs only for controller models, so requestsMethodCell must already be assigned
                // by then.
                requestsMethodCell.component.setSelectedItems(it.requestMethods)
            }
        }

        // Stores the escLBr form of the text in the model and reports the previous and stored
        // paths.
        endpoint.afterChange {
            val oldValue = model?.path
            model?.path = escLBr(it)
            state.modelUpdated(UpdatedValuesModel(oldValue, model?.path))
        }

        useResponseEntity.afterChange {
            val oldValue = model?.useResponseEntity
            model?.useResponseEntity = it
            state.modelUpdated(UpdatedValuesModel(oldValue, it))
        }
    }


    /**
     * JTable picks default editors by column class, and RequestMethodColumn reports its own class,
     * so only that column gets the enum combo-box editor.
     */
    override fun createParamsTable(): JBTable {
        val paramsTable = super.createParamsTable()
        paramsTable.setDefaultEditor(
            RequestMethodColumn::class.java,
            ComboBoxCellEditor(ComboBox(EnumComboBoxModel(RequestParameterType::class.java)))
        )

        return paramsTable
    }

    /**
     * Components of the previous method are disposed before being replaced; parameters that are
     * not controller parameters get no component.
     */
    override fun createParamComponents(methodModel: DelegationMethodModel?) {
        paramComponents.forEach { Disposer.dispose(it) }
        paramComponents = methodModel?.params
            ?.filterIsInstance<ControllerDelegationParameterModel>()
            ?.map { ControllerParamViewComponent(state, it) }
            ?: listOf()
    }

    class RequestMethodColumn(val parent: ControllerDelegateMethodComponent) :
        ColumnInfo<DelegationParamModel, RequestParameterType>(message("delegation.param.request.type")) {
        /**
         * Rows that are not controller parameters show None.
         */
        override fun valueOf(item: DelegationParamModel): RequestParameterType =
            (item as? ControllerDelegationParameterModel)?.requestType ?: RequestParameterType.None

        override fun setValue(item: DelegationParamModel?, requestParameterType: RequestParameterType?) {
            val paramModel = item as? ControllerDelegationParameterModel ?: return
            val newValue = requestParameterType ?: RequestParameterType.None
            if (paramModel.isPredefined(parent.project) && RequestParameterType.PathVariable == requestParameterType) {
                return
            }
            if (RequestParameterType.PathVariable == paramModel.requestType) {
                val oldPath = parent.endpoint.get()
                val newPath = oldPath.replace("{${paramModel.aliasOrName}}", "").replace("//", "/")
                parent.endpoint.set(newPath)
            }

            val oldValue = paramModel.requestType
            paramModel.requestType = newValue
            val newPath = parent.decideEndpointPath()
            parent.endpoint.set(newPath)

            // Two updates are reported: the old and new type, then the parameter model itself.
            parent.state.modelUpdated(UpdatedValuesModel(oldValue, newValue))
            parent.state.modelUpdated(paramModel)
        }

        override fun isCellEditable(item: DelegationParamModel?): Boolean = true

        override fun getColumnClass(): Class<*> = RequestMethodColumn::class.java
    }

    /**
     * Starts with the model's current request methods selected.
     */
    private fun createRequestsMethodComponent(): MultiSelectComboBox<RequestMethod> {
        val requestsMethodSelect = MultiSelectComboBox<RequestMethod>(
            RequestMethod.entries,
            { it.text },
            *(this.model?.requestMethods?.toTypedArray() ?: emptyArray())
        )
        requestsMethodSelect.addSelectionChangedListener { selected ->
            val oldValue = this.model?.requestMethods?.toSet()
            // The model's list is refilled in place rather than replaced; with no controller
            // model, selections are not stored or reported.
            this.model?.requestMethods?.let {
                it.clear()
                it.addAll(selected)
                state.modelUpdated(UpdatedValuesModel(oldValue, this.model?.requestMethods))
            }
        }
        return requestsMethodSelect
    }

    // Appends path variables that are not yet present in the endpoint
    private fun decideEndpointPath(): String {
        // Blank or "/" counts as empty, so no double slash appears. Examples: "/items/" with
        // missing variable id gives "/items/{id}"; "/items/{id}" with variables id and v gives
        // "/items/{id}/{v}".
        val endpoint = this.endpoint.get().takeIf { it.isNotBlank() && it != "/" } ?: ""
        val weHaveMapping = (model?.controllerParams() ?: listOf()).filter { methodParam ->
            methodParam.requestType == RequestParameterType.PathVariable && !endpoint.contains("{${methodParam.aliasOrName}}")
        }
        val leadingSlash = if (!endpoint.endsWith("/") && weHaveMapping.isNotEmpty()) "/" else ""
        val newPath = weHaveMapping.joinToString(prefix = leadingSlash, separator = "/") {
            "{${it.aliasOrName}}"
        }
        return "$endpoint$newPath"
    }

    /**
     * Uses only the first path of the class-level request mapping, with a trailing slash added;
     * null without a controller class, mapping or path.
     */
    private fun controllerPath(): String? {
        val psiClass: PsiClass = controllerDelegateClass?.psiClass ?: return null
        val requestMapping = ControllerParser.getInstance(project).getRequestMapping(psiClass)
        if (requestMapping != null && requestMapping.path?.isNotEmpty() == true) {
            return endWithSlash(requestMapping.path!!.first())
        }
        return null
    }

    private fun endWithSlash(s: String) = if (s.endsWith("/")) s else "$s/"

    // Path variables in the full mapping that no path-variable parameter is bound to
    private fun unusedPathVariables(): List<String> {
        // Joined with "/" only when the prefix lacks a trailing slash; since controllerPath always
        // ends with one, the separator is used only for an empty prefix.
        val controllerPath = controllerPath() ?: ""
        val leadingSlash = if (controllerPath.endsWith("/")) "" else "/"
        val ep = listOf(controllerPath, this.endpoint.get()).joinToString(leadingSlash).takeIf { it.isNotBlank() } ?: return listOf()
        // Example: prefix "/api/{tenant}/" and endpoint "/{id}" with only id bound give
        // "/api/{tenant}//{id}", and the result is ["tenant"]. With no model nothing is reported.
        val matchResults = Regex("""\{([A-z0-9]+)}""").findAll(ep)
        return matchResults
            .map { it.groups[1]?.value }
            .filterNotNull()
            .filter { p -> model?.controllerParams()?.none { it.requestType == RequestParameterType.PathVariable && it.aliasOrName == p } ?: false }
            .toList()
    }

    /**
     * The three checks are independent; a model matching none of them is ignored.
     */
    override fun onModelUpdated(updatedModel: Any?) {
        if (updatedModel is ControllerDelegateModel) {
            useResponseEntity.set(updatedModel.useResponseEntity)
        }

        if (updatedModel is ControllerParamViewComponent.AliasUpdatedModel) {
            val original = updatedModel.originalAlias
            val endpoint = this.endpoint.get()
            val paramModel = updatedModel.model
            // A renamed path variable whose old placeholder is in the endpoint is renamed in
            // place, keeping its position; otherwise missing placeholders are appended.
            if (RequestParameterType.PathVariable == paramModel.requestType && endpoint.contains("{$original}")) {
                this.endpoint.set(this.endpoint.get().replace("{$original}", "{${paramModel.aliasOrName}}"))
            } else {
                this.endpoint.set(decideEndpointPath())
            }
            state.modelUpdated()
        }

        // A changed parameter may now be a path variable, so missing placeholders are appended.
        if (updatedModel is ControllerDelegationParameterModel) {
            val newPath = decideEndpointPath()
            this.endpoint.set(newPath)
        }
    }

    override fun methodDefinition(panel: Panel): Row {
        super.methodDefinition(panel)

        // The class-level prefix is shown as a label before the field, and the field warns about
        // placeholders no path-variable parameter binds.
        panel.row(title("expose.dialog.mapping.path")) {
            controllerPath()
                ?.takeIf { it.isNotBlank() }
                ?.let { label(it) }

            textField()
                .bindText(endpoint)
                .validationInfo {
                    val unusedPaths = unusedPathVariables()
                    if (unusedPaths.isNotEmpty()) {
                        warning("Unused path variables: ${unusedPaths.joinToString()}")
                    } else {
                        null
                    }
                }
                .align(AlignX.FILL)
        }

        // Assigning requestsMethodCell here satisfies the lateinit read in the selection listener.
        return panel.row(title("expose.dialog.request.mapping")) {
            requestsMethodCell = cell(createRequestsMethodComponent())
                .align(AlignX.FILL)
        }
    }

    /**
     * The row is resizable so the parameter table takes spare vertical space.
     */
    override fun methodParameters(panel: Panel): Row = panel.row {
        cell(createParamsTable().wrapWithScrollPane(Dimension(0, 100), JBUI.Borders.empty()))
            .align(Align.FILL)
    }.resizableRow()

    override fun returnOptions(panel: Panel) {
        panel.row(title("expose.dialog.method.returnType")) {
            (cell(returnTypeSelector)
                    .align(AlignX.FILL)).disableForVoid()
        }

        (panel.row {
            // The label's placeholder is filled with the return type's class name each time the
            // selected method changes, and with an empty string when the return type is not a
            // PsiDelegationTypeModel.
            val checkBox = checkBox(message("expose.dialog.method.unWrap").format(""))
                .bindSelected(unwrapValue)
            methodModelProperty.afterChange {
                val methodModel = methodModelProperty.get()
                val typeModelText = (methodModel?.returnType as? PsiDelegationTypeModel)?.resultType?.type?.let {
                    Fqn.ofType(it).className
                } ?: ""
                checkBox.component.text = message("expose.dialog.method.unWrap").format(typeModelText)
            }
        }).visibleIfCanUnwrap()

        // Toggling this writes useResponseEntity into the model through its listener in init.
        panel.row {
            checkBox(message("expose.dialog.use.response.entity"))
                .bindSelected(useResponseEntity)
            contextHelp(message("expose.dialog.use.response.entity.help"))
        }
    }
}
