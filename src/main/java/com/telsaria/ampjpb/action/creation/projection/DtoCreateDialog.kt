/*
 * Runs a modal dialog that builds a new DTO class from a chosen domain entity and can also create
 * a mapper for it, either by extending an existing MapStruct or custom mapper or by generating a
 * new one. Choosing an entity refreshes the checked attribute tree, the package options, the class
 * name and the suggested mapper. The mapper list is loaded off the UI thread while the dialog
 * opens. The option checkboxes are bound to BooleanPropertyGraph values that share one
 * PropertyGraph and are stored in the project's PropertiesComponent when savePropertyValues runs.
 * On OK, createResult turns the current UI state into a DTOModel and a MapperModel, and
 * createDtoAndMapper generates the DTO first and the mapper after it inside a write action.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.ui.items
import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampintellij.util.generateRecursiveSequence
import com.telsaria.ampintellij.util.isInGeneratedSources
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperModel
import com.telsaria.ampjpb.action.creation.mapping.NewMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.custom.CustomMapperSearch
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.repository.AttributesOwner
import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.completion.bean.injection.EntityToDtoMapperDialog
import com.telsaria.ampjpb.completion.bean.injection.MapperDialogProvider
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanelPredicate
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.EntityResourceBundle.message
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.re.ReverseEngineeringHelper
import com.telsaria.ampjpb.ui.component.InfoWithIconPanel
import com.telsaria.ampjpb.ui.component.TextInfoPane
import com.telsaria.ampjpb.ui.settings.DtoDeclarationConfigurable
import com.telsaria.ampjpb.util.DefaultPackageUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.shortenReferences
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampjpb.util.toPsiType
import com.intellij.icons.AllIcons
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ex.ApplicationEx
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModulePackageIndex
import com.intellij.openapi.ui.FixedSizeButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.pom.java.JavaFeature
import com.intellij.pom.java.LanguageLevel
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiUtil
import com.intellij.ui.CheckboxTreeListener
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.and
import com.intellij.ui.layout.not
import com.intellij.ui.layout.or
import com.intellij.ui.layout.selected
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.containers.TreeTraversal
import com.intellij.util.mappingNotNull
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.util.ui.tree.TreeUtil
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.tree.TreePath
import net.miginfocom.layout.CC
import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampjpb.action.creation.mapping.MapperCreator
import com.telsaria.ampjpb.action.creation.repository.DtoCreator
import com.intellij.lang.Language
import com.intellij.psi.SmartPsiElementPointer

/**
 * When requireMapperClass is true, the mapper combo box is built in required mode and
 * validateMapperClass reports an error while no mapper item is selected.
 */
