/*
 * An abstract IntelliJ dialog that collects the definition of a repository method and turns it
 * into a RepositoryMethodModel. The repository is either passed in or picked from a combo box of
 * repositories found for an entity. Each assignment to repositoryClass derives the domain type,
 * entity FQN and language that the attribute table, validation and model building then read.
 * init() builds the form in createCenterPanel. doValidate rebuilds a model on each pass and checks
 * attributes, JDBC relations and name clashes. showAndGetRepositoryMethod returns the model, or
 * overrides a matching inherited method and returns null. Subclasses supply the return type and
 * may reshape the form through the open hooks.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampjpb.action.creation.repository.FqnComboBox
import com.telsaria.ampjpb.action.creation.repository.RepositoryConfigurable
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.help.helpUrlWithoutPrefix
import com.telsaria.ampjpb.intention.PropertyPath
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.JdbcPojoBean
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.HEntityAttributeCellEditor
import com.telsaria.ampjpb.ui.component.ErrorPanel
import com.telsaria.ampjpb.ui.toolwindow.palette.BasicRepositoryAttribute.Nullability
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel.MethodPrefix
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel.WrapType
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.SearchHelper
import com.intellij.codeInsight.generation.OverrideImplementUtil
import com.intellij.codeInsight.generation.PsiGenerationInfo
import com.intellij.icons.AllIcons
import com.intellij.ide.util.PropertiesComponent
import com.intellij.lang.java.JavaLanguage
import com.intellij.notification.NotificationType
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiNameHelper
import com.intellij.psi.PsiTypeParameter
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.PsiNavigateUtil
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel

/**
 * Fields read by createCenterPanel, such as isQueryMethod and hasAdvancedPanel, take effect only
 * if set before init(), because init() is what builds the form.
 */
abstract class RepositoryMethodDialog : BaseRepositoryMethodDialog {
    companion object {
        /**
         * Key under which PropertiesComponent stores whether the Advanced group is expanded;
         * advancedDecoratorProperty returns it.
         */
        const val EXPAND_PROPERTY_KEY = "RepositoryMethodDialog_AdvancedPanel"
        /**
         * Index of the Nullability column that createAttributeTableColumnMetaInfo appends after
         * the base columns, so it lands here only when the base list has exactly four columns.
         */
        const val ATTR_NULLABILITY_COLUMN = 4
    }

    /**
     * When true, the form shows a method name field and the named-parameters option instead of the
     * prefix and infix, and doValidate skips the empty-attribute and JDBC relation checks.
     */
    var isQueryMethod: Boolean = false
    val allIgnoreCaseField: JBCheckBox = JBCheckBox()
    /**
     * Starts with the values from MethodPrefix.findValues(); getMethodPrefix falls back to Find
     * when nothing is selected.
     */
    val methodPrefixField: ComboBox<MethodPrefix> = ComboBox(MethodPrefix.findValues())
    /**
     * A blank field means the name is generated; for query methods the trimmed text becomes the
     * method name.
     */
    val methodNameField: JBTextField = JBTextField().apply {
        emptyText.text = EntityResourceBundle.message("default.method.name.will.be.generated")
    }
    /**
     * Infix placed into generated names; the duplicate-name fix fills it with the return type's
     * simple class name.
     */
    protected val additionalMethodNamePartField: JBTextField = JBTextField()
    override fun showAttributesRelatedEntities(): Boolean = showAttributesRelatedEntities
    /**
     * The override above reads this flag; onRepositoryClassInit sets it to false for non-query
     * methods on a JdbcPojoBean entity.
     */
    var showAttributesRelatedEntities: Boolean = true

    private val repositorySearch: RepositorySearch = RepositorySearch.getInstance(project)

    /**
     * Together with isReactiveRepository, this picks Flux (collection) or Mono (single value) in
     * getWrapType.
     */
    protected var isCollectionMethod: Boolean = false
    protected var isReactiveRepository: Boolean = false
    /**
     * The custom setter runs onRepositoryClassInit on every assignment, including null, so the
     * derived domain state always follows the current repository.
     */
    var repositoryClass: PsiClass? = null
        set(value) {
            field = value
            onRepositoryClassInit()
        }

    val javaPsiFacade: JavaPsiFacade = JavaPsiFacade.getInstance(project)

