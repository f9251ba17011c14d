/*
 * Builds the settings panel for one selected node of a POJO attribute tree. It fills default
 * values on the node's model, builds a JPA attribute properties panel, and shows or hides form
 * fields according to the chosen attribute type. init drives the sequence: initItemProperties,
 * then initAttributePropertiesPanel, then adding the components, then updateFormFields. The panel
 * is stored in item.propertiesPanel, so it is reused when the same node is selected again.
 * Subclasses supply the captions for the form fields.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.entity.AbstractAttributePanel
import com.telsaria.ampjpb.action.creation.entity.AttributesTree
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.action.creation.entity.EntityFromPojoAttributeType.EXISTING_CLASS
import com.telsaria.ampjpb.action.creation.entity.EntityFromPojoAttributeType.NEW_CLASS
import com.telsaria.ampjpb.action.creation.entity.EntityFromPojoCreationHelper
import com.telsaria.ampjpb.action.creation.entity.PojoAttributeNodeModel
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.EntityAttribute.Cardinality
import com.telsaria.ampjpb.model.EntityAttribute.MappingType
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.attr.EntityAttributeBean
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.JpaAttributePropertiesPanel
import com.telsaria.ampjpb.ui.entity.attr.propertiespanel.fieldfactory.CardinalityField
import com.telsaria.ampjpb.ui.propertyform.SimplePropertyForm
import com.telsaria.ampjpb.util.AttributeUtil
import com.telsaria.ampjpb.util.CacheHolder
import com.telsaria.ampjpb.util.NamingUtil
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.isCollectionType
import com.telsaria.ampjpb.util.isEntityType
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.TitledSeparator
import liquibase.util.StringUtil

abstract class FromPojoAttributePanel(
        val project: Project,
        val packageName: String,
        val className: String?,
        val tree: AttributesTree,
        val initAttrNode: (PsiClass, CheckedTreeNode, (PsiField) -> Boolean, (CheckedTreeNode) -> Boolean) -> Unit
) : AbstractAttributePanel<PojoAttributeNodeModel>() {

    companion object {
        /**
         * Only fields that are still null are filled, so calling this again keeps earlier user
         * choices. It returns at once for a node without a PsiField, for a field whose type is not
         * an entity type, or when the referenced class cannot be resolved. The package prefers
         * packageName and falls back to the package of the referenced class when packageName is
         * blank. For example, a blank packageName and a field of type com.a.Address give
         * classPackage "com.a".
         */
        fun initItemProperties(item: PojoAttributeNodeModel, project: Project, packageName: String) {
            val psiField = item.psiField ?: return
            if (!psiField.isEntityType) return

            val attrTypeClass = AttributeUtil.getReferencedClass(psiField) ?: return
            if (item.classPackage == null) {
                item.classPackage = packageName
                if (item.classPackage.isNullOrBlank()) {
                    item.classPackage = attrTypeClass.getPackage()
                }
            }
            val attrTypeClassName = attrTypeClass.name ?: return
            if (item.className == null) {
                val searchScope = item.getSearchScope(project)
                val creationHelper = EntityFromPojoCreationHelper.getInstance(project)
                val className = creationHelper.getPossibleEntityName(attrTypeClassName)
                // If the package is not found, this return leaves the whole function, so
                // className, existingClass and attributeType all stay unset.
                val p = JavaPsiFacade.getInstance(project)
                        .findPackage(item.classPackage ?: return) ?: return
                // The suggested entity name is adjusted so it does not clash with classes already
                // in the package within the item's search scope.
                item.className = NamingUtil.getUniqueClassNameInPackage(
                        className,
                        p,
                        searchScope
                )
            }
            if (item.existingClass == null) {
                // Links the node to an entity already mapped from this DTO class, if one exists.
                val entity = EntityDtoService.getInstance(project).findEntityByDtoClass(attrTypeClass)
                if (entity != null) {
                    item.existingClass = EntityPsi.getInstance(entity)
                }
            }
            // Defaults to EXISTING_CLASS only when a matching entity was found. Otherwise the type
            // stays null, and updateFormFields hides the mapping panel.
            if (item.attributeType == null && item.existingClass != null) {
                item.attributeType = EXISTING_CLASS
            }
        }

        /**
         * If the item already has a panel, that panel is returned, so the attribute model is built
         * only once per item. A new id node gets a Long id attribute with a sequence generator on
         * the attribute and allocation size 1. Any other node needs an entity-typed field and
         * becomes an association to the existing class, or to a new EntityModel built from the
         * item's className and classPackage. Non-entity fields get null.
         */
        fun initAttributePropertiesPanel(item: PojoAttributeNodeModel, project: Project, className: String?, packageName: String?): JpaAttributePropertiesPanel? {
            item.propertiesPanel?.let { return it }
            val newAttribute = EntityAttributeModel()
            if (item.isNewId) {
                newAttribute.mappingType = MappingType.DATATYPE
                newAttribute.isId = true
                newAttribute.setAllocationSize(1)
                newAttribute.setSequenceGeneratorOnAttribute(true)
                newAttribute.name = StringUtil.lowerCaseFirst(EntityResourceBundle.message("id"))
                newAttribute.setType(BasicDatatype.Long)
            } else {
                val psiField = item.psiField ?: return null
                if (!psiField.isEntityType) return null
                newAttribute.mappingType = MappingType.ASSOCIATION
                newAttribute.name = item.name
                newAttribute.setType(item.existingClass ?: EntityModel(item.className, item.classPackage))
            }
            val newAttributeWrapper = EntityAttributeBean(newAttribute)
            // If either the class name or the package is null, the owning entity is an empty
            // model.
            val activeEntity = if (className != null && packageName != null) EntityModel(className, packageName) else EntityModel()
            val cacheHolder = CacheHolder()
            val attributePropertiesPanel = object : JpaAttributePropertiesPanel(project, activeEntity, newAttributeWrapper,
                    cacheHolder, null, true, false) {

                // Only to-many cardinalities for collection fields, only to-one otherwise
                override fun getCardinalityOptions(): Array<Cardinality> {
                    // Real fields that are not new ids are restricted by their Java type:
                    // collection fields get only to-many options and all others get only to-one.
                    // New id nodes use the superclass options.
                    return if (item.psiField != null && !item.isNewId) {
                        val allCardinalities = Cardinality.values().toMutableList()
                        if (item.psiField.isCollectionType) {
                            allCardinalities.removeAll { !it.isToMany }
                        } else {
                            allCardinalities.removeAll { it.isToMany }
                        }
                        allCardinalities.toTypedArray()
                    } else {
                        super.getCardinalityOptions()
                    }
                }
            }

            // Removes the cardinalities excluded by the override above, so the field offers only
            // the options that getCardinalityOptions allows.
            val cardinalityField = attributePropertiesPanel.props.getFieldNN("cardinality") as CardinalityField
            val cardinalities = Cardinality.values()
                    .filterNot { attributePropertiesPanel.getCardinalityOptions().contains(it) }
                    .toTypedArray()
            cardinalityField.removeCardinality(*cardinalities)
            // The type is editable only for a new id. The name is hidden because it is taken from
            // item.name.
            attributePropertiesPanel.setVisibleField("type", item.isNewId)
            attributePropertiesPanel.setVisibleField("collectionType", false)
            attributePropertiesPanel.setVisibleField("name", false)

            item.propertiesPanel = attributePropertiesPanel
            // Assigns the same panel to the item again on every property change of the panel.
            attributePropertiesPanel.addPropertyChangeListener {
                item.propertiesPanel = attributePropertiesPanel
            }
            return attributePropertiesPanel
        }
    }

    protected val formFieldFactory = EntityFromPojoAttributeFieldFactory()
    override val propertyForm = SimplePropertyForm<PojoAttributeNodeModel>(formFieldFactory)
    abstract val propertyIdToCaptionMap: Map<String, String>

    private var attributePropertyPanel: JpaAttributePropertiesPanel? = null

    private val mappingSettingsSeparator = TitledSeparator(EntityResourceBundle.message("mapping.settings"))

    /**
     * Nothing is added when the parent is not an enabled CheckedTreeNode, or when the node does
     * not hold a PojoAttributeNodeModel. The item's properties must be filled before the panel is
     * created, because the panel reads existingClass, className and classPackage.
     */
    fun init(selectedNode: CheckedTreeNode) {
        val parentNode = selectedNode.parent
        if (parentNode !is CheckedTreeNode || !parentNode.isEnabled) {
            return
        }
        val item = selectedNode.userObject as? PojoAttributeNodeModel ?: return

        initItemProperties(item, project, packageName)
        attributePropertyPanel = initAttributePropertiesPanel(item, project, className, packageName)

        propertyForm.setBeanDataSourceAndCaptions(item, propertyIdToCaptionMap)
        add(propertyForm)
        add(mappingSettingsSeparator)
        // The panel is null for non-entity fields. In that case only the form, the separator and
        // the error label are added.
        attributePropertyPanel?.let {
            add(it)
        }
        add(errorLabel)

        updateFormFields(item)
    }

    /**
     * needNewClassFields is true for a node that is not a new id and whose field is absent or is
     * not a known basic datatype. For example, a Long field hides all of the class fields. An
     * Address field with NEW_CLASS shows className, classPackage, idAttributes and parent, and
     * hides existingClass.
     */
    fun updateFormFields(item: PojoAttributeNodeModel) {
        val classType = item.attributeType
        val attrType = item.psiField?.type
        val needNewClassFields = !item.isNewId && (attrType == null || BasicDatatype.getInstanceStrict(attrType)?.isKnownType != true)
        propertyForm.setVisibleField("attributeType", needNewClassFields)
        propertyForm.setVisibleField("existingClass", needNewClassFields && classType == EXISTING_CLASS)
        propertyForm.setVisibleField("className", needNewClassFields && classType == NEW_CLASS)
        propertyForm.setVisibleField("classPackage", needNewClassFields && classType == NEW_CLASS)
        propertyForm.setVisibleField("idAttributes", needNewClassFields && classType == NEW_CLASS)
        propertyForm.setVisibleField("parent", needNewClassFields && classType == NEW_CLASS)
        attributePropertyPanel?.let {
            // The panel is always visible for a new id node. For other nodes it is visible only
            // once a class type has been chosen.
            it.isVisible = if (!item.isNewId) item.attributeType in listOf(NEW_CLASS, EXISTING_CLASS) else true
        }
        mappingSettingsSeparator.isVisible = item.attributeType in listOf(NEW_CLASS, EXISTING_CLASS)

        // Writes the current panel, which may be null, back into the item.
        item.propertiesPanel = attributePropertyPanel
    }
}