open class DtoCreateDialog(
    project: Project,
    directory: PsiDirectory,
    private val requireMapperClass: Boolean = false
) : DtoTreeDialog(
    project, directory, message("new.dto")
) {
    /**
     * Keys for options stored in project properties, plus MAPPER_FIELD, which names the mapper row
     * so that setVisible can show or hide it as one unit.
     */
    companion object {
        const val MAPPER_FIELD = "DtoCreateDialog.mapperField"
        protected const val RECENT_KEY = "DtoCreateDialog.RecentsKey"
        protected const val SPLITTER_KEY = "DtoCreateDialog.splitter"
        protected const val DIMENSION_KEY = "DtoCreateDialog.dimension"
        protected const val ALL_ARGS_CONSTRUCTOR_INITIAL_PROP_KEY = "DtoCreateDialog.ALL_ARGS_CONSTRUCTOR_INITIAL_PROP_KEY"
        private const val EQUALS_HASH_CODE_INITIAL_PROP_KEY = "DtoCreateDialog.EQUALS_HASH_CODE_INITIAL_PROP_KEY"
        private const val TO_STRING_INITIAL_PROP_KEY = "DtoCreateDialog.TO_STRING_INITIAL_PROP_KEY"
        private const val HAS_SETTERS_INITIAL_INITIAL_PROP_KEY = "DtoCreateDialog.HAS_SETTERS_INITIAL_INITIAL_PROP_KEY"
        private const val IS_FLUENT_SETTERS = "DtoCreateDialog.IS_FLUENT_SETTERS"
        const val IS_JSON_IGNORE_UNKNOWN_PROPERTIES = "DtoCreateDialog.IS_JSON_IGNORE_UNKNOWN_PROPERTIES"
        const val USE_JAVA_RECORDS_INITIAL_PROP_KEY = "DtoCreateDialog.USE_JAVA_RECORDS_INITIAL_PROP_KEY"
    }

    /**
     * While true, every change of entity overwrites the DTO class name through updateClassName.
     */
    var autoFillDtoClassName = true
    /**
     * Passed on to DtoAndMapperModel and createMapper; when false, an existing mapper class is
     * returned unchanged and gets no new methods.
     */
    var createMapperMethods: Boolean = true

    /**
     * Evaluated once when the dialog is built; when true, the missing-validator notice is never
     * created and isValidationSelected always returns false.
     */
    val hasValidation = HProjectUtils.isHibernateOrJakartaValidatorSupport(project, null)

    val mapperComboBox = MapperComboBox(requireMapperClass)
    private val projectProperties = PropertiesComponent.getInstance(project)
    /**
     * Mapper combo box with an add button that opens the entity-to-DTO mapper dialog. The button
     * does nothing until an entity is selected. It targets "$packageName.$className" from the
     * current fields, with TO_DTO direction and the mapping type of the current selection.
     */
    val mapperComboBoxPanel: BorderLayoutPanel =
        BorderLayoutPanel().apply {
            addToCenter(mapperComboBox)
            addToRight(FixedSizeButton(mapperComboBox).apply {
                icon = AllIcons.General.Add
                addActionListener {
                    pojoBeanField.pojoBean?.psiClass?.let { psiClass ->
                        val fromType = psiClass.toPsiType()
                        val mappingDirection = EntityToDtoMapperDialog.MappingDirection.TO_DTO
                        val mappingType = mapperComboBox.selectedItemTyped?.item?.mappingType
                        val model = EntityToDtoMapperDialog.MapperModel(
                            fromType, null, mappingDirection, null,
                            mappingType = mappingType, targetClassFqn = "$packageName.$className",
                            sourceLanguage = languageRadioButtonPanel.sourceLanguage()
                        )
                        // The first directory of the target package in the selected module's
                        // production scope that is not under generated sources; null when no
                        // source root is selected or no such directory exists.
                        val directory = sourceRootField.model.selectedItemTyped?.module?.let { module ->
                            ModulePackageIndex.getInstance(module).getDirsByPackageName(packageName, module.moduleProductionSourceScope)
                                .firstOrNull { it.isInGeneratedSources(project).not() }?.toPsiDir(project)
                        }
                        val dialog = MapperDialogProvider.getInstance(project).entityToDtoMapperDialog(psiClass, model, directory)
                        // A confirmed dialog adds its new mapper info to the combo box; a
                        // cancelled one clears the current selection.
                        if (dialog.showAndGet()) {
                            dialog.model.mapperInfo?.let {
                                mapperComboBox.add(it)
                            }
                        } else {
                            mapperComboBox.selectedItem = null
                        }
                    }
                }
            })
            border = JBUI.Borders.empty()
        }

    /**
     * Shared graph that all option properties below are registered with.
     */
    private val propertyGraph = PropertyGraph()
    /**
     * Each option receives its storage key, an initial value (true here), the shared graph and the
     * project properties; savePropertyValues writes all of them back.
     */
    private val allArgsConstructorProp = BooleanPropertyGraph(
        ALL_ARGS_CONSTRUCTOR_INITIAL_PROP_KEY,
        true, propertyGraph, projectProperties
    )

    private val equalsHashCodeProp = BooleanPropertyGraph(
        EQUALS_HASH_CODE_INITIAL_PROP_KEY,
        true, propertyGraph, projectProperties
    )
    private val toStringProp =
        BooleanPropertyGraph(
            TO_STRING_INITIAL_PROP_KEY,
            true, propertyGraph, projectProperties
        )

    /**
     * Starts false; validateAdvancedOptions rejects the state where both this and the all-args
     * constructor are off.
     */
    private val isMutableProp =
        BooleanPropertyGraph(
            HAS_SETTERS_INITIAL_INITIAL_PROP_KEY,
            false, propertyGraph, projectProperties
        )

    private val isFluentSettersProp =
        BooleanPropertyGraph(
            IS_FLUENT_SETTERS,
            false, propertyGraph, projectProperties
        )

    /**
     * Forced back to false in init when records are unavailable, so a stored true is not applied
     * to a project that cannot use records.
     */
    private val isJavaRecord =
        BooleanPropertyGraph(
            USE_JAVA_RECORDS_INITIAL_PROP_KEY,
            false, propertyGraph, projectProperties
        )

    /**
     * Forced to false in init for projects that do not use Jackson; the matching checkbox is
     * hidden there as well.
     */
    private val isJsonIgnoreUnknownProperties =
        BooleanPropertyGraph(
            IS_JSON_IGNORE_UNKNOWN_PROPERTIES,
            false, propertyGraph, projectProperties
        )

    /**
     * True for every source language except Kotlin; the option predicates below use its negation
     * to tie options to the Kotlin choice.
     */
    private val languageVisiblePredicate = RadioButtonPanelPredicate(languageRadioButtonPanel) { it != SourceLanguage.KOTLIN }
    /**
     * Holds only when Java is selected, the project language level is at least JDK 16 and the
     * RECORDS feature is available at the selected directory; it is re-evaluated whenever it is
     * called.
     */
    private val isJavaRecordsAvailable =
        RadioButtonPanelPredicate(languageRadioButtonPanel) {
            it == SourceLanguage.JAVA &&
                    HProjectUtils.isJavaLanguageGreaterOrEqual(project, LanguageLevel.JDK_16) &&
                    PsiUtil.isAvailable(JavaFeature.RECORDS, getSelectedDirectory())
        }
    /**
     * Set by validateTreeNode when it resets an attribute name, and cleared by the next
     * validateTreeNodes call after that call reports the reset once.
     */
    private var propertiesNameChanged = false

    var isCreatingFromRepository: Boolean = false
    /**
     * True only when the caller set isCreatingFromRepository, Java is selected and the project is
     * a Spring Data 3 project; it feeds the all-args constructor and mutable-fields predicates.
     */
    val isCreatingFromRepositoryPredicate: RadioButtonPanelPredicate<SourceLanguage> =
        RadioButtonPanelPredicate(languageRadioButtonPanel) {
            isCreatingFromRepository && it == SourceLanguage.JAVA &&
                    HProjectUtils.isSpringData3Project(project)
        }

    /**
     * Computed once from the dialog directory's module; it drives the JSON ignore-unknown option
     * and isJacksonProject().
     */
    private val isJacksonProject = HProjectUtils.isJacksonProject(project, directory.module())

    /**
     * Assigned in setupComponents.
     */
    lateinit var propertyPanel: DtoPropertyPanel

    /**
     * The root node and attribute tree are created before init(), because setupComponents and
     * getDecorator both read attributesTree and rootAttrNode.
     */
    init {
        isAddSeparator = false
        isCtrlEnterCommitShortcut = true
        rootAttrNode = CheckedTreeNode(Pair(null, "root_node"))
        attributesTree = DtoAttributesTree(project, rootAttrNode)
        attributesTree.emptyText.text = message("no.attributes")

        // Post-order walk that expands the parent path of every checked node, so checked
        // attributes end up visible.
        TreeUtil.treeNodeTraverser(rootAttrNode).traverse(TreeTraversal.POST_ORDER_DFS).consumeEach { treeNode ->
            val node = treeNode as CheckedTreeNode
            if (node.isChecked) {
                node.path?.let { attributesTree.expandPath(TreePath(it).parentPath) }
            }
        }

        // On every entity change, attributes are rebuilt and package options are added before the
        // class name is recalculated, since updateClassName reads the target package field to make
        // the name unique. The mapper choice follows, and the tree is then expanded two levels.
        pojoBeanField.addItemListener {
            pojoBeanField.pojoBean.let { selectedClass ->
                updateAttributes(selectedClass)
                addPackageOptions()
                if (autoFillDtoClassName) {
                    updateClassName(selectedClass)
                }
                updateMapperClass(selectedClass)
                TreeUtil.expand(attributesTree, 2)
            }
        }

        init()

        // Applies the record availability check after init(), overriding any stored true value.
        if (isJavaRecordsAvailable().not())
            isJavaRecord.property.set(false)

        if (isJacksonProject.not())
            isJsonIgnoreUnknownProperties.property.set(false)

        // Collects MapStruct mappers and then custom mappers in the background, and coalesces
        // repeated requests for this dialog. On the UI thread it fills the combo box and then
        // applies any mapper stored earlier by selectMapper(MapperInfo), since the items do not
        // exist before this point.
        nonBlocking { getSearchScope().let { findMapstructMappers(it) + findCustomMappers(it) } }
            .coalesceBy(this)
            .finishOnUiThread(ModalityState.any()) { mappers ->
                mapperComboBox.update(mappers)
                selectedMapper?.let { mapperComboBox.selectItem(it) }
            }.submit(AppExecutorUtil.getAppExecutorService())
    }

    /**
     * Keeps only mappers whose navigation element is writable, because only those can receive
     * generated methods.
     */
    fun findMapstructMappers(searchScope: GlobalSearchScope): List<ExistingMapperInfo> = MapStructSearch.getInstance(project)
        .findMapStructMappers(searchScope)
        .filter { it.isNavigationElementWritable() }
        .map { ExistingMapperInfo(it) }

    /**
     * Looks for custom mapping methods over the FQNs of every entity in scope. Methods without a
     * containing class are dropped, each one found is wrapped with the Custom mapping type, and
     * only the first item per fqn is kept.
     */
    fun findCustomMappers(searchScope: GlobalSearchScope): List<ExistingMapperInfo> = CustomMapperSearch.getInstance(project)
        .findCustomMethods(DomainEntitySearch.getInstance(project).getAllWrapEntitiesQuery(searchScope).mapping { it.fqn }, null, searchScope)
        .mappingNotNull {
            val psiMethod = it.javaPsi
            psiMethod.containingClass?.let { psiClass ->
                MapperMethodInfo(psiClass, psiMethod, DtoMappingType.Custom)
            }
        }
        .distinctBy { it.fqn }

    /**
     * Module scope without test sources; falls back to the directory's resolve scope when the
     * directory has no module.
     */
    private fun getSearchScope() =
        directory.module()?.getModuleScope(false) ?: directory.resolveScope

    fun isJacksonProject() = isJacksonProject

    /**
     * Called from this class's init block; marking it final stops subclasses from overriding it.
     */
    final override fun init() {
        super.init()
    }

    /**
     * Matches the current combo items by qualified name; if none match, for example before the
     * async load has finished, the selection becomes null.
     */
    fun selectMapper(psiClass: PsiClass, isEnabled: Boolean = true) {
        mapperComboBox.selectedItem = mapperComboBox.items.firstOrNull { it.item?.fqn == psiClass.qualifiedName }
        mapperComboBox.isEnabled = isEnabled
    }

    /**
     * Only stores the mapper; the async load in init selects it after the combo box has been
     * filled.
     */
    fun selectMapper(mapperInfo: MapperInfo?, isEnabled: Boolean = true) {
        selectedMapper = mapperInfo
        mapperComboBox.isEnabled = isEnabled
    }

    private var selectedMapper: MapperInfo? = null

    fun setMapperFieldEnabled(isEnabled: Boolean) {
        mapperComboBox.isEnabled = isEnabled
    }

    fun setMapperFieldsVisible(isVisible: Boolean) {
        setVisible(MAPPER_FIELD, isVisible)
    }

    open fun hideMapperFields() {
        setMapperFieldsVisible(false)
    }

    /**
     * Skipped while the field is disabled. With a null postfix the suffix is "". For example,
     * entity Owner with postfix Dto gives OwnerDto, which generateUniqueName then adjusts to be
     * unique in the target package; with no entity, the field shows only the postfix.
     */
    override fun updateClassName(pojoClass: PojoBean?) {
        if (classNameField.isEnabled.not()) {
            return
        }
        val dtoClassNamePostfix = JpaPluginProjectConfig.getInstance(project).state.dtoClassNamePostfix ?: ""
        classNameField.text = if (pojoClass == null) {
            dtoClassNamePostfix
        } else {
            generateUniqueName(targetPackageField.text.trim(), pojoClass.className + dtoClassNamePostfix)
        }
    }


    /**
     * Skipped while the combo box is disabled, so a mapper fixed by the caller is kept. Nothing
     * changes when the entity has no qualified name.
     */
    private fun updateMapperClass(selectedClass: PojoBean?) {
        if (mapperComboBox.isEnabled.not()) {
            return
        }
        selectedClass?.psiClass?.qualifiedName?.let { entityFQN ->
            // Existing mappers come first; a new mapper is the fallback
            mapperComboBox.selectedItem = mapperComboBox.items
                .sortedBy { getMapperInfoSortOrder(it.item) }
                .firstOrNull {
                    // Items are sorted stably by getMapperInfoSortOrder. The first existing mapper
                    // whose MapStruct mappings mention the entity wins, otherwise the first
                    // NewMapperInfo; if neither exists, the selection becomes null.
                    when (val mapperInfo = it.item) {
                        is ExistingMapperInfo -> mapperInfo.psiClass?.let { mapperClass ->
                            val mapStruct = MapStructUtil.getMappingsForClass(mapperClass)
                            // A null mapping list or a dead entity pointer makes the comparison
                            // with true fail, so that mapper is skipped.
                            mapStruct?.any { it.entityPointer.element?.qualifiedName == entityFQN }
                        } == true

                        else -> mapperInfo is NewMapperInfo
                    }
                }
        }
    }

    /**
     * Ranks existing mappers before new ones and puts any other kind, or null, last.
     */
    private fun getMapperInfoSortOrder(mapperInfo: MapperInfo?): Int = when (mapperInfo) {
        is ExistingMapperInfo -> 0
        is NewMapperInfo -> 1
        else -> Int.MAX_VALUE
    }


    override fun getPackageRecentKey(): String {
        return RECENT_KEY
    }

    /**
     * Top-down layout: entity field, class name, mapper row, option checkboxes, then a splitter
     * with the attribute tree on the left and the selected attribute's details on the right, and
     * finally a hidden error label.
     */
    override fun setupComponents() {
        super.setupComponents()

        addComponent(
            EntityResourceBundle.title("domain.entity"),
            pojoBeanField,
            null,
            CC()
        )

        addComponent(
            EntityResourceBundle.title("dto.class.name"),
            classNameField
        )

        addMapperComponent()

        val decorator = getDecorator()

        // Horizontal splitter, split evenly at first, that keeps its proportion under the given
        // key.
        val splitter = OnePixelSplitter(false, "DtoCreateDialog.splitter", 0.5f).apply {
            firstComponent = decorator.createPanel()
        }
        val wrapPanel = JPanel(BorderLayout()).apply {
            minimumSize = Dimension(400, 200)
            preferredSize = Dimension(800, 400)
            add(splitter, BorderLayout.CENTER)
        }

        propertyPanel = DtoPropertyPanel()
        mainPanel.add(propertyPanel, CC().spanX().growX())
        mainPanel.add(wrapPanel, CC().spanX().growX().growY().pushY())

        initRightPanel()

        // Exists only when no validator library is present; it starts hidden and shows once a
        // checked attribute carries a constraint set to true.
        var notificationComponent: InfoWithIconPanel? = null
        val panel = BorderLayoutPanel().apply {
            border = JBUI.Borders.empty()
            addToCenter(ScrollPaneFactory.createScrollPane(rightPanel, true))
            if (hasValidation.not()) {
                notificationComponent = InfoWithIconPanel(
                    TextInfoPane(message("add.dependency.message", "Validators")),
                    AllIcons.ObjectBrowser.ShowLibraryContents
                ).also {
                    it.isVisible = false
                    addToBottom(it)
                }
            }
        }

        splitter.secondComponent = panel

        // Each new tree selection discards the right panel and builds a DtoAttributePanel for the
        // selected node. It also registers a language listener for that panel, then refreshes the
        // panel even when nothing is selected.
        attributesTree.addTreeSelectionListener {
            rightPanel.removeAll()
            selectedNode?.let { node ->
                val dtoAttributePanel = DtoAttributePanel(this@DtoCreateDialog, node).apply {
                    onValidationPropertyChanged = {
                        notificationComponent?.isVisible = isValidationSelected()
                    }
                }
                // Lets the attribute panel react when the source language radio selection changes.
                languageRadioButtonPanel.addSelectionChangedListener(DtoAttributePanelSelectionListener(node, dtoAttributePanel))
                rightPanel.add(dtoAttributePanel, BorderLayout.CENTER)
            }
            refreshRightPanel()
        }

        // Checking or unchecking nodes can change whether a constraint is in use, so the notice is
        // re-evaluated on every checkbox change.
        if (hasValidation.not()) {
            attributesTree.addCheckboxTreeListener(object : CheckboxTreeListener {
                override fun nodeStateChanged(node: CheckedTreeNode) {
                    notificationComponent?.isVisible = isValidationSelected()
                }
            })
        }

        // Selecting the first node fills the right panel at once instead of leaving it empty.
        TreeUtil.selectFirstNode(attributesTree)

        addLanguageSelectIfNeeded()
        addPackageOptions()

        errorLabel = JBLabel().apply {
            foreground = UIUtil.getErrorForeground()
            isVisible = false
        }
        mainPanel.add(errorLabel, CC().spanX().growX())
    }

    /**
     * Walks every descendant of the root, not only its direct children, and reports whether any
     * checked attribute has a constraint whose value is true.
     */
    internal fun isValidationSelected() = when {
        hasValidation -> false
        else -> rootAttrNode.children()
            .iterator()
            .asSequence()
            .generateRecursiveSequence { it.children().iterator().asSequence() }
            .filterIsInstance<CheckedTreeNode>()
            .filter { it.isChecked }
            .any { node ->
                ((node.userObject as? AttributeNodeModel)?.constraints
                    ?.find { it.value == true }) != null
            }
    }

    override fun hasExtraPaddingComponents() = true
    override fun getDimensionServiceKey(): String = DIMENSION_KEY

    /**
     * Open hook; subclasses can place the mapper row differently or leave it out.
     */
    protected open fun addMapperComponent() {
        addComponent(
            EntityResourceBundle.title("mapper.title"),
            mapperComboBoxPanel,
            MAPPER_FIELD
        )
    }

    /**
     * Adds entity, option and mapper checks to the base results, dropping nulls and duplicates.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        val infos = listOf(
            validateEntityField(),
            validateAdvancedOptions(),
            validateMapperClass()
        )
        return super.doValidateAll() + infos.filterNotNull().distinct()
    }

    private fun validateMapperClass() = if (requireMapperClass && mapperComboBox.selectedItemTyped?.item == null) {
        ValidationInfo(message("mapper.is.required"), mapperComboBox)
    } else null

    /**
     * Produces an error only when both the all-args constructor and mutable fields are off.
     */
    private fun validateAdvancedOptions() = (allArgsConstructorProp.get() || isMutableProp.get()).let {
        if (it.not()) ValidationInfo(EntityResourceBundle.message("all.args.constructor.and.mutable.unselect")) else null

    }

    /**
     * Writes all seven option values back to the project properties.
     */
    override fun savePropertyValues() {
        allArgsConstructorProp.saveProperty()
        isMutableProp.saveProperty()
        isFluentSettersProp.saveProperty()
        equalsHashCodeProp.saveProperty()
        toStringProp.saveProperty()
        isJavaRecord.saveProperty()
        isJsonIgnoreUnknownProperties.saveProperty()
    }

    /**
     * Dependency handling is delegated to the addDependencies hook, which does nothing by default.
     */
    override fun commit() {
        addDependencies()
    }

    /**
     * When validateTreeNode has reset a name, this reports it once as an error and clears the
     * flag, so the next call goes on to the base check.
     */
    override fun validateTreeNodes(): Boolean {
        if (propertiesNameChanged) {
            setCustomErrorText(message("invalid.field.name.changed"))
            propertiesNameChanged = false
            return false
        }
        return super.validateTreeNodes()
    }

    /**
     * Nodes without an AttributeNodeModel pass. The name must be non-blank and a valid identifier.
     * A name that may not be changed is reset to the entity attribute name and only flagged,
     * without failing here. Flat sub-DTO rules are checked before the base validation.
     */
    override fun validateTreeNode(attrNode: CheckedTreeNode, classModelFqns: MutableSet<String>, selectedNodeNames: MutableSet<String>): Boolean {
        val attrModel = attrNode.userObject as? AttributeNodeModel ?: return true
        val entityAttr = attrModel.entityAttribute
        val attrName = attrModel.name
        if (attrName.isNullOrBlank() || ReverseEngineeringHelper.isCorrectIdentifier(project, attrName).not()) {
            return errorDetailsFiled(
                attrNode,
                message("invalid.field.name", entityAttr.name), "name"
            )
        }
        if (isEnableToChangeName(attrNode).not()) {
            if (attrName != attrModel.entityAttribute.name) {
                attrModel.name = attrModel.entityAttribute.name
                propertiesNameChanged = true
            }
        }
        if (isEnableToBeFlat(attrNode).not()) {
            return errorDetailsFiled(
                attrNode, message("invalid.subDto.type", entityAttr.name), "subClassType"
            )
        }
        return super.validateTreeNode(attrNode, classModelFqns, selectedNodeNames)
    }

    /**
     * Any name is allowed while no mapper is selected. Otherwise renaming is allowed only when no
     * ancestor attribute has a collection type. A top-level attribute's parent is the root, whose
     * user object is a Pair, so it may always be renamed.
     */
    fun isEnableToChangeName(node: CheckedTreeNode?): Boolean {
        if (mapperComboBox.selectedItem == null)
            return true

        return hasCollectionParent(node?.parent as? CheckedTreeNode)
    }

    /**
     * Returns false as soon as an ancestor attribute has a collection type, and true when the
     * climb reaches a node that is not an attribute, such as the root.
     */
    private fun hasCollectionParent(
        node: CheckedTreeNode?
    ): Boolean {
        val attr = (node?.userObject as? AttributeNodeModel) ?: return true
        if (attr.entityAttribute.collectionType != null)
            return false

        return hasCollectionParent(node.parent as? CheckedTreeNode)
    }

    /**
     * Any value passes while no mapper is selected. Otherwise a FLAT node below the top level
     * (level > 1) whose attribute is a collection is rejected when any ancestor is also FLAT;
     * every other combination passes.
     */
    private fun isEnableToBeFlat(
        node: CheckedTreeNode
    ): Boolean {
        if (mapperComboBox.selectedItem == null)
            return true

        val attrNode = node.userObject as? AttributeNodeModel

        return if (attrNode?.subClassType == SubDtoType.FLAT && node.level > 1){
            if (attrNode.entityAttribute.collectionType != null){
                val hasFlatParent = hasFlatParent(node)
                !hasFlatParent
            } else {
                true
            }
        } else true
    }

    /**
     * Returns false at the root (level 0) or at a parent that is not a CheckedTreeNode, and true
     * as soon as a parent's sub-DTO type is FLAT. The root's user object is not an attribute, so
     * the climb always ends there.
     */
    private fun hasFlatParent(
        node: CheckedTreeNode
    ): Boolean {
        if (node.level < 1)
            return false

        val nodeParent = node.parent as? CheckedTreeNode ?: return false
        val parentAttr = nodeParent.userObject as? AttributeNodeModel

        return if (parentAttr?.subClassType == SubDtoType.FLAT)
            true
        else hasFlatParent(nodeParent)
    }


    /**
     * With an ApplicationEx, creation runs in a write action with non-cancellable progress on the
     * dispatch thread, and the lambda collects its classes into a local list; otherwise creation
     * runs directly.
     */
    override fun createResult(): List<PsiClass> {
        val app = ApplicationManager.getApplication()
        return if (app is ApplicationEx) {
            val result = mutableListOf<PsiClass>()
            app.runWriteActionWithNonCancellableProgressInDispatchThread(
                "Create DTO Class...",
                project,
                attributesTree
            ) { result += createDtoAndMapperClasses() }
            result
        } else {
            createDtoAndMapperClasses()
        }
    }

    private fun createDtoAndMapperClasses(): List<PsiClass> {
        val dtoAndMapperModel = getDtoAndMapperModel()
        return dtoAndMapperModel.createDtoAndMapper(project).asList()
    }

    /**
     * Builds a new snapshot of the dialog state, including new DTO and mapper models, on every
     * call.
     */
    fun getDtoAndMapperModel(): DtoAndMapperModel {
        return DtoAndMapperModel(
            dtoModel, mapperModel, selectedDirectory,
            languageRadioButtonPanel.sourceLanguage().getLanguage(),
            createMapperMethods
        )
    }

    /**
     * Throws when no entity is selected and returns null when no mapper is selected. Reading this
     * property also creates or updates mappers for nested entity attributes through
     * createRelatedTypesMappers, and their qualified names end up in uses.
     */
    private val mapperModel: MapperModel?
        get() {
            val selectedEntity = pojoBeanField.pojoBean ?: error("Pojo Bean is null")
            val dtoModel = dtoModel
            val selectedMapping = mapperComboBox.selectedItemTyped?.item
                ?: return null

            val relatedMappers = mutableListOf<PsiClass>()
            // Each top-level tree child is paired with the DTO attribute of the same name;
            // children without a matching attribute produce no related mapper.
            rootAttrNode.children().toList().forEach { child ->
                (child as? CheckedTreeNode)?.let { childNode ->
                    dtoModel.attributes.find { attr -> attr.name == (childNode.userObject as? AttributeNodeModel)?.name }?.let {
                        createRelatedTypesMappers(childNode, it)?.let { relatedMapper ->
                            relatedMappers.add(relatedMapper)
                        }
                    }
                }

            }

            return MapperModel(
                selectedMapping,
                dtoClassFqn = dtoModel.fqn,
                entityClassFqn = selectedEntity.fqn,
                dtoClassName = dtoModel.className,
                entityClassName = selectedEntity.className,
            ).apply {
                uses = relatedMappers.mapNotNull { it.qualifiedName }
            }
        }

    /**
     * Builds a new DTOModel from the current UI on every access. Each top-level child of the root
     * is passed to collectDTOAttributes to fill in the attributes.
     */
    val dtoModel: DTOModel
        get() {
            return DTOModel(project).apply {
                isEqualsHashCode = equalsHashCodeProp.get()
                isToString = toStringProp.get()
                isAllArgsConstructor = allArgsConstructorProp.get()
                isMutable = isMutableProp.get()
                isFluentSetters = isFluentSettersProp.get()
                this.className = classNameField.text.trim()
                this.packageName = targetPackageField.text.trim()
                this.entityFqn = pojoBeanField.pojoBean?.fqn
                for (i in 0 until rootAttrNode.childCount) {
                    val child = rootAttrNode.getChildAt(i)
                    (child as? CheckedTreeNode)
                        ?.let { collectDTOAttributes(it, this) }
                }
            }
        }

    /**
     * When more than one class comes back, the last one is taken as the mapper and its references
     * are shortened in a separate write command.
     */
    override fun showAndGetResult(): List<PsiClass>? {
        return super.showAndGetResult()?.also { result ->
            if (result.size > 1) {
                val mapperClass = result.last()
                WriteCommandAction.runWriteCommandAction(project) {
                    mapperClass.navigationElement.shortenReferences()
                }
            }
        }
    }

    /**
     * Empty when the project config has no DTO postfix.
     */
    override fun getPostfix(): String {
        return JpaPluginProjectConfig.getInstance(project).state.dtoClassNamePostfix ?: ""
    }

    /**
     * Appends the configured postfix when it is non-empty; for example, Owner becomes OwnerDto
     * with postfix Dto, and stays Owner with no postfix.
     */
    override fun convertToSpecificClassName(className: String): String {
        val dtoClassNameSuffix: String? = JpaPluginProjectConfig.getInstance(project).state.dtoClassNamePostfix
        return if (getPostfix().isEmpty()) className else className + dtoClassNameSuffix
    }

    override fun getClassNameErrorMessage() = message("Validation.dtoExists")

    override fun getConfigurableName(): String = DtoDeclarationConfigurable.DISPLAY_NAME

    override fun getHelpId(): String = JpaHelpConstants.Baeldung.javaDtoPattern

    /**
     * Searches for the default DTO package names from the entity's directory upward, or from the
     * dialog directory when the entity has no file, and adds the results as package options.
     */
    private fun addPackageOptions() {
        val containingDirectory = pojoBeanField.pojoBean?.psiClass?.containingFile?.containingDirectory
        val packages = DefaultPackageUtil.findPackagesInDirectoryAndParents(
            containingDirectory ?: directory, DefaultPackageUtil.DEFAULT_DTO_PACKAGES
        )
        targetPackageField.addOptions(packages, false)
    }

    /**
     * Acts only on enabled, checked nodes whose type is an Entity. Children are handled first, so
     * nested mappers already exist when this node's uses list is filled. A missing mapperInfo, DTO
     * FQN or DTO class name returns null from the whole function, so no mapper is created for this
     * node.
     */
    private fun createRelatedTypesMappers(attrNode: CheckedTreeNode, dtoModel: DtoAttributeModel): PsiClass? {
        if (attrNode.isEnabled && attrNode.isChecked) {
            val attrModel = attrNode.userObject as? AttributeNodeModel ?: return null
            val entityType = attrModel.type as? Entity ?: return null

            val relatedMappers = mutableListOf<PsiClass>()
            attrNode.children().toList().forEach { child ->
                (child as? CheckedTreeNode)
                    ?.let { childNode ->
                        dtoModel.attributes
                            .firstOrNull {
                                it.name == (childNode.userObject as? AttributeNodeModel)?.name
                            }
                            ?.let { attr ->
                                createRelatedTypesMappers(childNode, attr)
                                    ?.let { relatedMapper ->
                                        relatedMappers.add(relatedMapper)
                                    }
                            }
                    }
            }

            return createMapper(
                MapperModel(
                    attrModel.mapperInfo ?: return null,
                    dtoClassFqn = dtoModel.dtoFqn ?: return null,
                    entityClassFqn = entityType.fqn,
                    dtoClassName = dtoModel.dtoClassName ?: return null,
                    entityClassName = entityType.className
                ).apply {
                    uses = relatedMappers.mapNotNull { it.qualifiedName }
                },
                dtoModel
            )
        }
        return null
    }

    /**
     * Creates the mapper in the currently selected source language, honouring createMapperMethods.
     */
    private fun createMapper(mapperModel: MapperModel, dtoModel: AttributesOwner): PsiClass? {
        return mapperModel.createMapper(
            project, dtoModel, languageRadioButtonPanel.sourceLanguage().getLanguage(), createMapperMethods
        )
    }

    override fun getDecorator(): ToolbarDecorator {
        val decoratorFactory = DtoAttributesTreeDecoratorFactoryImpl(this)
        return decoratorFactory.getDecorator(attributesTree, rootAttrNode)
    }

    /**
     * Open hook; the default runs onComplete at once.
     */
    protected open fun addDependencies(onComplete: () -> Unit = {}) {
        onComplete()
    }

    /**
     * Checkbox panel bound to the dialog's option properties. Several checkboxes carry predicates
     * that disableIf uses to disable them and force their value.
     */
    inner class DtoPropertyPanel : PropertyPanel() {
        lateinit var javaRecord: JBCheckBox
        lateinit var allArgsConstructor: JBCheckBox
        lateinit var mutable: JBCheckBox
        lateinit var equalsHashCode: JBCheckBox
        lateinit var fluentSetters: JBCheckBox
        lateinit var toString: JBCheckBox
        lateinit var jsonIgnoreUnknownPropertiesCheckBox: JBCheckBox
        lateinit var fluentHelper: ContextHelpLabel

        override fun getPanelComponents() =
            mutableListOf<JComponent>().apply {
                // The record checkbox is unchecked at once when records are unavailable, matching
                // the reset done in init.
                javaRecord = createCheckBox(message("java.record"), isJavaRecord.property, isJavaRecordsAvailable)
                    .also {
                        if (!isJavaRecordsAvailable()) {
                            it.isSelected = false
                        }
                    }
                // Tied to a predicate that holds when records are chosen, when Kotlin is selected,
                // or when creating from a Spring Data 3 repository.
                allArgsConstructor = createCheckBox(
                    message("all.args.constructor"), allArgsConstructorProp.property, null,
                    (isJavaRecordsAvailable.and(javaRecord.selected) or !languageVisiblePredicate) or isCreatingFromRepositoryPredicate
                )
                equalsHashCode = createCheckBox(
                    message("equals.hash.code"), equalsHashCodeProp.property, null,
                    isJavaRecordsAvailable.and(javaRecord.selected) or !languageVisiblePredicate
                )
                toString = createCheckBox(
                    message("to.string"), toStringProp.property, null,
                    isJavaRecordsAvailable.and(javaRecord.selected) or !languageVisiblePredicate
                )
                // Tied to a predicate that holds when records are chosen or when creating from a
                // Spring Data 3 repository; unlike the other options, Kotlin does not affect it.
                mutable = createCheckBox(
                    message("mutable.fields"), isMutableProp.property, null,
                    isJavaRecordsAvailable.and(javaRecord.selected) or isCreatingFromRepositoryPredicate
                )
                // Its extra predicate holds while mutable fields are unchecked, so fluent setters
                // depend on the mutable option.
                fluentSetters = createCheckBox(message("fluent.setters"), isFluentSettersProp.property, languageVisiblePredicate, !mutable.selected)
                jsonIgnoreUnknownPropertiesCheckBox =
                    createCheckBox(message("json.ignore.unknown.properties"), isJsonIgnoreUnknownProperties.property)
                // Help label whose visibility starts the same as the fluent setters checkbox and
                // later follows the language predicate.
                fluentHelper = ContextHelpLabel.create(message("fluent.help.description")).apply {
                    isVisible = fluentSetters.isVisible
                }
                languageVisiblePredicate.addListener {
                    fluentHelper.isVisible = it
                }
                jsonIgnoreUnknownPropertiesCheckBox.isVisible = isJacksonProject
                add(javaRecord)
                add(allArgsConstructor)
                add(equalsHashCode)
                add(toString)
                add(mutable)
                add(fluentSetters)
                add(fluentHelper)
                add(jsonIgnoreUnknownPropertiesCheckBox)
            }

        /**
         * The initial call only sets the enabled state; the selection is forced only when the
         * predicate later changes to true. The two exceptions are recognised by comparing the
         * checkbox text with their label messages.
         */
        override fun JBCheckBox.disableIf(predicate: ComponentPredicate) {
            this.isEnabled = !predicate()
            predicate.addListener {
                this.isEnabled = !it
                if (it) {
                    // A disabled option is forced on, except fluent setters and mutable fields, which are forced off
                    this.isSelected = this.text != message("fluent.setters") && this.text != message("mutable.fields")
                }
            }
        }

        init {
            addNewLine(4)
            addNewLine(4)
        }
    }

    /**
     * Base for a persisted option: the property is created lazily through createProperty on first
     * access, and get reads its current value.
     */
    abstract class DtoPropertyGraph<T> {
        abstract fun saveProperty()
        abstract fun createProperty(): GraphProperty<T>
        val property by lazy { createProperty() }
        fun get() = property.get()
    }
}

