/*
 * Adapts a PSI member to the entity-attribute model for Spring Data JDBC, deriving its column,
 * cardinality, mapping type and datatype from Spring Data annotations and the member's type. Most
 * answers rest on the same classification of the member: embedded, collection, AggregateReference,
 * or a reference to a JDBC table class. The order of these checks in each method decides which
 * classification wins when several apply. The owning entity and referenced tables are obtained
 * through JdbcTablePsi.getInstance.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.Datatypes.CollectionDatatype
import com.telsaria.ampjpb.model.EntityAttribute.Cardinality
import com.telsaria.ampjpb.model.EntityAttribute.EnumType
import com.telsaria.ampjpb.model.EntityAttribute.MappingType
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.AttributeUtil
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampjpb.util.getDeclaredStringValue
import com.telsaria.ampjpb.util.getStringAttributeValue
import com.telsaria.ampjpb.util.isNullable
import com.telsaria.ampjpb.util.toPsiClass
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiPrimitiveType
import com.intellij.psi.PsiType
import com.intellij.psi.util.ClassUtil
import com.intellij.util.asSafely

class JdbcAttributePsi(member: PsiMember) : EntityAttributePsi(member) {
    /**
     * The owning entity is built from the member's declaring class, and its table name is the
     * fallback column in getColumn and keyColumnName.
     */
    override fun getEntity(): JdbcTablePsi =
        JdbcTablePsi.getInstance(psiClass)

    override fun isTransient(): Boolean =
        member.hasAnnotation("org.springframework.data.annotation.Transient")

    override fun isId(): Boolean =
        PojoBeanUtils.isIdAttr(member)

    override fun isVersion(): Boolean =
        member.hasAnnotation("org.springframework.data.annotation.Version")

    /**
     * For collections and references to JDBC table classes, the column is the back-reference
     * column: the MappedCollection idColumn if declared, else the owning table's name. Otherwise
     * an explicit Column value wins. Failing that, only members passing isValidPojoFieldModifiers
     * get a name, and other members return null.
     */
    override fun getColumn(): String? {
        val member = member
        var attributeColumnName: String? = null
        if (EntityUtil.getCollectionType(member) != null
            || AttributeUtil.getReferencedClass(member).let(PojoBeanUtils::isJdbcTable)
        ) {
            val mappedCollectionRef = getMappedCollectionAnnotationIdColumnName(member)
            if (mappedCollectionRef != null)
                return mappedCollectionRef
            return entity.table
        }
        val columnAnnotationName = getColumnAnnotationName(member)
        if (columnAnnotationName != null)
            attributeColumnName = columnAnnotationName
        else if (PojoBeanUtils.isValidPojoFieldModifiers(member)) {
            if (isAggregateReference)
                // An AggregateReference keeps a name taken from its own member name, converted by
                // toUnderscore and lowercased, instead of going through the default column name
                // generator.
                return AttributeUtil.toUnderscore(member.name).lowercase()
            // If the generator yields null, the owning table's name is used.
            attributeColumnName = EntityUtil.generateDefaultColumnName(member.project, this)
                ?: entity.table
        }
        return attributeColumnName
    }

    private fun getMappedCollectionAnnotation(member: PsiMember): PsiAnnotation? =
        member.getAnnotation("org.springframework.data.relational.core.mapping.MappedCollection")

    private fun isMappedCollection(member: PsiMember): Boolean =
        getMappedCollectionAnnotation(member) != null

    fun isMappedCollection(): Boolean =
        isMappedCollection(member)

    private fun getMappedCollectionAnnotationIdColumnName(member: PsiMember): String? =
        getMappedCollectionAnnotation(member)?.getDeclaredStringValue("idColumn")

    private fun getMappedCollectionAnnotationKeyColumnName(member: PsiMember): String? =
        getMappedCollectionAnnotation(member)?.getDeclaredStringValue("keyColumn")

    /**
     * Gets the column name declared by the Column annotation of the field.
     *
     * @return the declared column name, or null if the annotation is missing
     */
    private fun getColumnAnnotationName(member: PsiMember): String? =
        member.getAnnotation("org.springframework.data.relational.core.mapping.Column")?.getDeclaredStringValue("value")

    /**
     * Matching on the canonical-text prefix also accepts parameterized forms such as
     * AggregateReference<Author, Long>.
     */
    private fun isAggregateReference(type: PsiType): Boolean {
        return type.canonicalText.startsWith("org.springframework.data.jdbc.core.mapping.AggregateReference")
    }

    val isAggregateReference: Boolean
        get() {
            // A member whose type cannot be determined is never an aggregate reference.
            val memberType = AttributeUtil.getMemberType(member) ?: return false
            return isAggregateReference(memberType)
        }

    /**
     * Embedded, basic and array types are excluded before the collection check. A collection then
     * yields ONE_TO_MANY, an AggregateReference MANY_TO_ONE, and a non-enum JDBC table class
     * ONE_TO_ONE.
     */
    override fun getCardinality(): Cardinality? {
        if (embeddedAnnotation != null) {
            return null
        }
        val member = member
        val memberType = AttributeUtil.getMemberType(member) ?: return null
        if (BasicDatatype.getInstanceStrict(memberType) != null) {
            return null
        }
        if (memberType is PsiArrayType) {
            return null
        }
        if (EntityUtil.getCollectionType(member) != null) {
            return Cardinality.ONE_TO_MANY
        }
        if (isAggregateReference) {
            return Cardinality.MANY_TO_ONE
        }
        val referencedClass = AttributeUtil.getReferencedClass(member)
        if (referencedClass != null && !referencedClass.isEnum) {
            if (PojoBeanUtils.isJdbcTable(referencedClass))
                return Cardinality.ONE_TO_ONE
        }
        return null
    }

    /**
     * Embedded is checked first. Basic types and primitive arrays defer to the superclass, and an
     * AggregateReference is an association. A collection of a known basic element type is
     * DATATYPE, while a collection whose element class is unresolved gives null. The remaining
     * cases fall through to the enum, association and datatype rules.
     */
    override fun getMappingType(): MappingType? {
        if (embeddedAnnotation != null) {
            return MappingType.EMBEDDED
        }
        val member = member
        val memberType = AttributeUtil.getMemberType(member) ?: return null
        if (BasicDatatype.getInstanceStrict(memberType) != null) {
            return super.getMappingType()
        }
        if (memberType is PsiArrayType) {
            val componentType = memberType.componentType
            if (componentType is PsiPrimitiveType) {
                return super.getMappingType()
            }
        }
        if (isAggregateReference(memberType)) {
            return MappingType.ASSOCIATION
        }
        val referencedClass = AttributeUtil.getReferencedClass(member)
        val isCollection = EntityUtil.getCollectionType(member) != null
        if (isCollection) {
            if (referencedClass == null) return null
            val referencedFqn = referencedClass.qualifiedName
            if (referencedFqn != null && BasicDatatype.isKnownType(referencedFqn))
                return MappingType.DATATYPE
        }
        return when {
            referencedClass?.isEnum == true -> MappingType.ENUM
            isCollection || isMappedCollection(member) || PojoBeanUtils.isJdbcTable(referencedClass) -> MappingType.ASSOCIATION
            else -> MappingType.DATATYPE
        }
    }

    /**
     * Embedded members and JDBC table references resolve to that class's JdbcTablePsi. An
     * AggregateReference resolves to the class in its first type argument. Anything unresolved
     * falls back to the superclass type.
     */
    override fun getType(): Datatype {
        val member = member
        val referencedClass = AttributeUtil.getReferencedClass(member)
        if (isEmbedded) {
            return referencedClass?.let(JdbcTablePsi.Companion::getInstance) ?: super.getType()
        }
        if (referencedClass != null && PojoBeanUtils.isJdbcTable(referencedClass)) {
            return JdbcTablePsi.getInstance(referencedClass)
        }
        val aggregateReferencedPsiClass = getAggregateReferencedPsiClass(member)
        if (aggregateReferencedPsiClass != null) {
            return JdbcTablePsi.getInstance(aggregateReferencedPsiClass) ?: super.getType()
        }
        return super.getType()
    }

    /**
     * An AggregateReference (MANY_TO_ONE) is not an owner, and neither is an attribute with no
     * cardinality.
     */
    override fun isOwner(): Boolean =
        cardinality in setOf(Cardinality.ONE_TO_ONE, Cardinality.ONE_TO_MANY)

    /**
     * Reads the first type argument, AggregateReference<Author, Long> gives Author, trying
     * toPsiClass before resolve(). A missing or non-class argument gives null.
     */
    private fun getAggregateReferencedPsiClass(member: PsiMember): PsiClass? {
        if (isAggregateReference) {
            val memberType = AttributeUtil.getMemberType(member)
            if (memberType is PsiClassType) {
                return memberType.parameters.getOrNull(0)?.asSafely<PsiClassType>()?.let { parameter ->
                    parameter.toPsiClass(member.project) ?: parameter.resolve()
                }
            }
        }
        return null
    }

    /**
     * For AggregateReference<Author, Long> the id type is Long. A non-basic or missing second
     * argument falls back to the unknown type, built from "<unknown>" if the member type itself is
     * unknown.
     */
    val aggregateReferencedIdType: Datatype
        get() {
            val member = member
            val aggregateReferencedIdType = getAggregateReferencedIdType(member)
            // the id type argument of AggregateReference, otherwise an unknown type named after the member type
            return aggregateReferencedIdType?.let(BasicDatatype::getInstanceStrict)
                ?: AttributeUtil.getMemberType(member)?.canonicalText.let {
                    UnknownDatatype(
                        ClassUtil.extractPackageName(it ?: "<unknown>"),
                        ClassUtil.extractClassName(it ?: "<unknown>")
                    )
                }
        }

    private fun getAggregateReferencedIdType(member: PsiMember): PsiType? {
        if (isAggregateReference) {
            val memberType = AttributeUtil.getMemberType(member)
            if (memberType is PsiClassType) {
                return memberType.parameters.getOrNull(1)
            }
        }
        return null
    }

    /**
     * This is null when the member is not embedded.
     */
    val embeddedPrefix: String?
        get() = embeddedAnnotation?.let {
            it.getStringAttributeValue("prefix")
        }

    /**
     * Any of the three Embedded annotation forms, including the nested Empty and Nullable
     * variants, marks the member as embedded.
     */
    private val embeddedAnnotation: PsiAnnotation?
        get() = StudioAnnotationUtil.findAnnotation(
            member as PsiModifierListOwner,
            "org.springframework.data.relational.core.mapping.Embedded",
            "org.springframework.data.relational.core.mapping.Embedded.Empty",
            "org.springframework.data.relational.core.mapping.Embedded.Nullable"
        )

    /**
     * Only Map, List and Collection members get a key column. Without a MappedCollection
     * keyColumn, an owning table "orders" gives "orders_key".
     */
    val keyColumnName: String?
        get() {
            if (EntityUtil.getCollectionType(member).let(::supportsKeyColumn)) {
                return getMappedCollectionAnnotationKeyColumnName(member)
                    ?: "${entity.table}_key"
            }
            return null
        }

    private fun supportsKeyColumn(collectionType: CollectionDatatype?) =
        collectionType == CollectionDatatype.Map || collectionType == CollectionDatatype.List || collectionType == CollectionDatatype.Collection

    /**
     * Maps use their key type. Lists and plain collections are keyed by an integer index.
     */
    val keyColumnType: Datatype?
        get() = when (EntityUtil.getCollectionType(member)) {
            CollectionDatatype.Map -> getMapKeyType()
            CollectionDatatype.List,
            CollectionDatatype.Collection -> BasicDatatype.Integer
            else -> null
        }

    override fun getCollectionTypeFqn(): String? {
        // AggregateReference is generic but is not a collection, so its type arguments must not be
        // reported as a collection type.
        if (isAggregateReference) {
            return null
        }
        return super.getCollectionTypeFqn()
    }

    // fixed default column length
    override fun getLength(): String = "255"

    /**
     * This matches the fixed length returned by getLength.
     */
    override fun getProcessedLength(): Int = 255

    /**
     * The embeddedEntity flag is not consulted. A nullable member whose type is not a
     * BasicDatatype is never a not-null column.
     */
    override fun isNotNullColumn(embeddedEntity: Boolean): Boolean {
        // a nullable member is still a not-null column when its type is primitive
        if (member.isNullable()) {
            val type = type
            return (type as? Datatypes.BasicDatatype)?.isPrimitive ?: false
        }
        return true
    }

    /**
     * Enum attributes are always mapped by name.
     */
    override fun getEnumType(): EnumType = EnumType.STRING

    companion object {
        /**
         * Creates a new instance on every call.
         */
        fun getInstance(member: PsiMember): JdbcAttributePsi = JdbcAttributePsi(member)
    }
}