    /**
     * Smart pointer used after the dialog closes and during validation, so a PSI change does not
     * leave a dangling class reference.
     */
    private var repositoryClassPointer: SmartPsiElementPointer<PsiClass>? = null
    var domainPsiClassType: PsiClassType? = null
    /**
     * Filled only by the entity-FQN constructor; it stays empty otherwise, and initTopForm then
     * leaves it out of the form.
     */
    private val repositoryComboBox = FqnComboBox()

    private val useNamedParametersField: JBCheckBox = JBCheckBox()

    /**
     * Hidden warning that validateMethodName shows when a name clash is found. Its fix writes the
     * return type's simple class name into the infix field and hides the link's parent panel.
     */
    private val addReturnTypeToMethodNameFix: ErrorPanel = ErrorPanel(
        fixAction = { event ->
            additionalMethodNamePartField.text = ClassUtil.extractClassName(getReturnType())
            (event?.source as? ActionLink)?.parent?.isVisible = false
        },
        learnMoreLinkDescription = helpUrlWithoutPrefix(JpaHelpConstants.PluginDoc.repositoryMethodInfixAdding),
        icon = AllIcons.General.Warning,
    ).apply { isVisible = false }

    /**
     * When false, the advanced form is added directly instead of inside a collapsible group.
     */
    var hasAdvancedPanel: Boolean = true

    /**
     * Assigning through the property, not the backing field, runs onRepositoryClassInit right
     * away.
     */
    constructor(project: Project, repositoryClass: PsiClass) : super(project) {
        isCtrlEnterCommitShortcut = true
        this.repositoryClass = repositoryClass
    }

    /**
     * repositoryClass stays null until initTopForm selects a combo item; until then doValidate
     * reports that no repository is selected.
     */
    constructor(project: Project, entityFqn: String) : super(project) {
        isCtrlEnterCommitShortcut = true
        this.domainEntityFqn = entityFqn
        repositoryComboBox.setItems(getRepositories(entityFqn))
    }

    /**
     * For a generic repository whose domain type is a type parameter, the name-column editor
     * suggests attributes of the first upper bound's class. It returns early when there is no
     * bound or the bound does not resolve.
     */
    override fun initAttributeTable() {
        super.initAttributeTable()
        if (domainPsiClassType?.resolve() !is PsiTypeParameter) return
        val superClassFqn = (domainPsiClassType!!.resolve() as PsiTypeParameter).let { psiTypeParameter ->
            psiTypeParameter.extendsList.referencedTypes.firstOrNull()?.let { psiClassType ->
                psiClassType.resolve()?.qualifiedName
            }
        } ?: return

        attributeTable.columnModel.run {
            getColumn(ATTR_NAME_COLUMN).run {
                cellEditor = HEntityAttributeCellEditor(project, { superClassFqn }, showAttributesRelatedEntities())
            }
        }
    }

    /**
     * Searches all scope and drops repositories that have no qualified name.
     */
    private fun getRepositories(entityFqn: String): List<String> =
        RepositorySearch.getInstance(project).getRepositories(GlobalSearchScope.allScope(project), entityFqn)
            .mapNotNull { it.qualifiedName }

    /**
     * Gets called after initializing the [repositoryClass].
     */
    protected open fun onRepositoryClassInit() {
        // Evaluated even when repositoryClass is null, before the branch below.
        isReactiveRepository = RepositorySearch.isReactiveRepository(repositoryClass)
        if (repositoryClass != null) {
            repositoryClassPointer =
                SmartPointerManager.getInstance(project).createSmartPsiElementPointer(repositoryClass!!)
            domainPsiClassType = repositorySearch.getDomainType { repositoryClass!!.superTypes }
            // An empty string marks "no domain entity" when the domain type can't be derived from
            // the supertypes.
            domainEntityFqn = domainPsiClassType?.canonicalText ?: ""
            repositoryClassLanguage = repositoryClassPointer?.element?.language
            //disable jdbc relations if it is not query
            if (!isQueryMethod && domainEntity is JdbcPojoBean) {
                showAttributesRelatedEntities = false
            }
        } else {
            repositoryClassPointer = null
            domainPsiClassType = null
            domainEntityFqn = ""
            repositoryClassLanguage = null
        }
    }

