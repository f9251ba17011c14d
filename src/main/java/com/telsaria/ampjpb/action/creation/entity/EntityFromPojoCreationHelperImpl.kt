/*
 * Builds in-memory entity models from a checked tree of selected POJO fields and DTO nodes.
 * getEntityModels resets the shared lists and map, then create walks the tree: id nodes become a
 * simple id or an embeddable composite key, fields of a new related class recurse into create, and
 * DTO nodes become models of their own. Every created entity, embeddable key and DTO-derived model
 * is collected in entityModels, while DTO attribute mappings are returned up the recursion.
 * Inverse attributes for existing entities are written at once inside a write command or held in a
 * map until createInverseAttributes runs. The getters and createInverseAttributes depend on
 * getEntityModels having run first.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.action.creation.projection.DtoTreeModel
import com.telsaria.ampjpb.action.creation.projection.FromPojoAttributePanel
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeCacheProvider
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.isCollectionType
import com.telsaria.ampjpb.util.isEntityType
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.ui.CheckedTreeNode

class EntityFromPojoCreationHelperImpl(val project: Project) : EntityFromPojoCreationHelper() {
    /**
     * Holds every model made in the current run in creation order; nested and embeddable models
     * come before the entity that refers to them, because create appends its own model last.
     */
    private lateinit var entityModels: MutableList<EntityModel>
    private lateinit var entityFromPojoModels: MutableList<EntityFromPojoModel>
    /**
     * Holds inverse attributes for existing entities whose new type is not an EntityPsi; being
     * lateinit, it makes createInverseAttributes throw if getEntityModels has not run.
     */
    private lateinit var inverseAttributeInExistingEntityMap: MutableMap<EntityAttribute, Entity>
    /**
     * Unlike the lateinit fields this starts empty, so getDtoModelAttributes returns an empty list
     * before any run.
     */
    private var dtoModelAttributes: MutableList<DtoAttributeModel> = mutableListOf()

    override fun getPossibleEntityName(className: String): String {
        val entityPostfix = "Entity"
        val possibleEntityNames =
            NamePatternDtoSearcher.getEntityPossibleNamesFromDtoNameProvider(project).getPossibleEntityNamesForDtoName(className, null)
        // Takes the first name the provider suggests; with no suggestion, "Customer" becomes
        // "CustomerEntity".
        val possibleEntityName = if (possibleEntityNames.isNotEmpty()) possibleEntityNames.first() else null

        return possibleEntityName ?: className + entityPostfix
    }

    /**
     * Builds one entity model from the checked children of rootNode and returns its DTO attribute
     * mappings; addAttributes calls back into it for each new related class, so nested models are
     * collected before this one.
     */
    fun create(
        rootNode: CheckedTreeNode,
        className: String,
        packageName: String,
        parent: Entity?,
        inverseAttribute: EntityAttribute? = null
    ): List<DtoAttributeModel> {
        val dtoAttributes = arrayListOf<DtoAttributeModel>()

        // The model is created through nonBlocking, and this call waits for the result before any
        // attribute is added.
        val entityModel = nonBlocking { EntityCreator.createEntityModel(project, createEntityInfo(className, packageName, parent)) }
            .executeSynchronously()
        val entityDesignHelper = EntityDesignHelper.getInstance(project)

        entityModel.table = entityDesignHelper.generateTableName(className)
        // Id nodes whose user object is not a PojoAttributeNodeModel are dropped; the count left
        // chooses between no id, a simple id and a composite key.
        val selectedIdNodes = EntityFromPojoAttributesTree.getSelectedIdNodes(rootNode)
            .mapNotNull {
                (it as CheckedTreeNode).userObject as? PojoAttributeNodeModel
            }

        // Ids are created before the other attributes, so createAttribute can put them at the
        // front of the attribute list.
        createIdAttribute(selectedIdNodes, entityModel!!, packageName, dtoAttributes)

        for (attrNode in EntityFromPojoAttributesTree.getOtherSelectedNodes(rootNode)) {
            val nodeModel = attrNode.userObject
            if (nodeModel is PojoAttributeNodeModel) {
                addAttributes(attrNode, nodeModel, entityModel, dtoAttributes)
            } else if (nodeModel is DtoTreeModel) {
                addAttributesFromDtoNode(attrNode, nodeModel, dtoAttributes)
            }
        }
        // This is the inverse side handed down by the parent's addAttributes, appended unchanged.
        if (inverseAttribute != null) {
            entityModel.attributes.add(inverseAttribute)
        }

        // A model left without attributes is not collected, so getAttributeDatatype builds a fresh
        // EntityModel for references to it.
        if (entityModel.attributes.isNotEmpty()) {
            entityModels += entityModel
        }
        return dtoAttributes
    }

    private fun addAttributes(
        attrNode: CheckedTreeNode,
        nodeModel: PojoAttributeNodeModel,
        entityModel: EntityModel,
        dtoAttributes: MutableList<DtoAttributeModel>
    ) {
        var subAttributes: List<DtoAttributeModel> = mutableListOf()
        // Only an entity-typed field marked as a new class recurses into create; its returned
        // mappings become sub-attributes of this node's DTO mapping.
        if (nodeModel.psiField != null && nodeModel.psiField.isEntityType) {
            if (nodeModel.attributeType == EntityFromPojoAttributeType.NEW_CLASS) {
                // A new class without a name or package stops here, so the node gets neither an
                // attribute nor a DTO mapping.
                val relatedClassName = nodeModel.className ?: return
                val relatedClassPackage = nodeModel.classPackage ?: return
                val relatedClassParent = nodeModel.parent
                subAttributes = create(
                    attrNode,
                    relatedClassName,
                    relatedClassPackage,
                    relatedClassParent,
                    nodeModel.inverseAttribute
                )
            }
        }
        if (nodeModel.attributeType == EntityFromPojoAttributeType.EXISTING_CLASS && nodeModel.existingClass != null && nodeModel.inverseAttribute != null) {
            // Copies the configured inverse attribute and points its type back at the entity being
            // built.
            val attr = EntityAttributeModel(nodeModel.inverseAttribute!!)
            attr.type = entityModel
            // When the new type is an EntityPsi the attribute is written into the existing class
            // now; otherwise it waits in the map for createInverseAttributes.
            if (attr.type is EntityPsi) {
                createAttributeInExistingClass(nodeModel.existingClass!!, attr)
            } else {
                // Created later in createInverseAttributes
                inverseAttributeInExistingEntityMap[attr] = nodeModel.existingClass!!
            }
        }

        val attribute = createAttribute(nodeModel, entityModel)

        val model = DtoAttributeModel(attribute)
        model.name = nodeModel.entityAttribute.name
        // The DTO keeps the field's name, while unFlatName follows the attribute name set on the
        // entity.
        model.unFlatName = attribute.name
        model.attributes.addAll(subAttributes)
        // A new-id node still adds an attribute to the entity but gets no DTO mapping.
        if (!nodeModel.isNewId) {
            dtoAttributes.add(model)
        }
    }

    /**
     * Returns null without writing when the entity has no PSI class; otherwise adds the attribute
     * inside a write command, passing -1 as the position to EntityWriter.
     */
    private fun createAttributeInExistingClass(entity: Entity, attribute: EntityAttribute): PsiElement? {
        val psiClass = entity.psiClass ?: return null
        val entityWriter = EntityWriter.getInstance(psiClass)
        var psiElement: PsiElement? = null
        WriteCommandAction.writeCommandAction(project).run<Throwable> {
            psiElement = entityWriter.addAttribute(entity, psiClass, attribute, -1)
        }
        return psiElement
    }

    override fun createInverseAttributes(): List<PsiElement> {
        // Entries whose write returned null are left out of the result.
        return inverseAttributeInExistingEntityMap.entries.mapNotNull {
            createAttributeInExistingClass(it.value, it.key)
        }
    }

    private fun addAttributesFromDtoNode(
        attrNode: CheckedTreeNode,
        nodeModel: DtoTreeModel,
        dtoAttributes: MutableList<DtoAttributeModel>
    ) {
        // A DTO node with no selected children produces no model at all.
        val attributes = EntityFromPojoAttributesTree.getOtherSelectedNodes(attrNode)
        if (attributes.isEmpty()) {
            return
        }

        // Name and package come from the DTO class and are null when it is absent.
        val fromDtoModel = EntityModel(nodeModel.dtoClass?.name, nodeModel.dtoClass?.getPackage())

        val nestedDtoAttributes = mutableListOf<DtoAttributeModel>()
        for (childNode in attributes) {
            (childNode as CheckedTreeNode).userObject as? PojoAttributeNodeModel ?: continue
            addAttributes(childNode, childNode.userObject as PojoAttributeNodeModel, fromDtoModel, nestedDtoAttributes)
        }

        // The model is collected even if no child was a PojoAttributeNodeModel, and the caller's
        // dtoAttributes list is left unchanged.
        entityModels.add(fromDtoModel)
        // Collected attributes are moved into the separate model and the local list is emptied
        val model = EntityFromPojoModel(fromDtoModel)
        // Only the DTO attributes collected for this node's children are moved here, and the
        // local list is then emptied.
        model.attributes.addAll(nestedDtoAttributes)
        entityFromPojoModels += model
        nestedDtoAttributes.clear()
    }

    private fun createEntityInfo(className: String, packageName: String, parent: Entity?): EntityCreator.EntityInfo {
        // Supplies create's arguments to EntityCreator; every entity made this way is PERSISTENT.
        return object : EntityCreator.EntityInfo {
            override fun getClassName(): String {
                return className
            }

            override fun getPackageName(): String {
                return packageName
            }

            override fun getParentEntity(): Entity? {
                return parent
            }

            override fun getEntityType(): Entity.EntityType {
                return Entity.EntityType.PERSISTENT
            }
        }
    }

    private fun createIdAttribute(
        idAttributes: List<PojoAttributeNodeModel>,
        entityModel: EntityModel,
        packageName: String,
        dtoAttributes: MutableList<DtoAttributeModel>
    ): EntityAttributeModel? {
        // With two selected id fields a and b, the entity gets one embedded "id" attribute whose
        // embeddable key holds both.
        return when (idAttributes.size) {
            0 -> {
                null
            }

            1 -> {
                val nodeModel = idAttributes.first()
                val createdAttribute = createAttribute(nodeModel, entityModel, true)
                val model = DtoAttributeModel(createdAttribute)
                model.name = nodeModel.entityAttribute.name
                model.unFlatName = createdAttribute.name
                dtoAttributes.add(model)

                return createdAttribute
            }

            else -> {
                val attributeModelPair = createEmbeddedIdAttribute(idAttributes, entityModel, packageName, dtoAttributes)
                // The embeddable key is collected here, before its owning entity is collected at
                // the end of create.
                entityModels += attributeModelPair.first
                attributeModelPair.second
            }
        }
    }

    private fun createAttribute(
        attributeModel: PojoAttributeNodeModel,
        entityModel: EntityModel,
        isId: Boolean = false,
        isEmbeddedIdAttr: Boolean = false
    ): EntityAttributeModel {
        val field = attributeModel.psiField

        // Uses the node's own panel or builds one from the target entity's name and package; the
        // result can still be null.
        val propertiesPanel = attributeModel.propertiesPanel
            ?: FromPojoAttributePanel.initAttributePropertiesPanel(
                attributeModel,
                project,
                entityModel.className,
                entityModel.packageName
            )

        // New ids and related-class attributes start as copies of the panel's attribute, so its
        // settings carry over; all others start empty.
        val attribute = if ((attributeModel.isNewId ||
            attributeModel.attributeType in listOf(
                EntityFromPojoAttributeType.NEW_CLASS,
                EntityFromPojoAttributeType.EXISTING_CLASS
            )) && propertiesPanel != null
        ) {
            EntityAttributeModel(propertiesPanel.attribute)
        } else {
            EntityAttributeModel()
        }

        attribute.setPersistent(true)
        // Id and mandatory are both set from isId, overriding whatever the panel copy held.
        attribute.setId(isId)
        attribute.setMandatory(isId)
        attribute.name = attributeModel.name
        attribute.type = getAttributeDatatype(attributeModel)

        // Plain fields get DATATYPE mapping and a generated column name, related-class attributes
        // keep the panel copy's mapping, and the remaining TRANSIENT case is marked transient.
        when (attributeModel.attributeType) {
            null -> {
                attribute.mappingType = EntityAttribute.MappingType.DATATYPE
                attribute.columnPhysical = EntityDesignHelper.getInstance(project).generateAttributeColumnName(attribute)
            }

            EntityFromPojoAttributeType.NEW_CLASS,
            EntityFromPojoAttributeType.EXISTING_CLASS -> {
            }

            else -> {
                attribute.setTransient(true)
            }
        }

        // A collection field's container type is looked up from its type name without generics,
        // unless transient or already set by the panel copy.
        if (field != null && field.isCollectionType && attributeModel.attributeType != EntityFromPojoAttributeType.TRANSIENT && attribute.collectionType == null) {
            val type = field.type
            attribute.collectionType = Datatypes.CollectionDatatype.getByFqn(type.fqnWithoutGenerics())
        }

        val entityAttributes = entityModel.attributes
        // Ids go to index 0 unless the list is empty; for embeddable key fields a then b, this
        // gives the order [b, a].
        if (!isEmbeddedIdAttr && !isId || entityAttributes.isEmpty()) {
            entityAttributes.add(attribute)
        } else {
            entityAttributes.add(0, attribute)
        }
        return attribute
    }

    private fun getAttributeDatatype(attributeModel: PojoAttributeNodeModel): Datatype? {
        val pojoAttributeType = attributeModel.attributeType
        val field = attributeModel.psiField

        // A new id takes its type only from the panel, giving null when there is no panel.
        if (attributeModel.isNewId) {
            return attributeModel.propertiesPanel?.attribute?.type
        }

        return when (pojoAttributeType) {
            EntityFromPojoAttributeType.TRANSIENT, null -> {
                EntityAttributeCacheProvider.getInstance(project).getDatatype(field, true)
            }

            EntityFromPojoAttributeType.NEW_CLASS -> {
                // Reuses the model already collected by the recursive create for this class when
                // one matches "package.className"; otherwise it makes an unpopulated model.
                entityModels.find { it.fqn == "${attributeModel.classPackage}.${attributeModel.className}" }
                    ?: EntityModel(attributeModel.className, attributeModel.classPackage)
            }

            EntityFromPojoAttributeType.EXISTING_CLASS -> attributeModel.existingClass
        }
    }



    private fun createEmbeddedIdAttribute(
        idAttributeModels: List<PojoAttributeNodeModel>,
        entityModel: EntityModel,
        packageName: String,
        dtoAttributes: MutableList<DtoAttributeModel>
    ): Pair<EntityModel, EntityAttributeModel> {
        // For an entity named "Order" the key class becomes "OrderId", embeddable, non-persistent
        // and in the given package.
        val embdCompKeyEntity = EntityModel()
        embdCompKeyEntity.setClassName(entityModel.className + "Id")
        embdCompKeyEntity.setEmbeddable(true)
        embdCompKeyEntity.setPackageName(packageName)
        embdCompKeyEntity.setPersistentEntity(false)

        // The entity holds the key through one mandatory persistent attribute named "id" with
        // EMBEDDED mapping.
        val idAttr = EntityAttributeModel(
            "id",
            embdCompKeyEntity,
            EntityAttribute.MappingType.EMBEDDED,
            "",
            null
        )

        idAttr.setId(true)
        idAttr.setMandatory(true)
        idAttr.setPersistent(true)
        entityModel.attributes.add(idAttr)

        for (nodeModel in idAttributeModels) {
            val createdAttribute = createAttribute(nodeModel, embdCompKeyEntity, isEmbeddedIdAttr = true)
            val model = DtoAttributeModel(createdAttribute)
            model.name = nodeModel.entityAttribute.name
            // A field "code" maps to "id.code", and the key's fqn and FLAT type let the DTO treat
            // it as flattened.
            model.unFlatName = idAttr.name + "." + createdAttribute.name
            model.innerEntitiesFqn.add(embdCompKeyEntity.fqn)
            model.subDtoType = SubDtoType.FLAT
            dtoAttributes.add(model)
        }

        // Equals and hashCode are added only after every key field has been created.
        EntityDesignHelper.addEqualsAndHashCodeMethods(embdCompKeyEntity)

        return Pair(embdCompKeyEntity, idAttr)
    }

    override fun getEntityModels(
        rootNode: CheckedTreeNode,
        className: String,
        packageName: String,
        parent: Entity?
    ): List<EntityModel> {
        // Each run starts from fresh collections, so results from an earlier call are not mixed
        // in.
        entityModels = mutableListOf()
        dtoModelAttributes = mutableListOf()
        entityFromPojoModels = mutableListOf()
        inverseAttributeInExistingEntityMap = mutableMapOf()
        // The root's DTO mappings are stored for getDtoModelAttributes; nested DTO nodes keep
        // theirs in entityFromPojoModels.
        dtoModelAttributes.addAll(create(rootNode, className, packageName, parent))
        return entityModels
    }

    override fun getDtoModelAttributes(): List<DtoAttributeModel> {
        return dtoModelAttributes
    }

    override fun getEntityFromPojoModels(): List<EntityFromPojoModel> {
        return entityFromPojoModels
    }
}
