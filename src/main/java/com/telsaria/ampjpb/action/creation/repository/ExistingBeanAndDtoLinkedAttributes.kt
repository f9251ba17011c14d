/*
 * Builds a flat list of DTO attribute models by matching the fields of an existing DTO class
 * against the attributes of a bean. The init block fills `attributes` once, at construction: first
 * the direct name matches from createAttributes, then, if checkFlatAttrs is set, the flattened
 * fields from createFlatAttributes. createAttributes goes into association attributes whose DTO
 * field resolves to a class, and adds their nested attributes to the same shared list.
 * createDtoModelForFlatAttr accepts a DTO field named as a bean attribute prefix followed by a
 * nested attribute name, and links that field to the nested attribute.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampjpb.action.creation.mapping.asPsiMember
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityMemberReference
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JdbcAttributeModel
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.pojo.PsiClassPojoBean
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.unwrapType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiType

class ExistingBeanAndDtoLinkedAttributes(
    bean: PojoBean,
    dto: PsiClass,
    val checkFlatAttrs: Boolean = false
) : AttributesOwner, EntityOwner {

    override val attributes = mutableListOf<DtoAttributeModel>()
    override var entityFqn: String? = bean.fqn
    val dtoName: String? = dto.name
    /**
     * True when PojoBeanUtils.getDomainType finds a domain type for the DTO; attributes are then
     * read from a bean built from the DTO itself.
     */
    val toEntity: Boolean = PojoBeanUtils.getDomainType(dto) != null

    init {
        createAttributes(bean, dto)
            .forEach { attributes.add(it) }

        if (checkFlatAttrs) {
            createFlatAttributes(dto, bean)
                .forEach { attributes.add(it) }
        }
    }

    /**
     * Pairs every DTO field with every bean attribute, so the cost is fields times attributes, and
     * one DTO field can give several models if it matches more than one prefix.
     */
    private fun createFlatAttributes(dto: PsiClass, bean: PojoBean): List<DtoAttributeModel> {
        val dtoFields = dto.allFields
        val beanFields = bean.allAttributes

        return dtoFields.flatMap { dtoField ->
            beanFields.mapNotNull { beanField ->
                val isCollection = beanField.collectionType != null
                val model = createDtoModelForFlatAttr(beanField, dtoField, isCollection) ?: return@mapNotNull null
                model
            }
        }
    }

    /**
     * Only bean attributes with a same-named DTO field, inherited fields included, are kept.
     * currentDepth limits recursion: it starts at 3, drops by one per nested association, and
     * associations are no longer expanded once it reaches 0.
     */
    private fun createAttributes(bean: PojoBean, dto: PsiClass, currentDepth: Int = 3): List<DtoAttributeModel> {
        val attributeOwner = if (this.toEntity) PojoBeanFactory.getBean(dto) else bean
        return bean.allAttributes
            .filter { dto.findFieldByName(it.name, true) != null }
            .map { item ->
                val attribute: EntityAttribute = if (this.toEntity)
                    // Falls back to the bean's own attribute when the DTO-derived bean has no
                    // attribute of that name.
                    attributeOwner.getAttribute(item.name) ?: item
                else item
                DtoAttributeModel(attribute)
                    .apply {
                        name = item.name
                        unFlatName = item.name
                        if (item.mappingType == EntityAttribute.MappingType.ASSOCIATION && currentDepth > 0) {
                            val dtoFieldType = dto.findFieldByName(item.name, true)?.type?.unwrapType(dto.project)
                            val dtoFieldPsiClass = dtoFieldType?.toPsiClass(dto.project)
                            val isAggregateRef = when (item) {
                                is JdbcAttributePsi -> item.isAggregateReference
                                is JdbcAttributeModel -> item.isAggregateReference
                                else -> false
                            }
                            // ID only for an aggregate reference whose DTO field type, without
                            // generics, equals the attribute's dtoType fqn; any other association
                            // counts as an existing DTO class.
                            subDtoType = if (isAggregateRef && item.dtoType.fqn == dtoFieldType?.fqnWithoutGenerics()) {
                                SubDtoType.ID
                            } else {
                                SubDtoType.EXIST_CLASS
                            }
                            val type = item.type
                            entityFqn = type.fqn
                            if (type is Entity && dtoFieldPsiClass != null) {
                                val pojoBean = if (type is PsiClassPojoBean.PojoEntityModel) {
                                    type.pojoBean as PojoBean
                                } else {
                                    type.psiClass?.let { PojoBeanFactory.getBean(it) }
                                }
                                if (pojoBean != null) {
                                    dtoFqn = dtoFieldPsiClass.qualifiedName
                                    // Nested attributes go straight into the shared list while
                                    // mapping is still running, so they come before their parent,
                                    // which is added only after the whole map returns.
                                    attributes.addAll(
                                        createAttributes(pojoBean, dtoFieldPsiClass, currentDepth - 1)
                                    )
                                    if (checkFlatAttrs) {
                                        attributes.addAll(
                                            createFlatAttributes(dtoFieldPsiClass, pojoBean)
                                        )
                                    }
                                }
                            }
                        }
                    }
            }
    }

    private fun createDtoModelForFlatAttr(
        beanField: EntityAttribute,
        dtoField: PsiField,
        isCollection: Boolean
    ): DtoAttributeModel? {

        // For a collection the prefix comes from the element class: an element class OrderItem
        // gives the prefix orderItem.
        val attrName =
            if (isCollection) StringUtil.decapitalize(beanField.type.className) else beanField.name

        // The field must be strictly longer than the prefix; an exact name match is left to
        // createAttributes.
        if (!dtoField.name.startsWith(attrName) || dtoField.name == attrName) {
            return null
        }

        // For attribute customer and field customerName the suffix is name; for prefix orderItem
        // and field orderItemPrices, prices is unpluralized to price.
        val beanFlatAttribute = StringUtil.decapitalize(dtoField.name.substringAfter(attrName))
            .let { if (isCollection) StringUtil.unpluralize(it) else it }

        // Gives no model unless the attribute type is an EntityPsi that has an attribute with the
        // suffix name.
        val psi = (beanField.type as? EntityPsi) ?: return null
        val allAttributes = psi.allAttributes ?: return null
        val flatAttributePsi = allAttributes.find { it.name == beanFlatAttribute } ?: return null

        //Сохранение dtoType, и связи к полю, если есть
        val model: EntityAttributeModel =
            (if (flatAttributePsi is JdbcAttributePsi || flatAttributePsi is JdbcAttributeModel) {
                JdbcAttributeModel(flatAttributePsi)
                    .also { model ->
                        val member = flatAttributePsi.asPsiMember(dtoField.project)
                        member?.containingClass?.qualifiedName?.let {
                            model.memberRef = EntityMemberReference(it, model.name)
                        }
                        model.dtoType = flatAttributePsi.dtoType
                    }
            } else {
                EntityAttributeModel(flatAttributePsi)
            })
                .also { it.collectionType = beanField.collectionType }

        return DtoAttributeModel(model)
            .apply {
                name = dtoField.name
                // Holds the dotted path to the source value, for example customer.name.
                unFlatName = "${beanField.name}.$beanFlatAttribute"
                dtoFqn = dtoField.type.unwrapType(dtoField.project).fqnWithoutGenerics()
                val isAggregateRef = model is JdbcAttributeModel && model.isAggregateReference
                // The order of checks matters: a matching aggregate reference gives ID, a
                // POJO-typed field gives EXIST_CLASS, and anything else, such as a String, gives
                // FLAT.
                subDtoType = if (isAggregateRef && model.dtoType.fqn == dtoFqn) {
                    SubDtoType.ID
                } else if (dtoField.type.isDto(dtoField.project)) {
                    SubDtoType.EXIST_CLASS
                } else {
                    SubDtoType.FLAT
                }
            }
            .also {
                if (isCollection) {
                    // Collection flat fields record the element entity fqn so that the nested
                    // entity can be traced.
                    it.innerEntitiesFqn.add(beanField.type.fqn)
                }
            }
    }

    /**
     * Known basic datatypes never count as DTOs; for any other type the class of the unwrapped
     * type decides, through PojoBeanUtils.isPojo.
     */
    private fun PsiType.isDto(project: Project): Boolean {
        val type = this.unwrapType(project)
        val fqn = type.fqnWithoutGenerics()
        return if (Datatypes.BasicDatatype.isKnownType(fqn)) false else PojoBeanUtils.isPojo(type.toPsiClass(project))
    }
}
