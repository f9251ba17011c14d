/*
 * Builds a dialog for adding Spring Data audit fields (created by, created date, last modified by,
 * last modified date) to an entity class, and turns the user's choices into a list of
 * EntityAttributeModel. The constructor first locks checkboxes for audit members the class already
 * has, then links each type field's enabled state to its checkboxes, fills the type suggestions
 * and restores choices saved in the project properties. The layout then shows hint rows about
 * AuditorAware implementations, and a listener on the auditor type text keeps those rows current.
 * On OK, createResult adds the enable-auditing annotation and entity listener requested through
 * the shared auditModel, then builds the attributes, and doOKAction saves the choices.
 */
package com.telsaria.ampsbb.ui.audit

import com.telsaria.ampjpb.backend.config.SpringConfigurationSearch
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.ed.AttrColumnInfo
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle.message
import com.telsaria.ampjpb.msg.EntityResourceBundle.title
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.component.EditorGenerator
import com.telsaria.ampjpb.ui.component.TextInfoPane
import com.telsaria.ampjpb.ui.dialog.StudioElementCreationGridDialog
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.resolveValue
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.help.SpringHelpConstants.SpringDoc
import com.telsaria.ampsbb.service.annotation.AnnotationWriter
import com.telsaria.ampsbb.service.annotation.getAnnotationAttribute
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.AuditUtils
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.command.WriteCommandAction.writeCommandAction
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiExpression
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.InheritanceUtil
import com.intellij.ui.EditorComboBox
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.panels.HorizontalBox
import com.intellij.util.ui.JBDimension
import java.awt.Component
import java.awt.Dimension
import java.util.concurrent.atomic.AtomicReference
import javax.swing.Box
import javax.swing.JComponent
import javax.swing.event.HyperlinkEvent
import net.miginfocom.layout.CC

/**
 * The dialog works in the directory of the entity's file, and its result is one attribute model
 * per new audit field.
 */
class SpringAuditingDialog(val psiClass: PsiClass) : StudioElementCreationGridDialog<List<EntityAttributeModel>>(psiClass.project, psiClass.containingFile.containingDirectory, "Spring Auditing") {

    val entityPsi = EntityPsi.getInstance(psiClass)

    private val createdDateCheckBox = JBCheckBox(message("created.date"))
    private val createdByCheckBox = JBCheckBox(message("created.by"))
    private val lastModifiedByCheckBox = JBCheckBox(message("last.modified.by"))
    private val lastModifiedDateCheckBox = JBCheckBox(message("last.modified.date"))
    /**
     * Each group holds two checkboxes in one horizontal row.
     */
    private val auditorCheckboxGroup = createCheckBoxGroup(createdByCheckBox, lastModifiedByCheckBox)
    private val auditorDateCheckboxGroup = createCheckBoxGroup(createdDateCheckBox, lastModifiedDateCheckBox)
    internal val auditorTypeField = EditorGenerator().createEditorComboBox(directory)
    private val dateTypeField = EditorGenerator().createEditorComboBox(directory)

    /**
     * This is the module scope without tests, and it is null when the class has no module; every
     * AuditorAware search and the hint rows are skipped in that case.
     */
    internal val moduleSearchScope = psiClass.module()?.getModuleScope(false)
    /**
     * Only the first Spring Boot application class found in the module is used, and it is the
     * target of the enable-auditing annotation in addAuditAnnotationIfNeed.
     */
    private val springBootApplication = moduleSearchScope?.let { BeanSearch.getInstance(project).querySpringBootApplications(it).firstOrNull() }
    private val springBootApplicationName = springBootApplication?.name
    /**
     * This annotation name depends on the module and is null without a scope; later code uses it
     * to pick the AuditorAware interface and to read auditorAwareRef.
     */
    private val enableAuditingAnnotationFqn = moduleSearchScope?.let { AuditUtils.getEnableAuditingFqn(project, it) }
    private val domainEntityType = PojoBeanUtils.getDomainType(psiClass)
    /**
     * The same model is passed to the info panels, and createResult later reads its
     * enable-annotation and entity-listener names.
     */
    private val auditModel = AuditModel(null, null, springBootApplicationName)
    private val enableAuditingInfo = EnableAuditingInfoPanel(domainEntityType, auditModel, enableAuditingAnnotationFqn)
    /**
     * The entity-listener panel exists only for JPA entities, so for other domain types
     * addInfoComponents has nothing extra to add.
     */
    private val addAuditingListener = if (domainEntityType == DomainEntityType.JPA) AddAuditingEntityListenerPanel(entityPsi, this, auditModel) else null
    /**
     * This starts with an empty class name, and the auditor type listener replaces it with the
     * current class name in angle brackets.
     */
    internal val auditorAwareNotFoundForTypeInfo = TextInfoPane(message("auditor.aware.inheritor.not.found.info", ""))
    private val noAuditorAwareClasses = TextInfoPane(message("no.auditor.aware.classes.info"))
    private val severalAuditorAwareClasses = TextInfoPane(message("several.auditor.aware.classes.info"))