/**
 * Creates the DTO through the language-specific creator, which adds pointers for each DTO it
 * creates to createdDtos. PftService is updated before the null check, so it runs even when
 * nothing was created. A null primary DTO gives an empty result with no mapper. Otherwise the
 * mapper is built after the DTOs, and pointers whose element is gone are dropped.
 */
fun DtoAndMapperModel.createDtoAndMapper(project: Project): DtoAndMapperCreationResult {
    val createdDtos = ArrayList<SmartPsiElementPointer<PsiClass>>()

    val dtoService = DtoCreator.getInstanceOrThrow(project, language)
    val primaryCreatedDto = dtoService.create(dtoModel, directory, createdDtos)
    PftService.getInstance().update(PremPlace.DTO)
    if (primaryCreatedDto == null) return DtoAndMapperCreationResult(emptyList(), null)
    val mapper = mapperModel?.createMapper(
        project,
        dtoModel,
        language,
        createMapperMethods
    )
    return DtoAndMapperCreationResult(createdDtos.mapNotNull { it.element }, mapper)
}

/**
 * Sets the MapStruct component model from the project first. An existing mapper gets new methods
 * only when createMapperMethods is true, and yields null when no MapperCreator matches its class.
 * A new mapper uses the creator for the given language. Any other mapper kind yields null.
 */
fun MapperModel.createMapper(
    project: Project,
    dtoModel: AttributesOwner,
    language: Language,
    createMapperMethods: Boolean
): PsiClass? {
    mapStructComponentModel = MapStructUtil.getMapStructComponentModel(project)
    // Copying the property into a local val allows the is checks below to smart cast it.
    val mapperInfo: MapperInfo = mapperInfo

    return when {
        mapperInfo is ExistingMapperInfo -> {
            val existsClass = mapperInfo.psiClass ?: return null
            if (createMapperMethods) {
                MapperCreator.getInstance(existsClass)
                    ?.updateExistsClass(existsClass, this, dtoModel)
            }
            else {
                // keep the existing mapper as is
                existsClass
            }
        }
        mapperInfo is NewMapperInfo -> {
            MapperCreator.getInstance(project, language)
                ?.create(mapperInfo, this, dtoModel)
        }
        else -> null
    }
}
