/*
 * Builds a dialog that creates a filter class for a domain entity. The user picks an entity, a
 * class name, a package, language options and a table of condition rows. Picking an entity renames
 * the class, refreshes package suggestions and switches the source root to the entity's own. On OK
 * the dialog validates its fields, stores the record and data class choices, and runs a write
 * action. That action turns the fields into a FilterModel, splitting BETWEEN rows, and passes it
 * to the subclass's creator. The attribute table and its editors read the entity that is currently
 * selected in the combo box.
 */
package com.telsaria.ampsbb.filter

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.util.PackageSuggestionUtils
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.action.creation.projection.BooleanPropertyGraph
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanelPredicate
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.Part
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.EntityPojoBean
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.ui.HEntityAttributeCellEditor
import com.telsaria.ampjpb.ui.entity.DomainEntityComboBox
import com.telsaria.ampjpb.ui.entity.PojoEntryModel
import com.telsaria.ampjpb.ui.toolwindow.palette.BaseRepositoryMethodDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.BetweenRepositoryAttribute
import com.telsaria.ampjpb.ui.toolwindow.palette.ConditionAttributeTable
import com.telsaria.ampjpb.ui.toolwindow.palette.ConditionAttributeTableHelper
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryAttribute
import com.telsaria.ampjpb.util.DefaultPackageUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampjpb.util.autocomplete.EntitySuggestionHelper
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.ide.util.PropertiesComponent
import com.intellij.lang.Language
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.pom.java.JavaFeature
import com.intellij.pom.java.LanguageLevel
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiUtil
import com.intellij.ui.BooleanTableCellEditor
import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.ListSelectionModel
import net.miginfocom.layout.CC

/**
 * Subclasses supply entityFilterCreator. The constructor flags decide whether related entity
 * attributes are offered in the attribute editor and whether the distinct checkbox is shown.
 * domainEntityType chooses which domain classes are listed and how BETWEEN rows are expanded.
 */