    private val projectProperties = PropertiesComponent.getInstance(project)
    /**
     * Kotlin runs property initializers in declaration order, so this line must stay below
     * moduleSearchScope and enableAuditingAnnotationFqn, which it reads.
     */
    private val preferredAuditorType = getPreferredAuditorType()

    /**
     * The keys of this map are the project property names under which each checkbox's state is
     * saved and restored.
     */
    private val checkBoxMap = mapOf(
            IS_CREATED_DATE to createdDateCheckBox,
            IS_CREATED_BY to createdByCheckBox,
            IS_LAST_MODIFIED_DATE to lastModifiedDateCheckBox,
            IS_LAST_MODIFIED_BY to lastModifiedByCheckBox
    )

    private val allCheckboxes = arrayOf(
            createdDateCheckBox,
            createdByCheckBox,
            lastModifiedByCheckBox,
            lastModifiedDateCheckBox
    )
    /**
     * This is set only after the user creates a new AuditorAware from the hint link; after OK it
     * makes the dialog navigate back to the entity class.
     */
    private var isCreatedNewAuditorAware = false


    /**
     * The last three keys name rows whose visibility is switched at runtime, and the rest are
     * project property names.
     */
    companion object {
        private const val IS_CREATED_DATE = "SpringAuditingDialog.CreatedDateKey"
        private const val IS_CREATED_BY = "SpringAuditingDialog.CreatedByKey"
        private const val IS_LAST_MODIFIED_DATE = "SpringAuditingDialog.LastModifiedDateKey"
        private const val IS_LAST_MODIFIED_BY = "SpringAuditingDialog.LastModifiedByKey"
        private const val AUDITOR_TYPE_KEY = "SpringAuditingDialog.AuditorTypeKey"
        private const val DATE_TYPE_KEY = "SpringAuditingDialog.DateTypeKey"
        private const val AUDITOR_NOT_FOUND_FOR_TYPE_KEY = "SpringAuditingDialog.AuditorNotFoundForType"
        private const val NO_AUDITORS_KEY = "SpringAuditingDialog.NoAuditors"
        private const val SEVERAL_AUDITORS_KEY = "SpringAuditingDialog.SeveralAuditors"
    }

    /**
     * The order matters here. Checkboxes for existing members are disabled before the enabling
     * listeners compute their first state, so those members never enable a type field.
     * loadProperties runs after the listeners so restored selections update the fields. init()
     * comes last because the base class builds the UI from the fields that are now ready.
     */
    init {
        markExistingAuditTypes()

        addEnablingFieldListener(auditorTypeField, createdByCheckBox, lastModifiedByCheckBox)
        addEnablingFieldListener(dateTypeField, createdDateCheckBox, lastModifiedDateCheckBox)

        dateTypeField.setHistory(BasicDatatype.dateAuditTypes().map { it.fqn }.toTypedArray())

        initAuditorTypeField()

        loadProperties()

        init()
    }