    override fun createCenterPanel(): JComponent? {
        // The table must be initialised before its nullability column can be looked up and given
        // an editor.
        initAttributeTable()
        attributeTable.columnModel.getColumn(ATTR_NULLABILITY_COLUMN).let { column ->
            column.cellEditor = QueryNullabilityCellEditor(repositoryClassLanguage)
            column.preferredWidth = 55
        }

        val topPanel = object : FormBuilder() {
            // Overriding getFill stretches every form component to the full row width.
            override fun getFill(component: JComponent): Int = GridBagConstraints.HORIZONTAL
        }.also { listForm ->
            initTopForm(listForm)
            if (isQueryMethod) {
                listForm.addLabeledComponent(EntityResourceBundle.title("method.name"), methodNameField)
            }
        }.panel

        val tableComponent: JComponent = attributeTable.createTableDecoratorPanel()

        val advancedPanel = if (hasAdvancedPanel) panel {
            collapsibleGroup(EntityResourceBundle.message("advanced"), false) {
                row { cell(createAdvancedPanel()) }
            }.apply {
                // The expanded state is restored here and saved on every toggle, so it carries
                // over to the next opening of the dialog.
                this.expanded = PropertiesComponent.getInstance().getBoolean(advancedDecoratorProperty, false)
                this.addExpandedListener { expanded ->
                    PropertiesComponent.getInstance().setValue(advancedDecoratorProperty, expanded)
                }
            }
        } else createAdvancedPanel()

        // Main Panel
        return JPanel(GridBagLayout()).apply {
            val generalConstraints = GridBagConstraints().apply {
                fill = GridBagConstraints.BOTH
                gridwidth = GridBagConstraints.REMAINDER
            }

            val tableConstraints = GridBagConstraints().apply {
                insets = JBUI.insets(8, 0)
                fill = GridBagConstraints.BOTH
                gridwidth = GridBagConstraints.REMAINDER
                // ipady adds 125 px to the table's minimum height, and the weights of 10 give the
                // table the spare space when the dialog grows.
                ipady = 125
                weighty = 10.0
                weightx = 10.0
            }

            add(topPanel, generalConstraints)
            add(tableComponent, tableConstraints)
            add(advancedPanel, generalConstraints)
            // The fix panel sits last, below the advanced options, and stays hidden until a name
            // clash is found.
            add(addReturnTypeToMethodNameFix, generalConstraints)

            preferredSize = Dimension(800, 0)
            // Keeps the width at 800 while reusing the height that the layout computed as the
            // minimum.
            minimumSize = Dimension(800, minimumSize.height)
        }
    }

    protected open fun initTopForm(formBuilder: FormBuilder) {
        //repository selector
        if (repositoryComboBox.itemCount > 0) {
            repositoryComboBox.addItemListener {
                val item = repositoryComboBox.selectedItemTyped ?: ""
                // An FQN that no longer resolves gives null, which clears the derived state and
                // makes doValidate fail.
                repositoryClass = SearchHelper.getInstance(project).findClass(item)
                // The dialog is resized because the new repository can change the domain entity
                // and the fields shown.
                updateSizeDialog()
            }
            repositoryComboBox.selectedItemTyped = repositoryComboBox.getItemAt(0)
            formBuilder.addLabeledComponent(EntityResourceBundle.title("repository.name"), repositoryComboBox)
        }
    }

    protected open fun createAdvancedPanel(): JPanel {
        val advancedForm = FormBuilder.createFormBuilder()

        initAdvancedForm(advancedForm)

        return advancedForm.panel
    }

    override fun getConfigurableName(): String? =
        RepositoryConfigurable.DISPLAY_NAME

    /**
     * The help text for the infix takes the prefix selected when the form is built and does not
     * follow later changes to the combo box.
     */
    open fun initAdvancedForm(advancedForm: FormBuilder) {
        advancedForm.addLabeledComponent(EntityResourceBundle.title("all.ignore.case"), allIgnoreCaseField)
        if (isQueryMethod) {
            addNamedParametersField(advancedForm)
        } else {
            advancedForm.addLabeledComponent(EntityResourceBundle.title("method.prefix"), methodPrefixField)
            advancedForm.addLabeledComponent(
                EntityResourceBundle.title("additional.part.of.method.name"),
                JpbUiUtil.wrapToHelpPanel(
                    additionalMethodNamePartField,
                    EntityResourceBundle.message("method.infix.help", getMethodPrefix())
                )
            )
        }
    }

    protected fun addNamedParametersField(advancedForm: FormBuilder) {
        advancedForm.addLabeledComponent(EntityResourceBundle.title("named.parameters"), useNamedParametersField)
        // Starts from the project setting; commit writes the choice back.
        useNamedParametersField.isSelected =
            JpaBuddyIdeaProjectConfig.getInstance(project).useNamedParametersForRepoQuery
    }

