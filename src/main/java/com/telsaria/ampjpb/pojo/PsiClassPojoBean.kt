/*
 * Wraps a PsiClass as a PojoBean and derives entity attributes from its fields. The class is held
 * through a smart pointer. Each property access dereferences it again and lets a registered
 * resolver substitute another class, so properties fall back to empty, null or false once the
 * class no longer resolves. allAttributes filters the sorted fields and classifies each one. Known
 * basic types, primitive arrays and non-collection enums become PSI-backed attributes, and
 * collections of known types become datatype models. Other referenced classes become associations
 * typed by a nested PojoEntityModel, which wraps a new bean of its own.
 */
package com.telsaria.ampjpb.pojo

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityMemberReference
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsiClassResolver
import com.telsaria.ampjpb.util.AttributeUtil
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getSortedAllFields
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiPrimitiveType
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.ClassUtil

open class PsiClassPojoBean(psiClass: PsiClass) : PojoBean {
    companion object {
        /**
         * These fully qualified names count as basic values rather than associations, in addition
         * to whatever Datatypes.BasicDatatype recognises.
         */
        val MONGO_BASIC_TYPES = arrayOf(
            "org.bson.types.ObjectId",
            "org.bson.types.Decimal128",
            "org.bson.types.BasicBSONList",
            "java.util.concurrent.atomic.AtomicInteger",
            "java.util.concurrent.atomic.AtomicLong",
            "java.time.ZoneId",
            "org.springframework.data.geo.Box",
            "com.mongodb.client.model.geojson.Polygon",
            "org.springframework.data.geo.Circle",
            "org.springframework.data.geo.Point",
            "org.springframework.data.mongodb.core.geo.GeoJsonPoint",
            "org.springframework.data.mongodb.core.geo.GeoJsonMultiPoint",
            "org.springframework.data.mongodb.core.geo.Sphere",
            "org.springframework.data.mongodb.core.geo.GeoJsonPolygon",
            "org.springframework.data.mongodb.core.geo.GeoJsonMultiPolygon",
            "org.springframework.data.mongodb.core.geo.GeoJsonLineString",
            "org.springframework.data.mongodb.core.geo.GeoJsonMultiLineString",
        )

        /**
         * Lookups read this copy, so writes into the public array after initialization do not
         * change what isKnownType accepts.
         */
        private val ANOTHER_KNOWN_BASIC_TYPES = MONGO_BASIC_TYPES.clone()
    }

    /**
     * The constructor's PsiClass is kept only through this pointer, and every getter below
     * dereferences it again instead of holding the class.
     */
    private val psiClassPointer: SmartPsiElementPointer<PsiClass> = EntityUtil.ra(Computable {
        KotlinAsJavaSmartPointerFactory.createPointer(psiClass)
    })

    /**
     * This is empty when the class no longer resolves. Because equals and hashCode use only fqn,
     * two unresolved beans of the same runtime class compare equal.
     */
    override val fqn: String
        get() = psiClass?.qualifiedName ?: ""
    override val className: String
        get() = psiClass?.name ?: ""
    override val packageName: String?
        get() = psiClass?.qualifiedName?.let { ClassUtil.extractPackageName(it) }
    /**
     * Returns the first attribute in sorted field order that is an id. PSI-backed attributes are
     * checked on their member, while model attributes use the isId flag set in
     * createEntityAttribute.
     */
    override val idAttributeOrNull: EntityAttribute?
        get() = allAttributes.firstOrNull {
            val psiMember = it.psiElement
            if (psiMember is PsiMember) {
                PojoBeanUtils.isIdAttr(psiMember)
            } else {
                it.isId
            }
        }
    /**
     * This is true for classes whose navigation element is not writable, and false when the class
     * is unresolved.
     */
    override val isBaseEntity: Boolean
        get() = psiClass?.let { !it.isNavigationElementWritable() } ?: false
    override val isMappedSuperclass: Boolean
        get() = false
    override val psiClass: PsiClass?
        get() {
            // The pointer is dereferenced in a read action; a registered resolver may then substitute the class
            val pc = EntityUtil.ra(Computable { psiClassPointer.element }) ?: return null
            val classResolver = EntityPsiClassResolver.getInstance(pc)
            return if (classResolver != null) classResolver.resolveClass(pc) else pc
        }

    override val allAttributes: List<EntityAttribute>
        get() {
            // This includes inherited fields. If no class resolves, the result is an empty list
            // rather than null.
            return psiClass?.getSortedAllFields()?.let {
                calculateAttributes(it.toTypedArray())
            } ?: emptyList()
        }

