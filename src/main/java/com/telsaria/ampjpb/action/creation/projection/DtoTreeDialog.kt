/*
 * Turns a checked tree of entity attributes into DTO attribute models, adding each result to an
 * AttributesOwner. collectDTOAttributes handles one node and recurses in two ways. A FLAT entity
 * node goes through collectFlatAttributes, which lifts its children into the same owner with
 * prefixed names. Any other entity node becomes a sub-DTO whose own children fill it. For
 * collection owners, flattening replaces each child node's user object with a pluralized copy, so
 * the tree itself is changed by a collection pass.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.action.creation.repository.AttributesOwner
import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.action.creation.repository.EntityOwner
import com.telsaria.ampjpb.action.creation.repository.ExistingBeanAndDtoLinkedAttributes
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityMemberReference
import com.telsaria.ampjpb.model.JdbcAttributeModel
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiDirectory
import com.intellij.ui.CheckedTreeNode

abstract class DtoTreeDialog(
    project: Project,
    directory: PsiDirectory,
    title: String
) : AttributesTreeDialog(project, directory, title) {

    /**
     * attrOwnerName and attrUnFlatName are non-null only when called from collectFlatAttributes;
     * top-level and nested-DTO calls leave them null so naming starts fresh.
     */
    protected fun collectDTOAttributes(
        attrNode: CheckedTreeNode,
        attributesOwner: AttributesOwner,
        attrOwnerName: String? = null,
        attrUnFlatName: String? = null
    ) {
        if (!attrNode.isEnabled) return
        val attrModel = (attrNode.userObject as? AttributeNodeModel) ?: return
        val parentAttrModel = (attrNode.parent as? CheckedTreeNode)?.userObject as? AttributeNodeModel
        val attr = attrModel.entityAttribute

        val isEntityNode = attr.type is Entity
        // An unchecked entity node is still kept when hasCheckedChildNode reports a checked child,
        // so picking one inner field pulls in its owner.
        if (!attrNode.isChecked && !(isEntityNode && hasCheckedChildNode(attrNode))) return

        val attrDto = DtoAttributeModel(attr)

        val originName = attrModel.name!!
        // Example: a top-level "address" keeps its name and unFlatName "address". Its flattened
        // child "city", called with owner name "address", gets unFlatName "address.city" and name
        // "addressCity". It also records the parent entity's fqn in innerEntitiesFqn.
        attrDto.name = if (attrOwnerName == null) {
            attrDto.unFlatName = attr.name
            originName
        } else {
            val parentEntityAttr = parentAttrModel?.entityAttribute
            attrDto.unFlatName = "${attrUnFlatName ?: parentEntityAttr?.name}.${attr.name}"
            parentEntityAttr?.type?.fqn?.let {
                attrDto.innerEntitiesFqn.add(it)
            }
            attrOwnerName + StringUtil.capitalize(originName)
        }

        // Constraints are copied unless the parent is a FLAT to-many attribute. A null parent also
        // passes, because null differs from FLAT.
        if (parentAttrModel?.subClassType != SubDtoType.FLAT
            || parentAttrModel.entityAttribute.cardinality?.isToMany != true
        ) {
            attrDto.constraints = attrModel.constraints.map { it.constraint }
        }

        attrDto.entityFqn = (attr.type as? Entity)?.fqn

        // Nullability is copied only when Kotlin output is selected; otherwise the
        // DtoAttributeModel default stays.
        if (languageRadioButtonPanel.sourceLanguage() == SourceLanguage.KOTLIN) {
            attrModel.nullable?.let {
                attrDto.nullable = it
            }
        }

        if (isEntityNode) {
            val dtoType = attrModel.subClassType
            // A flat entity adds no attribute of its own; its children go straight into the
            // current owner with this node's unFlatName as prefix.
            if (dtoType == SubDtoType.FLAT) {
                collectFlatAttributes(
                    attrNode, attributesOwner,
                    attrOwnerName, attrDto.unFlatName
                )
            } else {
                attrDto.subDtoType = dtoType
                val dtoClassName = attrModel.className

                // NEW_NESTED_CLASS nests under the owner's DTO fqn, taken from a DtoAttributeModel
                // or else a DTOModel. It falls back to existingClassFqn when neither yields one.
                attrDto.dtoFqn = when (dtoType) {
                    SubDtoType.NEW_CLASS -> "${attrModel.classPackage}.$dtoClassName"
                    SubDtoType.NEW_NESTED_CLASS -> {
                        (attributesOwner as? DtoAttributeModel)?.dtoFqn?.let {
                            "$it.$dtoClassName"
                        } ?: (attributesOwner as? DTOModel)?.fqn?.let {
                            "$it.$dtoClassName"
                        } ?: attrModel.existingClassFqn
                    }
                    else -> attrModel.existingClassFqn
                }
                attrDto.dtoNestedClassName = if (dtoType == SubDtoType.NEW_NESTED_CLASS) dtoClassName else null
                // An existing DTO class takes its attributes from linking that class's bean with
                // the entity class, not from the tree children. If either class does not resolve,
                // the DTO is added with no attributes.
                if (dtoType == SubDtoType.EXIST_CLASS) {
                    val entityClass = attrDto.entityFqn?.let {
                        Fqn.ofFullName(it).toPsiClass(project)
                    }
                    val dtoClass = attrDto.dtoFqn?.let {
                        Fqn.ofFullName(it).toPsiClass(project)
                    }
                    val dtoBeanClass = dtoClass?.let {
                        PojoBeanFactory.getBean(it)
                    }
                    if (dtoBeanClass != null && entityClass != null) {
                        val linkedAttributes = ExistingBeanAndDtoLinkedAttributes(dtoBeanClass, entityClass, true)
                        attrDto.attributes.addAll(linkedAttributes.attributes)
                    }
                } else {
                    // Children are collected into this sub-DTO with null owner names, so their
                    // names are not prefixed.
                    for (childIdx in 0 until attrNode.childCount) {
                        val childNode = (attrNode.getChildAt(childIdx) as? CheckedTreeNode) ?: continue
                        collectDTOAttributes(childNode, attrDto, null, null)
                    }
                }
                attributesOwner.attributes.add(attrDto)
            }
        } else {
            // A leaf under a FLAT parent is marked FLAT. Its entityFqn is null here because its
            // type is not an Entity, so it takes the owner's entityFqn when the owner is an
            // EntityOwner.
            if (parentAttrModel?.subClassType == SubDtoType.FLAT) {
                attrDto.subDtoType = SubDtoType.FLAT
                if (attrDto.entityFqn == null) {
                    attrDto.entityFqn = (attributesOwner as? EntityOwner)?.entityFqn
                }
            }
            attributesOwner.attributes.add(attrDto)
        }
    }

    /**
     * Called only for FLAT entity nodes. parentAttrOwnerName is the accumulated prefix from outer
     * flat levels, and unFlatName is the dotted path of this node.
     */
    private fun collectFlatAttributes(
        attrNode: CheckedTreeNode,
        attributesOwner: AttributesOwner,
        parentAttrOwnerName: String?,
        unFlatName: String?
    ) {
        val attrModel = (attrNode.userObject as? AttributeNodeModel) ?: return
        for (childIdx in 0 until attrNode.childCount) {
            val childNode = attrNode.getChildAt(childIdx) as? CheckedTreeNode ?: continue
            // When the owner attribute is a collection, the child attribute is copied
            // with that collection type and a plural name.
            var isPluralFormAttr = false
            // Only a collection-typed owner triggers the copy below, and the copy carries the
            // owner's collection type.
            val ownerAttrCollType = attrModel.entityAttribute.collectionType
            (childNode.userObject as? AttributeNodeModel)?.let { childAttrModel ->
                if (ownerAttrCollType != null) {
                    // JDBC attributes are copied as JdbcAttributeModel with a member reference
                    // into the owner's existing class, when it has one. Others become plain
                    // EntityAttributeModel copies.
                    val attr = if (
                        childAttrModel.entityAttribute is JdbcAttributePsi
                        || childAttrModel.entityAttribute is JdbcAttributeModel
                    ) {
                        JdbcAttributeModel(childAttrModel.entityAttribute)
                            .also { jdbcAttr ->
                                attrModel.existingClassFqn?.let {
                                    jdbcAttr.memberRef = EntityMemberReference(it, jdbcAttr.name)
                                }
                                jdbcAttr.dtoType = childAttrModel.entityAttribute.dtoType
                            }
                    } else {
                        EntityAttributeModel(childAttrModel.entityAttribute)
                    }
                    attr.apply {
                        collectionType = ownerAttrCollType
                    }
                    AttributeNodeModel(attr).apply {
                        name = childAttrModel.name?.let { StringUtil.pluralize(it) }
                        constraints = childAttrModel.constraints
                        subClassType = childAttrModel.subClassType
                        nullable = childAttrModel.nullable
                        parent = childAttrModel.parent
                        className = childAttrModel.className
                        existingClassFqn = childAttrModel.existingClassFqn
                        classPackage = childAttrModel.classPackage
                        mapperInfo = childAttrModel.mapperInfo
                        // The copy replaces the child's user object in the tree, and the recursive
                        // call below reads its attributes from it.
                        childNode.userObject = this
                        isPluralFormAttr = true
                    }
                }
            }
            // For pluralized children the owner name is singularized. Example: owner "phones" with
            // child "number" gives owner name "phone" and child name "numbers", so the result is
            // "phoneNumbers". When unpluralize returns null, the original name is kept.
            var attrOwnerName = attrModel.name?.let ownerName@{ originName ->
                if (isPluralFormAttr) {
                    StringUtil.unpluralize(originName)?.let {
                        return@ownerName it
                    }
                }
                originName
            }
            // Outer flat prefixes accumulate. Example: prefix "user" with owner "address" gives
            // "userAddress".
            if (!parentAttrOwnerName.isNullOrBlank()) {
                attrOwnerName = parentAttrOwnerName + attrOwnerName?.let { StringUtil.capitalize(it) }
            }
            collectDTOAttributes(childNode, attributesOwner, attrOwnerName, unFlatName)
        }
    }

}
