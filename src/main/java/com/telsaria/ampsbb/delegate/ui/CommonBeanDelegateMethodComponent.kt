/*
 * Edits one delegate method definition in a dialog: its name, a two-column table of its
 * parameters, and its return type with wrap/unwrap checkboxes. Data flows in from
 * methodModelProperty: each change rebuilds the per-parameter editors and type comboboxes, refills
 * the table and syncs the return selector and checkboxes. Edits flow back out: combobox selections
 * and checkbox toggles write into the Psi model objects and are announced through
 * state.modelUpdated, usually with an UpdatedValuesModel carrying the previous and new value.
 * Child components are disposed when replaced and again when this component is disposed.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.util.isVoid
import com.telsaria.ampsbb.delegate.DelegateDialogState
import com.telsaria.ampsbb.delegate.javaIdentifier
import com.telsaria.ampsbb.delegate.controller.TypeModelHandler
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MapperExpressionService
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.DelegationParamModel
import com.telsaria.ampsbb.delegate.model.DelegationTypeModel
import com.telsaria.ampsbb.delegate.model.MethodAndTypeModel
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationParameterModel
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel
import com.telsaria.ampsbb.delegate.model.psi.asPsiDelegate
import com.telsaria.ampsbb.delegate.ui.param.DelegateParamViewComponent
import com.telsaria.ampsbb.delegate.ui.param.PsiParamViewComponent
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.mandatory
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiTypes
import com.intellij.ui.TableUtil
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.table.JBTable
import com.intellij.util.SmartList
import com.intellij.util.ui.AbstractTableCellEditor
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import java.awt.Component
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTable
import javax.swing.event.TableModelEvent
import javax.swing.table.TableCellRenderer

open class CommonBeanDelegateMethodComponent constructor(state: DelegateDialogState): BaseDelegateMethodComponent(state) {

    /**
     * Mirrors PsiDelegationMethodModel.wrapWithOptional; it is loaded from the model on each
     * method change and written back by the afterChange listener in init.
     */
    protected val wrapWithOptional = propertyGraph.property(false)

    protected val unwrapValue = propertyGraph.property(false)

    /**
     * One combobox per parameter, in params order, so a table row index maps straight to an entry;
     * paramComponents holds entries only for PsiDelegationParameterModel params.
     */
    protected var paramTypeComponents: List<ComboboxWithBrowseAndCreateActions<TypeWrapper>> = emptyList()
    protected var paramComponents: List<DelegateParamViewComponent> = emptyList()

    /**
     * Acts only when the current return type is a PsiDelegationTypeModel; the old resultType is
     * captured before overwriting so that both events can report the previous and new type.
     */
    protected val returnTypeSelector = DelegateTypeComboboxWithBrowseAndCreateActions(state).apply {
        addItemSelectedListener {
            methodModelProperty.get()
                ?.returnType
                ?.let { it as? PsiDelegationTypeModel }
                ?.let { returnType ->
                    val prevType = returnType.resultType
                    returnType.resultType = it
                    state.modelUpdated(MethodAndTypeModel(methodModelProperty.get()!!, returnType, prevType))
                    state.modelUpdated(SelectDelegateMethodPanel.UpdatedValuesModel(prevType, it))
                }
        }
    }


    /**
     * Backing list shared with tableModel; fillParamsTable clears it directly and refills it
     * through tableModel.addRow.
     */
    protected val itemsList = SmartList<DelegationParamModel>()

    protected open val tableModel = ListTableModel<DelegationParamModel>(
        arrayOf<ColumnInfo<*, *>>(NameColumn(), TypeColumn(state)),
        itemsList
    )
    private val paramsTable = JBTable()

    init {
        // Any DelegationParamModel update repaints the whole table, because cells render live
        // components rather than stored values.
        state.subscribe(this) {
            if (it is DelegationParamModel) {
                tableModel.fireTableChanged(TableModelEvent(tableModel))
            }
        }
        // Components are rebuilt before the table is refilled so that the renderers, which index
        // into them by row, match the new rows.
        this.methodModelProperty.afterChange { methodModel ->
            createParamComponents(methodModel)
            createParamTypeComponents(methodModel)
            fillParamsTable(methodModel)
            tableModel.fireTableChanged(TableModelEvent(tableModel))
            // With no return type the selector and checkboxes keep whatever they showed for the
            // previous method.
            val returns = methodModel?.returnType ?: return@afterChange
            returns.let { it as? PsiDelegationTypeModel }?.let {
                returnTypeSelector.initTypeComponent(it)
                (methodModel as? PsiDelegationMethodModel)?.let {
                    wrapWithOptional.set(it.wrapWithOptional)
                    unwrapValue.set(it.unwrapValue)
                }
            }
        }
        // If the current model is not a PsiDelegationMethodModel, the toggle changes only the
        // property and nothing is written or announced.
        this.wrapWithOptional.afterChange {
            (methodModelProperty.get() as? PsiDelegationMethodModel)?.let { model ->
                val prevWrapWithOptional = model.wrapWithOptional
                model.wrapWithOptional = it
                state.modelUpdated(SelectDelegateMethodPanel.UpdatedValuesModel(prevWrapWithOptional, it))
            }
        }
        this.unwrapValue.afterChange {
            (methodModelProperty.get() as? PsiDelegationMethodModel)?.let { model ->
                val prevUnwrapValue = model.unwrapValue
                model.unwrapValue = it
                state.modelUpdated(SelectDelegateMethodPanel.UpdatedValuesModel(prevUnwrapValue, it))
            }
        }

        TypeModelHandler(this, state)

        // Disposes the children current at disposal time; earlier generations were already
        // disposed when they were replaced.
        Disposer.register(this) {
            paramComponents.forEach { Disposer.dispose(it) }
            paramTypeComponents.forEach { Disposer.dispose(it) }
            Disposer.dispose(returnTypeSelector)
        }
    }

    open fun createParamsTable(): JBTable {
        paramsTable.model = tableModel
        // The type column is found by its header text, TypeColumn.NAME, and given a minimum width
        // of 300.
        paramsTable.columnModel.columns.asSequence()
            .filter { it.headerValue == TypeColumn.NAME }
            .firstOrNull()?.minWidth = 300
        // paramComponents holds only PsiDelegationParameterModel entries, in table order, so the
        // row index is mapped to its position among those rows; other rows show a plain label.
        DefaultTableEditor { paramComponentForRow(it) }.let {
            paramsTable.setDefaultEditor(NameColumn::class.java, it)
            paramsTable.setDefaultRenderer(NameColumn::class.java, it)
        }
        // Direct indexing works here because paramTypeComponents has one entry for every parameter
        // row.
        DefaultTableEditor { paramTypeComponents[it] }.let {
            paramsTable.setDefaultEditor(TypeColumn::class.java, it)
            paramsTable.setDefaultRenderer(TypeColumn::class.java, it)
        }
        return paramsTable
    }

    /**
     * Example: rows [Psi A, other B, Psi C]; row 1 yields JLabel("B"), while row 2 counts one Psi
     * row before it and so uses paramComponents[1].
     */
    private fun paramComponentForRow(row: Int): JComponent {
        val item = itemsList[row]
        if (item !is PsiDelegationParameterModel) return JLabel(item.name)
        return paramComponents[itemsList.take(row).count { it is PsiDelegationParameterModel }].renderComponent()
    }

    open fun fillParamsTable(methodModel: DelegationMethodModel?) {
        // Editing is stopped before clearing so that no editor stays open on a row that is about
        // to be removed.
        TableUtil.stopEditing(paramsTable)
        itemsList.clear()
        methodModel?.params?.forEach {
            tableModel.addRow(it)
        }
    }

    /**
     * Old components are disposed before replacement; a null model or one with no params gives an
     * empty list.
     */
    open fun createParamComponents(model: DelegationMethodModel?) {
        paramComponents.forEach { Disposer.dispose(it) }
        paramComponents = model
            ?.params
            ?.filterIsInstance<PsiDelegationParameterModel>()
            ?.map { PsiParamViewComponent(state, it) }
            ?: emptyList()
    }

    /**
     * Each combobox's listener updates only its own parameter's resultType and emits the same pair
     * of events as the return selector.
     */
    open fun createParamTypeComponents(model: DelegationMethodModel?) {
        paramTypeComponents.forEach { Disposer.dispose(it) }
        paramTypeComponents = model
            ?.params
            ?.map {
                DelegateTypeComboboxWithBrowseAndCreateActions(state).apply{
                    initTypeComponent(it)
                    addItemSelectedListener { value ->
                        val prevType = it.resultType
                        it.resultType = value
                        state.modelUpdated(MethodAndTypeModel(methodModelProperty.get()!!, it, prevType))
                        state.modelUpdated(SelectDelegateMethodPanel.UpdatedValuesModel(prevType, value))
                    }
                }
            }
            ?: emptyList()
    }

    /**
     * After the three groups are built, the panel is kept in the panel field and validators are
     * registered against this component.
     */
    override fun createPanel(): DialogPanel = panel {
        group(SpringBundle.message("spring.delegate.definition"), false) {
            methodDefinition(this)
        }
        group(SpringBundle.message("expose.dialog.method.parameters"), false) {
            methodParameters(this)
        }
        group(SpringBundle.message("expose.dialog.method.return"), false) {
            returnOptions(this)
        }
    }.apply {
        panel = this
        registerValidators(this@CommonBeanDelegateMethodComponent)
    }

    open fun returnOptions(panel: Panel) {
        with(panel) {
            row(SpringBundle.title("expose.dialog.method.returnType")) {
                cell(returnTypeSelector)
                    .align(AlignX.FILL)
                    .disableForVoid()
            }
            row {
                checkBox(SpringBundle.message("expose.dialog.method.wrapWithOptional"))
                    .bindSelected(wrapWithOptional)
                contextHelp(SpringBundle.message("expose.dialog.method.wrapWithOptional.help"))
            }.visibleNotOptional()
            row {
                // The label starts formatted with an empty string; the listener below fills in the
                // short class name of the selected return type, or an empty string when there is
                // none.
                val cbox = checkBox(SpringBundle.message("expose.dialog.method.unWrap").format(""))
                    .bindSelected(unwrapValue)
                // Show the short class name of the selected return type in the checkbox label
                methodModelProperty.afterChange {
                    val type = (methodModelProperty.get()?.returnType as? PsiDelegationTypeModel)
                        ?.resultType
                        ?.type
                        ?.let { Fqn.ofType(it).className }
                        ?: ""
                    cbox.component.text = SpringBundle.message("expose.dialog.method.unWrap").format(type)
                }
            }.visibleIfCanUnwrap()
        }
    }

    open fun methodParameters(panel: Panel): Row = with(panel) {
        row {
            cell(createParamsTable().wrapWithScrollPane(Dimension(0, 100), JBUI.Borders.empty()))
                .align(Align.FILL)
        }.resizableRow()
    }

    open fun methodDefinition(panel: Panel): Row = with(panel) {
        row(SpringBundle.title("spring.delegate.definition.name")) {
            textField()
                .bindText(methodName)
                .align(AlignX.FILL)
                .mandatory()
                .javaIdentifier()
        }
    }

    /**
     * Hides the row when the original return type is already Optional or is void; a null model, or
     * a null answer from a non-Psi return type, leaves the row visible, since null == true is
     * false.
     */
    private fun Row.visibleNotOptional() {
        methodModelProperty.afterChange {
            this.visible(!(it != null && it.isReturnOptional() == true)
                    && !(it != null && it.isReturnVoid() == true))
        }
    }

    /**
     * Unlike visibleNotOptional, a null answer hides the row here: the row shows only when the
     * return type is known to be non-void and can be unwrapped.
     */
    protected fun Row.visibleIfCanUnwrap(): Row {
        methodModelProperty.afterChange {
            if (it != null && it.isReturnVoid() == false) {
                this.visible(canUnwrapReturnType(it.returnType))
            } else {
                this.visible(false)
            }
        }
        return this
    }

    /**
     * True only when every step succeeds: a Psi return type with a resultType, a target element
     * with a psiClass, a MapperExpressionService for it, and a generator for type-to-same-type in
     * UNWRAP scope. A null at any step gives false.
     */
    private fun canUnwrapReturnType(model: DelegationTypeModel): Boolean {
        return (model as? PsiDelegationTypeModel)?.let {
            it.resultType?.type?.let { type ->
                state.context.target?.element?.asPsiDelegate()?.psiClass?.let { psiClass ->
                    MapperExpressionService.getInstance(psiClass)?.generator(
                        type,
                        type,
                        ExpressionScope.UNWRAP
                    )
                }
            }
        } != null
    }

    /**
     * Null when the return type is not a PsiDelegationTypeModel, so callers compare against true
     * or false explicitly.
     */
    private fun DelegationMethodModel.isReturnVoid(): Boolean? {
        return (returnType as? PsiDelegationTypeModel)?.originalType?.type?.isVoid()
    }

    private fun DelegationMethodModel.isReturnOptional(): Boolean? {
        return (returnType as? PsiDelegationTypeModel)?.originalType?.type?.let { PsiHelper.isOptional(it) }
    }

    /**
     * Enabled only for a Psi return type whose original type is not void; a null model or a
     * non-Psi return type disables the cell.
     */
    protected fun <T : JComponent> Cell<T>.disableForVoid(): Cell<T> {
        applyToComponent {
            methodModelProperty.afterChange {
                this@disableForVoid.enabled(
                    (it?.returnType as? PsiDelegationTypeModel)?.let { model ->
                        model.originalType.type != PsiTypes.voidType()
                    } ?: false
                )
            }
        }
        return this
    }

    /**
     * The same live component serves as renderer and editor, so edits happen inside that
     * component, and the cell editor value is always null.
     */
    class DefaultTableEditor(val componentProvider: (Int) -> JComponent) : AbstractTableCellEditor(), TableCellRenderer {
        override fun getCellEditorValue(): Nothing? {
            return null
        }

        override fun getTableCellEditorComponent(table: JTable?, value: Any?, isSelected: Boolean, row: Int, column: Int): Component {
            return componentProvider(row)
        }

        override fun getTableCellRendererComponent(table: JTable?, value: Any?, isSelected: Boolean, hasFocus: Boolean, row: Int, column: Int): Component {
            return componentProvider(row)
        }
    }

    /**
     * getColumnClass returns this column's own class, which lets createParamsTable attach a
     * dedicated editor and renderer through setDefaultEditor(TypeColumn::class.java). valueOf
     * returns the parameter name, but the renderer ignores the value anyway.
     */
    class TypeColumn(val state: DelegateDialogState): ColumnInfo<DelegationParamModel, String>(NAME) {
        companion object {
            val NAME = SpringBundle.message("delegation.param.type.mapper")
        }

        override fun valueOf(item: DelegationParamModel): String = item.name

        override fun getColumnClass(): Class<*> = this::class.java

        override fun isCellEditable(item: DelegationParamModel?): Boolean = true
    }

    /**
     * Uses the same own-class trick as TypeColumn, so the name cells are drawn by
     * paramComponentForRow and not by the name string.
     */
    class NameColumn : ColumnInfo<DelegationParamModel, String>(SpringBundle.message("delegation.param.name")) {
        override fun valueOf(item: DelegationParamModel): String = item.name

        override fun getColumnClass(): Class<*> = this::class.java

        override fun isCellEditable(item: DelegationParamModel?): Boolean = true
    }

}