    /**
     * After OK, it generates the method name and looks for methods with that name, inherited ones
     * included, whose parameter count equals the number of attributes. If such a method gets
     * overridden, it returns null; otherwise it returns the model, which may have been adjusted to
     * the base method.
     */
    fun showAndGetRepositoryMethod(): RepositoryMethodModel? {
        init()
        if (showAndGet()) {
            val repoMethod = buildRepositoryMethod()

            // Skipped when the pointer is null or its element is gone, and the model is then
            // returned unchanged.
            repositoryClassPointer?.element?.let { repoClass ->
                val foundBaseMethods = generateMethodName(repoClass, repoMethod)?.let { baseMethodName ->
                    repoClass.findMethodsByName(baseMethodName, true)
                        .filter { it.parameterList.parametersCount == repoMethod.attributes.size }
                } ?: emptyList()

                if (foundBaseMethods.isNotEmpty()) {
                    if (overrideBaseMethods(repoClass, repoMethod, foundBaseMethods))
                        return null//cancel opening RepoMethodDialog
                }
            }

            return repoMethod
        }
        return null
    }

    /**
     * @return true if base methods were overridden
     */
    private fun overrideBaseMethods(
        repositoryClass: PsiClass,
        repoMethod: RepositoryMethodModel,
        foundBaseMethods: List<PsiMethod>
    ): Boolean {
        // Only the first match is considered.
        val baseMethod = foundBaseMethods.firstOrNull() ?: return false
        //skip method if it has a different number of parameters
        if (baseMethod.parameterList.parametersCount != repoMethod.parametersCount) return false
        //only java is supported for override/implements
        if (repositoryClass.language != JavaLanguage.INSTANCE) {
            bringRepoMethodToBase(repoMethod, baseMethod)
            return false
        }
        // The PSI change runs in a named write command so it can be undone as a single step.
        val addedMembers = WriteCommandAction.writeCommandAction(project).withName("Override Repository Method")
            .compute<MutableList<PsiGenerationInfo<PsiMethod>>, Nothing> {
                OverrideImplementUtil.overrideOrImplement(repositoryClass, baseMethod)
            }
        // Each generated member is opened in the editor, and a warning notification is shown for
        // each one.
        for (info in addedMembers) {
            PsiNavigateUtil.navigate(info.psiMember)

            HNotificationManager.getInstance(project).showNotification(
                EntityResourceBundle.message("repository.method.overridden", baseMethod.name),
                NotificationType.WARNING
            )
        }

        // True only when something was generated; the caller then returns null instead of the
        // model.
        return addedMembers.isNotEmpty()
    }

    /**
     * Edits generated [repoMethod] to match base [baseMethod].
     * Copying: return type, wrap type, overriding flag, parameter types.
     */
    private fun bringRepoMethodToBase(repoMethod: RepositoryMethodModel, baseMethod: PsiMethod) {
        //override flag
        repoMethod.isOverride = true

        val repoBaseMethod = RepositoryMethodPsi.getInstance(baseMethod)
        //wrap type
        repoMethod.wrapType = nonBlocking { repoBaseMethod.wrapType }.executeSynchronously() as WrapType?

        //return type
        val baseReturnType = repoBaseMethod.returnType ?: return
        val returnClass = (baseReturnType as? PsiClassType)?.resolve()
        // A return type that is not a class, such as a primitive or an array, clears returnTypeFqn
        // and also skips the parameter copying below.
        val returnType = if (returnClass == null) {
            repoMethod.returnTypeFqn = ""
            return
        } else {
            val returnTypeName = returnClass.qualifiedName
            // A type variable is mapped to the entity: one named ID becomes the FQN of the
            // entity's id attribute, or is left unchanged when there is no id, and any other, e.g.
            // T in "T save(T)", becomes domainEntityFqn.
            if (returnClass is PsiTypeParameter) {
                if (returnClass.name == "ID")
                    domainEntity?.idAttributeOrNull?.type?.fqn
                else
                    domainEntityFqn
            } else returnTypeName
        }

        returnType?.let { repoMethod.returnTypeFqn = it }

        // Copies the base parameter types to the attributes by index; the caller only passes
        // methods whose parameter count equals the attribute count.
        if (repoMethod.attributes.isNotEmpty()) {
            val baseMethodParameters = repoBaseMethod.parameterTypes
                .map { Fqn.ofType(it, repoBaseMethod.psiElement, repositoryClass) }
            (0 until repoMethod.attributes.size).forEach { i ->
                repoMethod.attributes[i].attributeOverridingType =
                    baseMethodParameters[i].getName(true)
            }
        }
    }