    /**
     * Field order is preserved. Fields that fail the modifier check, or for which
     * createEntityAttribute returns null, are dropped.
     */
    fun calculateAttributes(fields: Array<PsiField>): List<EntityAttribute> {
        return fields
            .filter { PojoBeanUtils.isValidPojoFieldModifiers(it) }
            .mapNotNull { createEntityAttribute(it) }
    }

    /**
     * The strict datatype check runs first, and the canonical text is matched against the list
     * only after that. For example, java.time.ZoneId is accepted by the list match.
     */
    private fun isKnownType(memberType: PsiType): Boolean {
        if (null != Datatypes.BasicDatatype.getInstanceStrict(memberType)) {
            return true
        }
        val memberTypeText = memberType.canonicalText
        return memberTypeText in ANOTHER_KNOWN_BASIC_TYPES
    }

    private fun isKnownType(typeFqn: String): Boolean {
        if (null != Datatypes.BasicDatatype.getInstanceStrict(typeFqn)) {
            return true
        }
        return typeFqn in ANOTHER_KNOWN_BASIC_TYPES
    }


    /**
     * Returns null when either the member type or the referenced class cannot be determined, which
     * silently drops the field.
     */
    protected open fun createEntityAttribute(member: PsiField): EntityAttribute? {
        val memberType = AttributeUtil.getMemberType(member) ?: return null
        val attributePsi = EntityAttributePsi.getInstance(member)
        if (isKnownType(memberType)) {
            return attributePsi
        }

        // int[] stops here as a PSI attribute, while String[] continues to the referenced-class
        // handling below.
        if (memberType is PsiArrayType) {
            val componentType = memberType.componentType
            if (componentType is PsiPrimitiveType) {
                return attributePsi
            }
        }
        val collectionType = EntityUtil.getCollectionType(member)
        val referencedClass = AttributeUtil.getReferencedClass(member) ?: return null
        val newAttribute = EntityAttributeModel().apply {
            name = EntityUtil.getPropertyName(member)
        }

        // A single enum field stays a plain PSI attribute. Any other single reference falls
        // through to a MANY_TO_ONE association.
        if (null == collectionType) {
            if (referencedClass.isEnum) {
                return attributePsi
            }
        } else {
            referencedClass.qualifiedName?.let {
                if (isKnownType(it)) {
                    newAttribute.mappingType = EntityAttribute.MappingType.DATATYPE
                    // The datatype is built from the member's full canonical text, such as a List
                    // of ObjectId, and not from the element class alone.
                    newAttribute.type = Datatypes.BasicDatatype.createUnsafe(memberType.canonicalText)
                    return newAttribute
                }
            }
        }

        newAttribute.isId = PojoBeanUtils.isIdAttr(member)
        newAttribute.mappingType = EntityAttribute.MappingType.ASSOCIATION
        newAttribute.type = PojoEntityModel(referencedClass)
        // memberRef records this bean's fqn, so it is empty if the owning class has stopped
        // resolving.
        newAttribute.memberRef = EntityMemberReference(fqn, member.name)
        newAttribute.collectionType = collectionType
        newAttribute.cardinality = if (null == collectionType) EntityAttribute.Cardinality.MANY_TO_ONE else EntityAttribute.Cardinality.ONE_TO_MANY
        return newAttribute
    }

    /**
     * Subclasses never equal this class even with the same fqn, because the runtime classes are
     * compared first.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        if (fqn != (other as PojoBean).fqn) return false
        return true
    }

    override fun hashCode(): Int {
        return fqn.hashCode()
    }

    override fun getAttribute(name: String): EntityAttribute? {
        return super<PojoBean>.getAttribute(name)
    }


    /**
     * Used as the association target type. Its attributes come from a fresh PsiClassPojoBean, so
     * nested classes are resolved lazily on access.
     */
    class PojoEntityModel(pojoClass: PsiClass) : EntityModel(pojoClass.name, ClassUtil.extractPackageName(pojoClass.qualifiedName)) {
        val pojoBean = PsiClassPojoBean(pojoClass)

        override fun getAllAttributes(): List<EntityAttribute> = pojoBean.allAttributes
        override fun getAttributes(): List<EntityAttribute> {
                // Only the class's own declared fields are used here, unsorted, unlike
                // allAttributes.
                return pojoBean.calculateAttributes(pojoBean.psiClass?.fields ?: arrayOf())
            }
        override fun getInheritedAttributes(): List<EntityAttribute> {
                val psiClass = pojoBean.psiClass ?: return emptyList()
                // This keeps fields from allFields that are not declared directly; for example, if
                // allFields is {a, b, c} and the class declares {c}, the inherited fields are {a,
                // b}.
                val fields = psiClass.allFields.toList().minus(psiClass.fields.toSet()).toTypedArray()
                return pojoBean.calculateAttributes(fields)
            }
    }
}