abstract class EntityFilterCreateDialog(
    project: Project,
    directory: PsiDirectory,
    tittle: String,
    val showAttributesRelatedEntities: Boolean = true,
    val isDistinctEnable: Boolean = true,
    val domainEntityType: DomainEntityType = DomainEntityType.JPA,
) : ClassAndPackageCreationDialog<List<PsiClass>>(project, directory, tittle) {

    companion object {
        /**
         * Returned from getPackageRecentKey, so every instance of this dialog shares one recent
         * package history.
         */
        private const val PACKAGE_RECENT_KEY = "EntityFilterCreateDialog.RecentsKey"
        private const val USE_JAVA_RECORDS_INITIAL_PROP_KEY = "EntityFilterCreateDialog.USE_JAVA_RECORDS_INITIAL_PROP_KEY"
        private const val USE_KOTLIN_DATA_CLASS_INITIAL_PROP_KEY =
            "EntityFilterCreateDialog.KOTLIN_DATA_CLASS_INITIAL_PROP_KEY"
        /**
         * The same size object is set on both the table wrapper panel and the main panel.
         */
        private val PREFERRED_DIMENSION = Dimension(800, 400)
    }

    private val projectProperties = PropertiesComponent.getInstance(project)

    private val pojoBeanFactory: PojoBeanFactory = PojoBeanFactory.getInstance(project)

    val domainEntityField: DomainEntityComboBox = DomainEntityComboBox(project)

    /**
     * The inner subclass below ties this table to the selected entity and the chosen generation
     * language.
     */
    private val attributeTable: MyConditionAttributeTable = MyConditionAttributeTable(project)

    private val propertyGraph = PropertyGraph()

    private val isJavaRecord = BooleanPropertyGraph(
        initialPropKey = USE_JAVA_RECORDS_INITIAL_PROP_KEY,
        defaultValue = true,
        propertyGraph = propertyGraph,
        projectProperties = projectProperties
    )

    /**
     * Unlike the record and data class options, this flag has no saveProperty call, so every
     * dialog opens with it unchecked.
     */
    private val isDistinct = propertyGraph.lazyProperty { false }

    /**
     * True only when Java is selected, the project language level is at least JDK 16, and records
     * are available for the selected directory. It sets the checkbox's visibility and also masks a
     * checked but hidden record option in createFilterModel.
     */
    private val isJavaRecordsAvailable = RadioButtonPanelPredicate(languageRadioButtonPanel) {
        it == SourceLanguage.JAVA && HProjectUtils.isJavaLanguageGreaterOrEqual(
            project,
            LanguageLevel.JDK_16
        ) && PsiUtil.isAvailable(JavaFeature.RECORDS, selectedDirectory)
    }

    private val isKotlinDataClass = BooleanPropertyGraph(
        initialPropKey = USE_KOTLIN_DATA_CLASS_INITIAL_PROP_KEY,
        defaultValue = true,
        propertyGraph = propertyGraph,
        projectProperties = projectProperties
    )

    /**
     * Same role as isJavaRecordsAvailable, but the only condition is that Kotlin is the selected
     * language.
     */
    private val isKotlinDataClassAvailable = RadioButtonPanelPredicate(languageRadioButtonPanel) {
        it == SourceLanguage.KOTLIN
    }

    /**
     * When this is null, createResult returns an empty list and no class is created.
     */
    protected abstract val entityFilterCreator: EntityFilterCreator?

    init {
        // The entity list is loaded once here. After that, each item event renames the class,
        // rebuilds package suggestions and, when the event item has a PsiClass with a source root,
        // selects that root.
        val repoEntities = getFilterEntities()
        domainEntityField.setItems(repoEntities, true)
        domainEntityField.addItemListener { event ->
            updateClassName(domainEntityField.selectedPojoBean)
            addPackageOptions()
            val selectedEntityClass = ((event.item as? PojoEntryModel)?.item)?.psiClass

            if (selectedEntityClass != null) {
                selectedEntityClass.sourceRoot?.let { sourceRootField.selectSourceRoot(it) }
            }
        }
        // init() builds the components through setupComponents. The later addPackageOptions call
        // fills in package suggestions even before any entity has been picked.
        isCtrlEnterCommitShortcut = true
        init()
        addPackageOptions()

    }

    /**
     * Sets the class name to the entity's class name plus "Filter", made unique within the current
     * package text. For example, entity Owner gives OwnerFilter. With no entity the name is just
     * "Filter". A disabled name field is never overwritten.
     */
    private fun updateClassName(pojoBean: PojoBean?) {
        val packageValue = targetPackageField.text
        val filterClassNamePostfix = "Filter"
        val repositoryClassName = if (pojoBean == null) filterClassNamePostfix else generateUniqueName(
            packageValue,
            "${pojoBean.className}$filterClassNamePostfix"
        )
        if (classNameField.isEnabled) {
            classNameField.text = repositoryClassName
        }
    }

    /**
     * Searches the entity file's directory, or the dialog's directory when no entity is selected,
     * plus its parents for default repository packages. If none are found, it falls back to that
     * directory's own package.
     */
    private fun addPackageOptions() {
        val containingDirectory = domainEntityField.selectedPojoBean?.psiClass?.containingFile?.containingDirectory
        val dir = containingDirectory ?: directory

        val suggestedPackages =
            DefaultPackageUtil.findPackagesInDirectoryAndParents(dir, DefaultPackageUtil.DEFAULT_REPOSITORY_PACKAGES).ifEmpty {
                listOfNotNull(JavaDirectoryService.getInstance().getPackage(dir)?.qualifiedName)
            }.toList()
        targetPackageField.addOptions(suggestedPackages, false)

        // A package that is already typed in is kept. Otherwise the first suggestion is selected
        // only if an exact match for it exists among the combo items.
        if (targetPackageField.text.isBlank()) {
            suggestedPackages.firstOrNull()?.let { toSelect ->
                val repositoryPackageComboBox = targetPackageField.textField
                val toSelectIndex = (0 until repositoryPackageComboBox.itemCount).indexOfFirst {
                    repositoryPackageComboBox.getItemAt(it) == toSelect
                }
                if (toSelectIndex != -1) {
                    repositoryPackageComboBox.selectedIndex = toSelectIndex
                }
            }
        }
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return domainEntityField
    }

    /**
     * The creator runs inside a non-cancellable write action with progress, and any class it
     * returns is collected into the result. The list therefore holds zero or one classes.
     */
    override fun createResult(): List<PsiClass> {
        val result = mutableListOf<PsiClass>()
        ApplicationManagerEx.getApplicationEx().runWriteActionWithNonCancellableProgressInDispatchThread(
            "Create filter class...", project, attributeTable
        ) {
            val filterModel = createFilterModel()
            val pc = entityFilterCreator?.createFilterClass(filterModel, selectedDirectory)
            result.addAll(listOfNotNull(pc))
        }
        return result
    }

    /**
     * Needs a selected entity, because fqn is forced non-null. validateEntityField reports the
     * missing case during validation. Each language flag is true only when its option is both
     * available and checked.
     */
    fun createFilterModel(): FilterModel {

        return FilterModel(
            classNameField.text.trim(),
            targetPackageField.text.trim(),
            domainEntityField.selectedPojoBean?.fqn!!,
            isJavaRecordsAvailable() && isJavaRecord.get(),
            isKotlinDataClassAvailable() && isKotlinDataClass.get(),
            isDistinct.get(),
            getModelAttributes()
        )
    }

    /**
     * Commits any cell that is still being edited, so the last typed value is included. Rows with
     * a blank attribute name are dropped.
     */
    private fun getModelAttributes(): List<RepositoryAttribute> {
        attributeTable.cellEditor?.stopCellEditing()
        return attributeTable.values
            .filter { it.attributeName.isNotBlank() }
            .flatMap {
                // A row "Or age BETWEEN" becomes two rows: "Or age" with the last
                // GREATER_THAN_EQUAL keyword, then "And age" with the last LESS_THAN_EQUAL
                // keyword. Both keep the row's ignore-case flag. For JDBC it becomes a single
                // BetweenRepositoryAttribute for age instead.
                if (it.operationType == Part.Type.BETWEEN) {
                    val lteAtt = RepositoryAttribute(
                        RepositoryAttribute.OperatorType.And,
                        it.attributeName, Part.Type.LESS_THAN_EQUAL.keywords.lastOrNull(), it.isIgnoreCase
                    )
                    val gteAttr = RepositoryAttribute(
                        it.operator,
                        it.attributeName, Part.Type.GREATER_THAN_EQUAL.keywords.lastOrNull(), it.isIgnoreCase
                    )
                    if (domainEntityType == DomainEntityType.JDBC) {
                        listOf(BetweenRepositoryAttribute(it.attributeName))
                    } else {
                        listOf(gteAttr, lteAtt)
                    }
                } else {
                    listOf(it)
                }
            }
    }

    /**
     * Left empty. The entity and class name rows are added in setupComponents instead.
     */
    override fun setupTopPanel() {}

    /**
     * Builds the rows in this order: entity, class name, optional language selector, option
     * checkboxes, and the attribute table, which spans and grows to fill the remaining space.
     */
    override fun setupComponents() {
        super.setupComponents()
        addComponent(EntityResourceBundle.title("domain.entity"), domainEntityField, componentConstraints = CC())
        addComponent(SpringBundle.title("filter.class.name"), classNameField)
        addLanguageSelectIfNeeded()

        mainPanel.add(createPropertiesPanel(), CC().spanX().growX())
        initAttributeTable()
        val tableDecorator = attributeTable.createTableDecoratorPanel()
        val panel = BorderLayoutPanel()
        panel.addToCenter(tableDecorator)
        panel.preferredSize = PREFERRED_DIMENSION
        mainPanel.add(panel, CC().span().grow())
        mainPanel.preferredSize = PREFERRED_DIMENSION
    }

    /**
     * The key is the base class name, so every subclass shares one remembered dialog size.
     */
    override fun getDimensionServiceKey(): String? {
        return EntityFilterCreateDialog::class.qualifiedName
    }

    /**
     * Each checkbox's visibility follows its predicate. The distinct checkbox is shown only when
     * isDistinctEnable is set.
     */
    private fun createPropertiesPanel() = panel {
        row {
            checkBox(EntityResourceBundle.message("java.record"))
                .bindSelected(isJavaRecord.property)
                .visibleIf(isJavaRecordsAvailable)
            val jCheckBox = checkBox(EntityResourceBundle.message("kotlin.data.class"))
                .bindSelected(isKotlinDataClass.property)
                .visibleIf(isKotlinDataClassAvailable)
            // Stores the Kotlin checkbox so validateKotlinDataClassNoFields can point its error at
            // it. The lateinit field is only set once this panel has been built.
            isKotlinDataClassJCheckBox = jCheckBox.component
            checkBox(EntityResourceBundle.message("distinct"))
                .bindSelected(isDistinct)
                .visible(isDistinctEnable)
        }
    }

    /**
     * Column indexes 0 to 3 must match the order returned by createColumnMetaInfo: operator,
     * attribute, condition, ignore case.
     */
    private fun initAttributeTable() {
        attributeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
        val columnModel = attributeTable.columnModel
        val operatorColumn = columnModel.getColumn(0)
        val nameColumn = columnModel.getColumn(1)
        val conditionColumn = columnModel.getColumn(2)
        val ignoreCaseColumn = columnModel.getColumn(3)
        val conditionAttributeTableHelper = ConditionAttributeTableHelper.getInstance(project)
        operatorColumn.cellEditor = BaseRepositoryMethodDialog.OperatorCellEditor()

        // Returns an empty string while no entity is selected.
        val entityFqlSupplier = { domainEntityField.selectedPojoBean?.fqn ?: "" }
        nameColumn.cellEditor =
            object : HEntityAttributeCellEditor(
                project,
                entityFqlSupplier,
                showAttributesRelatedEntities
            ) {

                // After the attribute changes, the row's condition is checked against the
                // conditions allowed for the new attribute type. If it is no longer allowed, it is
                // replaced by the first allowed condition that is a SIMPLE_PROPERTY keyword or
                // null. If no condition qualifies, the cell is set to null. The method always
                // returns true.
                override fun stopCellEditing(): Boolean {
                    super.stopCellEditing()
                    // When property is changed, update conditions
                    val conditions =
                        conditionAttributeTableHelper.filterConditionsByAttrType(
                            row,
                            attributeTable.values
                        ) {
                            domainEntityField.selectedPojoBean
                        }
                    val condition = attributeTable.getValueAt(row, 2)
                    if (condition !in conditions) {
                        val newCondition =
                            conditions.firstOrNull {
                                it in Part.Type.SIMPLE_PROPERTY.keywords || it == null
                            }
                        attributeTable.setValueAt(newCondition, row, 2)
                    }
                    return true
                }
            }
        conditionColumn.cellEditor = ConditionAttributeTable.ConditionsTableCellEditor(project) {
            domainEntityField.selectedPojoBean
        }
        ignoreCaseColumn.cellEditor = BooleanTableCellEditor()
        conditionColumn.cellRenderer = ConditionAttributeTable.ConditionCellRender()
        ignoreCaseColumn.cellRenderer = BooleanTableCellRenderer()
        // Preferred starting widths. Because of AUTO_RESIZE_LAST_COLUMN, extra width goes to the
        // ignore case column.
        operatorColumn.preferredWidth = 40
        nameColumn.preferredWidth = 350
        conditionColumn.preferredWidth = 120
        ignoreCaseColumn.preferredWidth = 55
        attributeTable.autoResizeMode = JTable.AUTO_RESIZE_LAST_COLUMN
    }


    /**
     * The record and data class choices are saved only when OK is enabled, so the next dialog
     * opens with the values last used.
     */
    override fun doOKAction() {
        if (okAction.isEnabled) {
            isJavaRecord.saveProperty()
            isKotlinDataClass.saveProperty()
        }
        super.doOKAction()
    }

    override fun getPackageRecentKey(): String {
        return PACKAGE_RECENT_KEY
    }

    /**
     * Suggests a package named "filter" or "filters" relative to the dialog's directory.
     */
    override fun findPackageName(): String? {
        val names = arrayOf("filter", "filters")
        return PackageSuggestionUtils.suggestPackageName(directory, names)
    }

    override fun getClassNameErrorMessage(): String {
        return SpringBundle.message("Validation.entityFilterExists")
    }

    /**
     * Searches all project and library scope for classes of domainEntityType and drops null
     * results. Entity beans are kept only if they are not embeddable and are either not persistent
     * entities or have an id attribute. Other beans are always kept.
     */
    private fun getFilterEntities(): List<PojoBean> {
        return DomainEntitySearch.getInstance(project)
            .getDomainClasses(
                domainEntityType,
                GlobalSearchScope.allScope(project)
            )
            .mapNotNull { if (it != null) pojoBeanFactory.getBean(it) else null }
            .filter { it !is EntityPojoBean || it.entity.run { !isEmbeddable && (!isPersistentEntity || idAttributeOrNull != null) } }
    }

    /**
     * Runs the entity search again on every call and selects the first bean that matches, if there
     * is one.
     */
    fun selectFromAvailable(isEnabled: Boolean = true, predicate: (PojoBean) -> Boolean) {
        val bean = getFilterEntities().firstOrNull { predicate(it) }
        bean?.let { selectPojoBean(it, isEnabled) }
    }

    open fun selectPojoClass(pojoClass: PsiClass, isEnabled: Boolean = true) {
        selectPojoBean(PojoBeanFactory.getBean(pojoClass), isEnabled)
    }

    /**
     * Passing false locks the choice in place. updateClassName is called directly so the class
     * name matches the chosen bean.
     */
    open fun selectPojoBean(pojoBean: PojoBean, isEnabled: Boolean = true) {
        domainEntityField.selectPojoBean(pojoBean)
        domainEntityField.isEnabled = isEnabled
        updateClassName(pojoBean)
    }

    /**
     * Matches the combo items by fully qualified name. When nothing matches it returns false and
     * leaves the selection and enabled state unchanged.
     */
    fun selectPojoBean(qName: String): Boolean {
        (0 until domainEntityField.itemCount)
            .asSequence()
            .map(domainEntityField::getItemAt)
            .firstOrNull { it.item?.fqn == qName }
            ?.also(domainEntityField::setItem) ?: return false
        return true
    }

    /**
     * Adds up to two checks of its own to the base validation: a required entity, and whether a
     * Kotlin data class is possible.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        val list = super.doValidateAll()
        return list + listOfNotNull(
            validateEntityField(),
            validateKotlinDataClassNoFields(),
        )
    }


    private fun validateEntityField(): ValidationInfo? {
        val selectedPojoBean = domainEntityField.selectedPojoBean
        return if (selectedPojoBean == null) {
            ValidationInfo(
                MainResourceBundle.message("field.required", EntityResourceBundle.message("entity.class")),
                domainEntityField as JComponent
            )
        } else {
            null
        }
    }

    /**
     * Applies only when Kotlin is the generation language and the data class option is checked. It
     * fails when the table has no rows, or when every row's operation takes zero arguments. Blank
     * rows are counted here too, although getModelAttributes drops them.
     */
    private fun validateKotlinDataClassNoFields(): ValidationInfo? {
        if (generationLanguage != SourceLanguage.KOTLIN) {
            return null
        }
        if (!isKotlinDataClass.get()) {
            return null
        }
        val attrs = attributeTable.values
        if (attrs.isEmpty()) {
            return ValidationInfo(
                SpringBundle.message("entity.filter.create.validation.cantCreateKotlinDataClass"),
                isKotlinDataClassJCheckBox
            )
        }
        val isAllAttrsWithoutFields = attrs.all {
            it.operationType.numberOfArguments == 0
        }
        if (!isAllAttrsWithoutFields) {
            return null
        }

        return ValidationInfo(
            SpringBundle.message("entity.filter.create.validation.cantCreateKotlinDataClass"),
            isKotlinDataClassJCheckBox
        )
    }

    /**
     * Assigned in createPropertiesPanel. Reading it before setupComponents has run throws.
     */
    lateinit var isKotlinDataClassJCheckBox: JCheckBox

    private inner class MyConditionAttributeTable(project: Project) : ConditionAttributeTable(project) {

        override val classLanguage: Language? get() {
            return generationLanguage.language
        }

        /**
         * Resolves a dotted attribute path against the selected entity. It returns null when no
         * entity is selected or the name is blank.
         */
        override fun findTargetAttr(repositoryAttribute: RepositoryAttribute): EntityAttribute? {
            val attributePath = repositoryAttribute.attributeName
            val domainEntity = domainEntityField.selectedPojoBean
            return if (domainEntity != null && attributePath.isNotBlank()) {
                EntitySuggestionHelper.findAttributeByPath(
                    domainEntity,
                    attributePath
                )
            } else {
                null
            }
        }


        override val entityFqn: String? get() {
            return domainEntityField.selectedPojoBean?.fqn
        }

        /**
         * Each column reads and writes one RepositoryAttribute property. The order here sets the
         * column indexes used in initAttributeTable.
         */
        override fun createColumnMetaInfo(): List<JpbAbstractTableModel.ColumnMetaInfo<RepositoryAttribute, *>> {
            val operatorProperty = RepositoryAttribute::operator
            val nameProperty = RepositoryAttribute::attributeName
            val conditionProperty = RepositoryAttribute::condition
            val ignoreCaseProperty = RepositoryAttribute::isIgnoreCase
            return listOf(
                JpbAbstractTableModel.EditableColumnMetaInfo(
                    "Operator",
                    operatorProperty::get,
                    operatorProperty::set,
                    RepositoryAttribute.OperatorType::class.java
                ),
                JpbAbstractTableModel.EditableColumnMetaInfo(
                    "Attribute",
                    nameProperty::get,
                    nameProperty::set,
                    String::class.java
                ),
                JpbAbstractTableModel.EditableColumnMetaInfo(
                    "Condition",
                    conditionProperty::get,
                    conditionProperty::set,
                    String::class.java
                ),
                JpbAbstractTableModel.EditableColumnMetaInfo(
                    "IgnoreCase",
                    ignoreCaseProperty::get,
                    ignoreCaseProperty::set,
                    Boolean::class.java
                )
            )
        }


        /**
         * Passes through the dialog's constructor flag of the same name.
         */
        override fun showAttributesRelatedEntities(): Boolean {
            return this@EntityFilterCreateDialog.showAttributesRelatedEntities
        }

    }
}