    /**
     * Builds a new model from the current field values on each call; doValidate calls it on every
     * validation pass.
     */
    open fun buildRepositoryMethod(): RepositoryMethodModel {
        val wrapType = getWrapType()
        val returnType = getReturnType()
        val repoMethodReturnType = if (wrapType != null) {
            //reactive wrappers need boxed types
            PsiTypesUtil.boxIfPossible(returnType) ?: returnType
        } else {
            returnType
        }
        // For a generic domain type, the entity is the first upper bound's class; otherwise it is
        // the domainEntityFqn property.
        val domainEntityFqn: String =
            (domainPsiClassType?.resolve() as? PsiTypeParameter)?.let { psiTypeParameter ->
                psiTypeParameter.extendsList.referencedTypes.firstOrNull()?.let { psiClassType ->
                    psiClassType.resolve()?.qualifiedName
                }
            } ?: this.domainEntityFqn

        val repoMethod = RepositoryMethodModel(
            entityFqn = domainEntityFqn,
            returnTypeFqn = repoMethodReturnType,
            wrapType = wrapType,
            attributes = attributeTable.values.filter { it.attributeName.isNotBlank() },
            isAllIgnoreCase = allIgnoreCaseField.isSelected,
            methodPrefix = getMethodPrefix()
        )
        repoMethod.isQuery = isQueryMethod
        if (isQueryMethod) {
            repoMethod.methodName = methodNameField.text?.trim()
            repoMethod.useNamedParameters = useNamedParametersField.isSelected
        }
        // Set only when the field has text; the text is stored without trimming.
        if (additionalMethodNamePartField.text.isNotEmpty()) {
            repoMethod.additionalNamePart = additionalMethodNamePartField.text
        }
        return repoMethod
    }

    /**
     * Fully qualified return type; its simple class name also feeds the duplicate-name fix.
     */
    abstract fun getReturnType(): String

    /**
     * Returns null for a non-reactive repository, so buildRepositoryMethod then keeps the return
     * type unboxed.
     */
    open fun getWrapType(): WrapType? {
        return if (isReactiveRepository) {
            if (isCollectionMethod) {
                WrapType.Flux
            } else {
                WrapType.Mono
            }
        } else null
    }

    open fun getMethodPrefix(): MethodPrefix = methodPrefixField.selectedItemTyped ?: MethodPrefix.Find

    /**
     * The checks run in order and the first failure wins: repository selected, attributes present
     * for derived methods, JDBC relations, then the method name.
     */
    override fun doValidate(): ValidationInfo? {
        if (repositoryClass == null) {
            return ValidationInfo(EntityResourceBundle.message("validation.repository.not.selected"))
        }
        val repoMethod = buildRepositoryMethod()
        if (!isQueryMethod && repoMethod.attributes.isEmpty()) {
            return ValidationInfo(EntityResourceBundle.message("validation.attributes.empty"))
        }
        return validateJdbcHasRelatedEntityAttributes(repoMethod.attributes)
            ?: nonBlocking { validateMethodName(repoMethod) }.executeSynchronously() as ValidationInfo?
    }

    protected fun validateJdbcHasRelatedEntityAttributes(attributes: Collection<RepositoryAttribute>): ValidationInfo? {
        //method contains only embedded attributes for jdbc entity
        return if (!isQueryMethod && domainEntity is JdbcPojoBean && !isRootNodesOrEmbedded(attributes)) {
            ValidationInfo(EntityResourceBundle.message("validation.delete.update.join"))
        } else null
    }

    /**
     * Returns true if all attributes is root nodes or embedded nodes.
     */
    protected fun isRootNodesOrEmbedded(attributes: Collection<BasicRepositoryAttribute>): Boolean {
        // Without a resolvable entity class this returns false, so the JDBC check reports an
        // error.
        val entityPsi = domainEntity?.psiClass ?: return false
        return attributes.asSequence()
            .filter {
                // For JDBC entities every attribute is checked; otherwise only dotted paths are,
                // e.g. "address.city" but not "name".
                domainEntity is JdbcPojoBean || it.attributeName.contains('.')
            }
            .map { PropertyPath.fromSafely(it.attributeName, entityPsi) }
            .map { it.propertyType }
            .none {
                EntityUtil.isEntity(it) || PojoBeanUtils.isJdbcTable(it)
            }
    }

