/*
 * Builds the shared dialog for repository find methods: a return-type field that accepts the
 * entity, a DTO or a projection, plus a wrap-type combo, an async combo and an order-by table.
 * onRepositoryClassInit creates the return-type field, which initTopForm, validation and
 * getReturnType all read, so it must run with a non-null repository class before any of them.
 * createAdvancedPanel sets up the order-by table's cell editors. buildRepositoryMethod adds
 * order-by rows and the async type to the base model. doValidate rebuilds that model on every
 * check and returns the first error found.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.action.creation.mapping.AssociatedEntityClassField
import com.telsaria.ampjpb.action.creation.mapping.ClassCreateListener
import com.telsaria.ampjpb.action.creation.mapping.IncludeType
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.HEntityAttributeCellEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiTypeParameter
import com.intellij.ui.SimpleListCellRenderer
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.util.ui.table.ComboBoxTableCellEditor
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.ListSelectionModel

abstract class RepositoryFindMethodDialog : RepositoryMethodDialog {

    val orderByTable = BaseRepositoryMethodDialog.OrderByTable(project)
    private val asyncField = ComboBox<RepositoryMethodModel.AsyncType>()
    private val wrapTypeLabel = JBLabel(EntityResourceBundle.title("wrap.type"))
    val wrapTypeField = ComboBox<RepositoryMethodModel.WrapType>()
    private val returnTypeLabel = JBLabel(EntityResourceBundle.title("return.type"))
    /**
     * Assigned only in onRepositoryClassInit, and only when repositoryClass is non-null. Every
     * other member reads it without a check.
     */
    private lateinit var returnTypeField: AssociatedEntityClassField

    constructor(project: Project, entityFqn: String) : super(project, entityFqn)

    constructor(project: Project, repositoryClass: PsiClass) : super(project, repositoryClass)

    override fun onRepositoryClassInit() {
        super.onRepositoryClassInit()
        if (repositoryClass != null) {
            returnTypeField = object : AssociatedEntityClassField(
                project, repositoryClass!!, MyClassCreateListener(), IncludeType.DTO_AND_PROJECTION, true
            ) {}
            returnTypeField.isCreatingFromRepository = true
            // Only datatype and enum attributes are offered for a DTO created from here, so
            // attributes of any other mapping type are left out.
            returnTypeField.availableDtoAttributesPredicate = {
                it.mappingType == EntityAttribute.MappingType.DATATYPE
                        || it.mappingType == EntityAttribute.MappingType.ENUM
            }
            returnTypeField.editorTextField.text = domainEntityFqn

            returnTypeField.entityClass = domainPsiClassType?.resolve()
            // In a generic repository the domain type resolves to a type parameter. The field is
            // then locked, and validateReturnType accepts the parameter's name as the return type.
            if (returnTypeField.entityClass is PsiTypeParameter) {
                returnTypeField.isEnabled = false
            }
        }
    }

    override fun createAdvancedPanel(): JPanel {
        orderByTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
        val attributeNameColumn = orderByTable.columnModel.getColumn(0)
        val domainClass = domainPsiClassType?.resolve()
        // Evaluated each time the editor asks for it. For a type parameter such as T extends Pet,
        // it yields Pet's qualified name so that Pet's attributes are listed. With no resolvable
        // bound, it falls back to domainEntityFqn.
        val entityFqnSupplier = {
            if (domainClass is PsiTypeParameter) {
                domainClass.extendsList?.referencedTypes?.firstOrNull()?.resolve()?.qualifiedName ?: domainEntityFqn
            } else {
                domainEntityFqn
            }
        }
        attributeNameColumn.cellEditor = HEntityAttributeCellEditor(project, entityFqnSupplier, showAttributesRelatedEntities())
        attributeNameColumn.preferredWidth = 400
        // The second column gets a plain combo-box editor. Its choices come from the cell values,
        // not from this class.
        orderByTable.columnModel.getColumn(1).cellEditor = ComboBoxTableCellEditor()
        orderByTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN)

        val panel = BorderLayoutPanel(5, 0)
        panel.addToLeft(super.createAdvancedPanel())
        val southPanel = JPanel(VerticalLayout(5))
        initOrderByPanel(southPanel)
        southPanel.add(orderByTable.createTableDecoratorPanel())
        panel.addToCenter(southPanel)
        return panel
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return wrapTypeField
    }

    override fun initTopForm(formBuilder: FormBuilder) {
        super.initTopForm(formBuilder)
        wrapTypeField.setRenderer(RepositoryMethodDialog.WrapTypeRender())
        initWrapType()

        // Reactive repositories leave the combo out of the form, and getWrapType then defers to
        // the superclass instead of reading it.
        if (!isReactiveRepository) {
            formBuilder.addLabeledComponent(wrapTypeLabel, wrapTypeField)
        }

        // Resets the field to the domain entity each time the top form is built, overwriting any
        // earlier text.
        returnTypeField.editorTextField.text = domainEntityFqn
        returnTypeField.entityClass = domainPsiClassType?.resolve()
        val panel = BorderLayoutPanel()
        panel.addToCenter(returnTypeField)
        val helpLabel = JBLabel(
            EntityResourceBundle.message("entity.projection.or.dto.return.type"),
            UIUtil.ComponentStyle.SMALL,
            UIUtil.FontColor.BRIGHTER
        )
        helpLabel.border = JBUI.Borders.emptyLeft(5)
        panel.addToBottom(helpLabel)
        panel.border = JBUI.Borders.empty()
        formBuilder.addLabeledComponent(returnTypeLabel, panel)
    }

    abstract fun initWrapType()

    protected open fun initOrderByPanel(orderByPanel: JPanel) {
        //nothing
    }

    override fun initAdvancedForm(advancedForm: FormBuilder) {
        super.initAdvancedForm(advancedForm)
        // The leading null lets the user choose no async type. The renderer shows it as "-", and
        // buildRepositoryMethod then stores null.
        asyncField.addItem(null)
        for (it in RepositoryMethodModel.AsyncType.values()) {
            asyncField.addItem(it)
        }
        asyncField.setRenderer(SimpleListCellRenderer.create { label: JBLabel, value: RepositoryMethodModel.AsyncType?, _: Int ->
            label.text = value?.toString() ?: "-"
        })
        advancedForm.addLabeledComponent(EntityResourceBundle.title("async"), asyncField as JComponent)
    }

    override fun buildRepositoryMethod(): RepositoryMethodModel {
        val repositoryMethod = super.buildRepositoryMethod()
        // distinct runs before the blank-name filter. For example, rows (name, ASC), (name, ASC)
        // and ("", DESC) become the single row (name, ASC). The table's order is kept.
        repositoryMethod.orderByAttributes = orderByTable.values
                .distinct()
                .filter { it.attributeName.isNotBlank() }
        repositoryMethod.asyncType = asyncField.getSelectedItemTyped()
        return repositoryMethod
    }

    override fun doValidate(): ValidationInfo? {
        if (repositoryClass == null) {
            return ValidationInfo(EntityResourceBundle.message("validation.repository.not.selected"))
        }
        // The model is rebuilt from the current UI state on each validation. The checks run in a
        // fixed order: repository, emptiness, JDBC related attributes, return type, then method
        // name.
        val repositoryMethod = buildRepositoryMethod()
        if (isAttributesAndOrdersEmpty(repositoryMethod)) {
            return ValidationInfo(EntityResourceBundle.message("validation.attributes.and.order.by.empty"))
        }
        var error = validateJdbcHasRelatedEntityAttributes(repositoryMethod.attributes)
        if (error != null) {
            return error
        }
        error = validateReturnType()
        if (error != null) {
            return error
        }
        error = validateMethodName(repositoryMethod)
        if (error != null) {
            return error
        }
        return null
    }

    protected open fun isAttributesAndOrdersEmpty(repositoryMethod: RepositoryMethodModel): Boolean {
        // Query methods never trip this check. Other methods fail only when both the attribute
        // list and the order-by list are empty.
        return !isQueryMethod && repositoryMethod.attributes.isEmpty() && repositoryMethod.orderByAttributes.isEmpty()
    }

    private fun validateReturnType(): ValidationInfo? {
        val text = returnTypeField.editorTextField.text
        if (text.isBlank()) {
            return ValidationInfo(MainResourceBundle.message("field.required", EntityResourceBundle.message("return.type")))
        }
        // A null psiClass means the text does not resolve to a class. It is still accepted when it
        // exactly matches a type parameter name of the repository, such as T in Repo<T>; anything
        // else is reported as incorrect.
        val returnClass = this.returnTypeField.psiClass
        if (returnClass == null) {
            // a type parameter of the repository is an acceptable return type
            val returnClassFqn = this.returnTypeField.editorTextField.text
            if (returnClassFqn.isNotEmpty()
                    && repositoryClass?.typeParameters?.firstOrNull { it.name == returnClassFqn } != null) {
                return null
            }
            return ValidationInfo(EntityResourceBundle.message("validation.incorrect.repository.return.type"))
        }
        return null
    }

    override fun getReturnType(): String {
        // Returns the raw field text, which may be an unqualified type parameter name rather than
        // a fully qualified name.
        return returnTypeField.editorTextField.text
    }

    override fun getWrapType(): RepositoryMethodModel.WrapType? {
        return if (isReactiveRepository) {
            super.getWrapType()
        } else {
            wrapTypeField.getSelectedItemTyped<RepositoryMethodModel.WrapType>()
        }
    }

    /**
     * When a DTO or projection class is created from the return-type field, its qualified name is
     * written into the field. A class with no qualified name leaves the field blank, which
     * validateReturnType reports as a required field.
     */
    inner class MyClassCreateListener : ClassCreateListener {
        override fun created(dtoClass: PsiClass) {
            returnTypeField.editorTextField.text = dtoClass.qualifiedName ?: ""
        }
    }
}