    /**
     * The suggestion list mixes types bound by existing AuditorAware implementations, the
     * preferred type and the generally suggested types.
     */
    private fun initAuditorTypeField() {
        auditorTypeField.setHistory(getAuditorTypes())
        auditorTypeField.document.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                val fqn = auditorTypeField.text
                // For example, typing java.lang.Long with no implementation bound to Long shows
                // the not-found row and hides the other two hints. A missing scope always shows
                // it.
                if (moduleSearchScope == null || AuditUtils
                                .findAllAuditorAwareImpls(project, moduleSearchScope)
                                .none { it.boundType == fqn }) {
                    // The numeric HTML entities produce literal angle brackets, so java.lang.Long
                    // is shown as <Long> without being parsed as a tag.
                    val classNameInBrackets = "<span>&#60;</span>" + ClassUtil.extractClassName(fqn) + "<span>&#62;</span>"
                    auditorAwareNotFoundForTypeInfo.setText(message("auditor.aware.inheritor.not.found.info", classNameInBrackets))

                    setVisible(AUDITOR_NOT_FOUND_FOR_TYPE_KEY, true)
                    setVisibleAuditorAwareMessages(severalAuditors = false, noAuditors = false)
                } else {
                    setVisible(AUDITOR_NOT_FOUND_FOR_TYPE_KEY, false)
                    updateAuditorTypeMessages()
                }
                // The dialog is resized after every change because rows may have appeared or
                // disappeared.
                updateSizeDialog()
            }
        })

        // Only link activation is handled, and hover enter and exit events are ignored.
        auditorAwareNotFoundForTypeInfo.addHyperlinkListener { linkEvent ->
            if (linkEvent.eventType != HyperlinkEvent.EventType.ACTIVATED) {
                return@addHyperlinkListener
            }

            val fqn = auditorTypeField.text
            // The creation dialog gets the typed name, and it returns a type name only when
            // something was created.
            val created = AuditorAwareCreationDialog(enableAuditingAnnotationFqn, psiClass, fqn).showAndGetResult()

            if (created != null) {
                isCreatedNewAuditorAware = true
                // Setting the text also fires the document listener above, and the explicit calls
                // below then set the final visibility of the hint rows.
                auditorTypeField.text = created
                setVisible(AUDITOR_NOT_FOUND_FOR_TYPE_KEY, false)
                updateAuditorTypeMessages()
            }
        }
    }

    /**
     * This counts all AuditorAware implementations of any bound type. More than one shows the
     * several-classes hint, zero shows the none-found hint and exactly one hides both. Without a
     * scope the visibility is left unchanged.
     */
    internal fun updateAuditorTypeMessages() {
        val scope = moduleSearchScope ?: return
        val auditorAwareCount = AuditUtils.findAllAuditorAwareImpls(project, scope).findAll().size
        if (auditorAwareCount > 1) {
            setVisibleAuditorAwareMessages(severalAuditors = true, noAuditors = false)
        } else if (auditorAwareCount == 0) {
            setVisibleAuditorAwareMessages(severalAuditors = false, noAuditors = true)
        } else {
            setVisibleAuditorAwareMessages(severalAuditors = false, noAuditors = false)
        }
    }

    internal fun setVisibleAuditorAwareMessages(severalAuditors: Boolean, noAuditors: Boolean) {
        setVisible(SEVERAL_AUDITORS_KEY, severalAuditors)
        setVisible(NO_AUDITORS_KEY, noAuditors)
    }

    private fun markExistingAuditTypes() {
        markExistingAuditType(createdByCheckBox) { EntityUtil.getCreatedByMember(psiClass) != null }
        markExistingAuditType(createdDateCheckBox) { EntityUtil.getCreatedDateMember(psiClass) != null }
        markExistingAuditType(lastModifiedByCheckBox) { EntityUtil.getLastModifiedByMember(psiClass) != null }
        markExistingAuditType(lastModifiedDateCheckBox) { EntityUtil.getLastModifiedDateMember(psiClass) != null }
    }

    /**
     * A disabled but selected checkbox means the member already exists. getAttributes,
     * saveCheckBoxProperties and loadCheckBoxProperties skip such boxes, and doValidate does not
     * count them.
     */
    private fun markExistingAuditType(checkBox: JBCheckBox, checkCondition: () -> Boolean) {
        if (checkCondition()) {
            checkBox.isEnabled = false
            checkBox.isSelected = true
        }
    }

    /**
     * The type bound by the auditorAwareRef bean wins. Otherwise a single distinct inheritor type
     * is used, else String. For example, two implementations bound to Long give a set of one, so
     * Long; one bound to Long and one to UUID gives String.
     */
    private fun getDefaultAuditorType(): String {
        if (preferredAuditorType != null) {
            return preferredAuditorType
        }
        val modifiedByTypes = getAuditorAwareInheritorTypes()
        return if (modifiedByTypes.size == 1) {
            modifiedByTypes.single()
        } else {
            BasicDatatype.String.fqn
        }
    }

    private fun getDefaultDateType() = BasicDatatype.Instant.fqn

    /**
     * toMutableSet keeps insertion order and drops duplicates, so inheritor types come first, then
     * the preferred type and then the suggested ones, each only once.
     */
    private fun getAuditorTypes(): Array<String> {
        val result = getAuditorAwareInheritorTypes()
        preferredAuditorType?.let { result.add(it) }

        result.addAll(AuditUtils.SUGGESTED_AUDITOR_TYPE)
        return result.toTypedArray()
    }

    private fun getAuditorAwareInheritorTypes(): MutableSet<String> {
        // Mongo documents use the interface derived from the enable-auditing annotation, which is
        // null when that annotation is unknown. Other entities use Spring Data's AuditorAware.
        val auditorAwareParentFqn = if (PojoBeanUtils.isMongoDocument(psiClass)) {
            enableAuditingAnnotationFqn?.let { AuditUtils.getAuditorAwareInterfaceFqn(it) }
        } else {
            "org.springframework.data.domain.AuditorAware"
        }
        val typesFromAuditorAwareInheritors: MutableSet<String>
        // Without a parent interface or a module scope the result is an empty set, and
        // getDefaultAuditorType then falls back to String.
        if (auditorAwareParentFqn != null && moduleSearchScope != null) {
            typesFromAuditorAwareInheritors = AuditUtils.findAllAuditorTypeFqns(auditorAwareParentFqn, project, moduleSearchScope).toMutableSet()
        } else {
            typesFromAuditorAwareInheritors = mutableSetOf()
        }
        return typesFromAuditorAwareInheritors
    }

    private fun getPreferredAuditorType(): String? {
        return ifEnableAuditAnnoIsPresentGetSpecifiedAuditorAwareBeanAndGetAuditorTypeFqn()
    }

    /**
     * Three steps depend on each other here. First, the configuration class carrying the
     * enable-auditing annotation gives the auditorAwareRef value. Next, that value is matched to a
     * bean name. Last, the AuditorAware type argument is read from the bean class. Any missing
     * link returns null.
     */
    private fun ifEnableAuditAnnoIsPresentGetSpecifiedAuditorAwareBeanAndGetAuditorTypeFqn(): String? {
        val searchScope = moduleSearchScope ?: return null
        if (enableAuditingAnnotationFqn == null) {
            return null
        }
        var auditorAwareBeanName: String? = null
        // The callback returns false after the first annotated class and true otherwise, and the
        // ref value is resolved as a constant expression and turned into a string.
        SpringConfigurationSearch.getInstance(project).walkConfigurationClasses(searchScope) {
            val enableAuditingAnn = it.getAnnotation(enableAuditingAnnotationFqn)
            if (enableAuditingAnn != null) {
                auditorAwareBeanName = (enableAuditingAnn.getAnnotationAttribute("auditorAwareRef") as? PsiExpression)
                        ?.resolveValue()
                        ?.toString()
                false
            } else {
                true
            }
        }

        if (auditorAwareBeanName == null) {
            return null
        }

        val auditorAwareBean = BeanSearch.getInstance(project).queryAllBeans(searchScope).find {
            it.beanName == auditorAwareBeanName
        } ?: return null

        val auditorAwareParentFqn = AuditUtils.getAuditorAwareInterfaceFqn(enableAuditingAnnotationFqn)
        // This holds the value set inside the supertype callback.
        val atomicString = AtomicReference<String>()
        // The supertype walk includes the bean class itself. For example, a bean class
        // implementing AuditorAware<Long> yields java.lang.Long. A raw type has no parameters and
        // yields null, and since the callback always returns true, a later match replaces an
        // earlier one.
        auditorAwareBean.beanClass?.toPsiType()?.let { beanPsiType ->
            InheritanceUtil.processSuperTypes(beanPsiType, true) {
                if (it is PsiClassType) {
                    val resolved = it.resolve()
                    if (resolved?.qualifiedName == auditorAwareParentFqn) {
                        atomicString.set(it.parameters.firstOrNull()?.canonicalText)
                    }
                }
                true
            }
        }

        return atomicString.get()
    }

    /**
     * The not-found row is added hidden, and updateAuditorTypeMessages at the end sets the other
     * two hint rows from the module's AuditorAware count.
     */
    override fun setupComponents() {
        mainPanel.preferredSize = Dimension(480, 150)

        addComponent(title("auditor.fields"), auditorCheckboxGroup)
        addComponent(title("auditor.type"), auditorTypeField)
        addComponent("", severalAuditorAwareClasses, SEVERAL_AUDITORS_KEY)
        addComponent("", auditorAwareNotFoundForTypeInfo, AUDITOR_NOT_FOUND_FOR_TYPE_KEY)
        setVisible(AUDITOR_NOT_FOUND_FOR_TYPE_KEY, false)
        addComponent("", noAuditorAwareClasses, NO_AUDITORS_KEY)
        addComponent(title("audit.date.fields"), auditorDateCheckboxGroup)
        addComponent(title("date.type"), dateTypeField)
        addInfoComponents()

        updateAuditorTypeMessages()
    }

    private fun addInfoComponents() {
        addFullyWidthComponent(enableAuditingInfo)
        addAuditingListener?.let { addFullyWidthComponent(it) }
    }

    override fun getPreferredFocusedComponent() = auditorTypeField

    /**
     * When all four members already exist, the filter is empty and none on an empty list is true,
     * so the dialog always reports the checkbox error. Type fields are checked only while enabled,
     * and each must name a class found in the project or its libraries.
     */
    override fun doValidate(): ValidationInfo? {
        if (allCheckboxes
                        .filter { it.isEnabled }
                        .none { it.isSelected }) {
            return ValidationInfo(message("audit.checkbox.require.validation"))
        }

        val javaPsiFacade = JavaPsiFacade.getInstance(project)
        if (auditorTypeField.isEnabled && javaPsiFacade.findClass(auditorTypeField.text, GlobalSearchScope.allScope(project)) == null) {
            return ValidationInfo(message("audit.type.validation"))
        }

        if (dateTypeField.isEnabled && javaPsiFacade.findClass(dateTypeField.text, GlobalSearchScope.allScope(project)) == null) {
            return ValidationInfo(message("date.type.validation"))
        }

        return super.doValidate()
    }

    /**
     * Only boxes that are both selected and enabled produce attributes, always in the order
     * createdBy, createdDate, lastModifiedBy, lastModifiedDate. By-fields take the auditor type
     * and date fields take the date type.
     */
    private fun getAttributes(): List<EntityAttributeModel> {
        val attributes = arrayListOf<EntityAttributeModel>()
        if (createdByCheckBox.isSelected && createdByCheckBox.isEnabled) {
            createAttribute(auditorTypeField, "createdBy", attributes) {
                it.createdByAudit = true
            }
        }

        if (createdDateCheckBox.isSelected && createdDateCheckBox.isEnabled) {
            createAttribute(dateTypeField, "createdDate", attributes) {
                it.createdDateAudit = true
            }
        }

        if (lastModifiedByCheckBox.isSelected && lastModifiedByCheckBox.isEnabled) {
            createAttribute(auditorTypeField, "lastModifiedBy", attributes) {
                it.lastModifiedByAudit = true
            }
        }

        if (lastModifiedDateCheckBox.isSelected && lastModifiedDateCheckBox.isEnabled) {
            createAttribute(dateTypeField, "lastModifiedDate", attributes) {
                it.lastModifiedDateAudit = true
            }
        }

        return attributes
    }

    override fun createResult(): List<EntityAttributeModel> {
        // Both writes happen before the attributes are built, and each returns early when the
        // shared model or the environment gives it nothing to add.
        addAuditAnnotationIfNeed()
        addEntityListenerIfNeed()

        val attributes = getAttributes()
        // This runs once on the full list after all new attributes exist, passing the entity along
        // with them.
        EntityUtil.makeUniqueAttrNames(entityPsi, attributes)

        return attributes
    }

    override fun doOKAction() {
        // The base OK action runs first, and the choices are saved only afterwards.
        super.doOKAction()

        saveProperties()
        if (isCreatedNewAuditorAware) {
            psiClass.navigate(true)
        }
    }

    /**
     * Only JPA and MongoDB entities have a help topic, and other domain types give no help ID.
     */
    override fun getHelpId() = when (domainEntityType) {
        DomainEntityType.JPA -> SpringDoc.jpaAuditing
        DomainEntityType.MONGODB -> SpringDoc.mongoAuditing
        else -> null
    }

    /**
     * The method quits if there is no Spring Boot application, no annotation was chosen in the
     * shared model, or no writer exists for the class. The write runs inside a write command so
     * the PSI may be changed.
     */
    private fun addAuditAnnotationIfNeed() {
        val springBootApp = springBootApplication ?: return
        val annotationFqn = auditModel.enableAnnotationFqn ?: return
        val writer = AnnotationWriter.getInstance(springBootApp) ?: return
        writeCommandAction(project)
                .withGroupId("Studio entity properties editor's write action")
                .run<RuntimeException> {
                    writer.addAnnotation(springBootApp, annotationFqn)
                }
    }

    private fun addEntityListenerIfNeed() {
        val listenerFqn = auditModel.auditingEntityListenerFqn ?: return
        // This uses the same group ID as the annotation write, so the undo system can group the
        // two changes.
        writeCommandAction(project)
                .withGroupId("Studio entity properties editor's write action")
                .run<RuntimeException> {
                    EntityWriter.getInstance(psiClass).addEntityListener(psiClass, listenerFqn)
                }
    }

    /**
     * PropertiesComponent removes a key whose value equals the given default, and the auditor
     * default is recomputed here from the current module state.
     */
    private fun saveProperties() {
        saveCheckBoxProperties()
        projectProperties.setValue(AUDITOR_TYPE_KEY, auditorTypeField.text, getDefaultAuditorType())
        projectProperties.setValue(DATE_TYPE_KEY, dateTypeField.text, getDefaultDateType())
    }

    /**
     * Disabled boxes stand for members that already exist, so their state is not saved and does
     * not overwrite earlier choices.
     */
    private fun saveCheckBoxProperties() {
        checkBoxMap.forEach {
            if (it.value.isEnabled) {
                projectProperties.setValue(it.key, it.value.isSelected, false)
            }
        }
    }

    /**
     * Missing keys fall back to the defaults. Checkboxes without a saved value load as cleared,
     * and locked checkboxes keep their selection.
     */
    private fun loadProperties() {
        loadCheckBoxProperties()
        auditorTypeField.model.selectedItem = projectProperties.getValue(AUDITOR_TYPE_KEY, getDefaultAuditorType())
        dateTypeField.model.selectedItem = projectProperties.getValue(DATE_TYPE_KEY, getDefaultDateType())
    }

    private fun loadCheckBoxProperties() {
        checkBoxMap.forEach {
            if (it.value.isEnabled) {
                it.value.isSelected = projectProperties.getBoolean(it.key, false)
            }
        }
    }

    /**
     * The type text is mapped through BasicDatatype, which validation has already checked as a
     * resolvable class. The fetch type is the default for the model's cardinality. The column name
     * comes from the design helper, using the default column converter and the owning entity.
     */
    private fun createAttribute(typeField: EditorComboBox, attributeName: String,
                                attributes: MutableList<EntityAttributeModel>,
                                setAttributeType: (EntityAttributeModel) -> Unit) {

        val type = BasicDatatype.getInstance(typeField.text)
        val entityAttributeModel = EntityAttributeModel(attributeName, type as Datatype, EntityAttribute.MappingType.DATATYPE)
        setAttributeType(entityAttributeModel)
        entityAttributeModel.fetchType = EntityAttribute.FetchType.getDefault(entityAttributeModel.cardinality)

        val designHelper = EntityDesignHelper.getInstance(project)

        entityAttributeModel.columnPhysical = designHelper.generateAttributeColumnName(
                AttrColumnInfo(
                        attributeName, EntityAttribute.MappingType.DATATYPE,
                        entityAttributeModel.cardinality, entityAttributeModel.type,
                        entityAttributeModel.isOwner
                ).withConverter(
                        designHelper.creteDefaultAttrColumnConverter()
                ).withOwnerEntity(entityPsi)
        )

        attributes.add(entityAttributeModel)
    }

    /**
     * Every checkbox, including the last, is followed by an 8-pixel horizontal gap.
     */
    private fun createCheckBoxGroup(vararg checkBoxes: JBCheckBox): HorizontalBox {
        val checkBoxPanel = HorizontalBox()
        checkBoxes.forEach {
            checkBoxPanel.add(it)
            checkBoxPanel.add(Box.createRigidArea(JBDimension(8, 0)))
        }
        return checkBoxPanel
    }

    /**
     * The field is enabled only while at least one of its checkboxes is both selected and enabled,
     * and this is recomputed on every change event of any of them.
     */
    private fun addEnablingFieldListener(field: JComponent, vararg checkboxes: JBCheckBox) {
        field.isEnabled = checkboxes.any { it.isSelected && it.isEnabled }
        checkboxes.forEach {
            it.addChangeListener {
                field.isEnabled = checkboxes.any { innerIt -> innerIt.isSelected && innerIt.isEnabled }
            }
        }
    }

    /**
     * The component spans every column, takes the spare width and ends its row in the MigLayout
     * grid.
     */
    private fun addFullyWidthComponent(component: Component) {
        mainPanel.add(component, CC().spanX().growX().pushX().wrap())
    }

}