    /**
     * Generates method name
     */
    private fun generateMethodName(repositoryClass: PsiClass, repositoryMethod: RepositoryMethodModel): String? {
        // A name typed in the field is used only for query methods; otherwise the repository's
        // handler generates it, or returns null when there is no handler.
        val methodNameFromField = methodNameField.text?.trim() ?: ""

        return if (isQueryMethod && methodNameFromField.isNotEmpty()) {
            methodNameFromField
        } else {
            GenerateRepositoryMethodHandler.getInstance(repositoryClass)?.generateMethodName(repositoryMethod)
        }
    }

    /**
     * Validates method name
     */
    protected fun validateMethodName(repositoryMethod: RepositoryMethodModel): ValidationInfo? {
        // With no repository or no generated name, there is nothing to compare against and no
        // error is reported.
        val repositoryClass = repositoryClassPointer?.element ?: return null
        val methodNameFromField = methodNameField.text?.trim() ?: ""

        // Only a non-empty custom name is checked for identifier syntax; a blank name falls
        // through to generation.
        if (isQueryMethod && methodNameFromField.isNotEmpty() &&
            !PsiNameHelper.getInstance(project)
                .isIdentifier(methodNameFromField)
        ) {
            return ValidationInfo(MainResourceBundle.message("invalid.method.name"), methodNameField)
        }

        //generate method name
        val repositoryMethodName: String = generateMethodName(repositoryClass, repositoryMethod) ?: return null

        //search duplicated method
        repositoryClass.findMethodsByName(repositoryMethodName, false).takeIf { it.isNotEmpty() } ?: return null

        //if duplicated found -  suggest add return type to the method name
        run {
            // Changes only the model built for this validation pass, in order to preview the name
            // the fix would produce.
            repositoryMethod.additionalNamePart = ClassUtil.extractClassName(getReturnType())
            //next name
            val newRepositoryMethodName: String = generateMethodName(repositoryClass, repositoryMethod) ?: return null

            addReturnTypeToMethodNameFix.apply {
                setErrorText(EntityResourceBundle.message("validation.duplicate.repository.method.name", repositoryMethodName))
                setFixText(
                    EntityResourceBundle.message(
                        "validation.duplicate.repository.method.name.action",
                        newRepositoryMethodName
                    )
                )
                isVisible = true
            }
            // An empty message still blocks OK, while the warning panel shows the real text and
            // the fix.
            return ValidationInfo("")
        }
    }

    /**
     * Appends an editable Nullability column after the base columns, at the index
     * ATTR_NULLABILITY_COLUMN expects.
     */
    override fun createAttributeTableColumnMetaInfo(): MutableList<JpbAbstractTableModel.ColumnMetaInfo<RepositoryAttribute, *>> {
        return super.createAttributeTableColumnMetaInfo().plus(
            JpbAbstractTableModel.EditableColumnMetaInfo<RepositoryAttribute, Nullability>(
                EntityResourceBundle.message("nullability"),
                RepositoryAttribute::nullability,
                { c, v -> c.nullability = v },
                Nullability::class.java
            )
        ).toMutableList()
    }

    /**
     * Saves the named-parameters choice to the project config, whether or not this is a query
     * method.
     */
    override fun commit() {
        JpaBuddyIdeaProjectConfig.getInstance(project).useNamedParametersForRepoQuery =
            useNamedParametersField.isSelected
    }

    override val advancedDecoratorProperty: String
        get() {
            return EXPAND_PROPERTY_KEY
        }

    /**
     * Shows a wrap type as its simple class name followed by the package name in gray.
     */
    class WrapTypeRender : ColoredListCellRenderer<WrapType>() {

        override fun customizeCellRenderer(
            list: JList<out WrapType>,
            value: WrapType?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            if (value == null) return
            value.fqn.run {
                append(ClassUtil.extractClassName(this))
                // The package is appended only when it is not blank, so a class in the default
                // package shows just its name.
                ClassUtil.extractPackageName(this)?.let {
                    if (it.isNotBlank()) {
                        append(" $it", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                    }
                }
            }
        }
    }
}
