package com.telsaria.ampjpb.pojo

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.mybatis.dom.MyBatisSearchHelper
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampjpb.util.JpbUiUtil
import com.telsaria.ampjpb.util.hasOneOfAnnotations
import com.telsaria.ampjpb.util.isDto
import com.telsaria.ampjpb.util.isVoidOrUnit
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiType
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInspection.isInheritorOf
import com.intellij.psi.CommonClassNames
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiType
import org.jetbrains.annotations.Contract
import java.util.function.Predicate
import javax.swing.Icon

/**
 * Static helpers that classify PSI classes by the data store they map to and pick out id and
 * version members.
 */
class PojoBeanUtils {
    companion object {
        private val NON_JPA_DOMAIN_ANNOTATIONS = arrayOf(
            "org.springframework.data.mongodb.core.mapping.Document",
            "org.springframework.data.relational.core.mapping.Table",
            "org.springframework.data.redis.core.RedisHash",
            "org.springframework.data.cassandra.mapping.Table",
            "org.springframework.data.couchbase.core.mapping.Document",
            "org.neo4j.ogm.annotation.NodeEntity",
            "org.springframework.data.elasticsearch.annotations.Document",
        )

        /**
         * @return `true` if [psiClass]:
         *
         * - not a one of: interface, enum, annotation type;
         * - does not implement `injectable` interface;
         * - has at least one field satisfying [isValidPojoFieldModifiers];
         * - is not a `CharSequence`
         */
        @Contract(value = "null -> false", pure = true)
        fun isPojo(psiClass: PsiClass?): Boolean {
            // Fields are counted from allFields, so a class with no fields of its own still passes
            // when a superclass has an instance field. The CharSequence check comes last, after
            // the cheaper flag and field tests.
            return psiClass != null
                && !psiClass.isInterface
                && !psiClass.isEnum
                && !psiClass.isAnnotationType
                && !InjectionUtils.isInjectableBeanClass(psiClass)
                && psiClass.allFields.any { psiField: PsiField? -> isValidPojoFieldModifiers(psiField!!) }
                && !isCharSequence(psiClass.toPsiType())
        }

        @Contract(pure = true)
        private fun isCharSequence(psiType: PsiType): Boolean {
            return psiType.isInheritorOf(CommonClassNames.JAVA_LANG_CHAR_SEQUENCE)
        }

        /**
         * @return `true` if [psiClass] is a domain entity (is persistent).
         *
         */
        @JvmStatic
        @Contract(pure = true)
        fun isDomainEntity(psiClass: PsiClass?): Boolean {
            // Any store counts here: JPA, the listed non-JPA annotations, or a class with a
            // MyBatis mapper in a MyBatis module.
            return psiClass != null && (EntityUtil.isEntity(psiClass)
                || psiClass.hasOneOfAnnotations(*NON_JPA_DOMAIN_ANNOTATIONS)
                || isMyBatisEntity(psiClass))
        }

        @Contract(pure = true)
        private fun isMyBatisEntity(psiClass: PsiClass): Boolean {
            val project = psiClass.getProject()
            // A class outside any module, or one with no qualified name such as an anonymous or
            // local class, can never be a MyBatis entity.
            val module = psiClass.module() ?: return false
            return HProjectUtils.isMyBatisProject(project, module)
                && MyBatisSearchHelper.getInstance(project).hasMapper(psiClass.qualifiedName ?: return false)
        }

        /**
         * A persistent attribute is a field in an entity class that corresponds to entity data members and analog.
         *
         * @param psiField field to check.
         * @return `true` if [psiField] is persistent, `false` otherwise.
         */
        @Contract(pure = true)
        fun isPersistentAttribute(psiField: PsiField): Boolean {
            // Stricter than isValidPojoFieldModifiers: volatile fields and fields with the Spring
            // Data Transient annotation are also excluded.
            return !psiField.hasModifierProperty(PsiModifier.STATIC)
                && !psiField.hasModifierProperty(PsiModifier.TRANSIENT)
                && !psiField.hasModifierProperty(PsiModifier.VOLATILE)
                && !psiField.hasOneOfAnnotations("org.springframework.data.annotation.Transient")
        }

        /**
         * A Mongo document is a domain entity from Spring Data MongoDB.
         *
         * @param psiClass class to check.
         * @return `true` if [psiClass] is [org.springframework.data.mongodb.core.mapping.Document]
         */
        @JvmStatic
        @Contract(value = "null -> false", pure = true)
        fun isMongoDocument(psiClass: PsiClass?): Boolean {
            return psiClass != null && (psiClass.hasAnnotation("org.springframework.data.mongodb.core.mapping.Document"))
        }

        /**
         * @return `true` if [psiClass] is marked as `@Document` from Spring Data
         * Elasticsearch, `false` otherwise.
         */
        @JvmStatic
        @Contract(value = "null -> false", pure = true)
        fun isElasticsearchDocument(psiClass: PsiClass?): Boolean {
            return psiClass != null && psiClass.hasAnnotation("org.springframework.data.elasticsearch.annotations.Document")
        }

        /**
         * A Jdbc table is a data object (entity) from Spring Data Jdbc.
         *
         * @param psiClass class to check.
         * @return `true` if [psiClass] is [org.springframework.data.relational.core.mapping.Table]
         * or a JDBC entity by convention
         */
        @JvmStatic
        fun isJdbcTable(psiClass: PsiClass?): Boolean {
            if (psiClass == null) {
                return false
            }
            return if (psiClass.hasAnnotation("org.springframework.data.relational.core.mapping.Table")) {
                true
            }else{
                // Without the Table annotation, a class can still be a JDBC table by convention;
                // see isJdbcConventionEntity.
                isJdbcConventionEntity(psiClass)
            }
        }

        // A non-abstract POJO with an id member in a Spring Data Relational project, not mapped by another store
        @JvmStatic
        fun isJdbcConventionEntity(psiClass: PsiClass):Boolean {
            // Checks run from cheapest to costliest, and the id member lookup runs last. Any class
            // mapped by another store is rejected, so one class is never reported as both a JDBC
            // table and another store type.
            if (!HProjectUtils.isSpringDataRelationalProject(psiClass.project, psiClass.module())) return false;
            if (psiClass.hasModifierProperty(PsiModifier.ABSTRACT)) return false;
            if (EntityUtil.isEntity(psiClass) || isMongoDocument(psiClass) || isElasticsearchDocument(psiClass)) return false;
            // This list repeats the non-JPA annotations except the Relational Table, Mongo and
            // Elasticsearch ones, which are already handled above.
            if (psiClass.hasOneOfAnnotations(
                "org.springframework.data.redis.core.RedisHash",
                "org.springframework.data.cassandra.mapping.Table",
                "org.springframework.data.couchbase.core.mapping.Document",
                "org.neo4j.ogm.annotation.NodeEntity"
            )) return false;
            // DTOs are excluded even when they carry an id member.
            if (!isPojo(psiClass) || psiClass.isDto()) return false;
            return getIdMember(psiClass) != null;
        }

        /**
         * @return `true` if [psiClass] is MyBatis DTO class
         */
        @JvmStatic
        fun isMyBatis(psiClass: PsiClass?): Boolean {
            if (psiClass == null) {
                return false
            }
            val fqn = psiClass.qualifiedName ?: return false
            val datatype = Datatypes.BasicDatatype.getInstance(fqn)
            // Basic datatypes and void or Unit are rejected by name first, so the mapper lookup
            // runs only for real candidate classes.
            return !(datatype.isDate || datatype.isPrimitive || datatype.isKotlinPrimitive || datatype.isString
                || psiClass.toPsiType().isVoidOrUnit())
                && isPojo(psiClass) && !psiClass.isDto()
                && MyBatisSearchHelper.getInstance(psiClass.project).hasMapper(fqn)
        }

        /**
         * See [JdbcTablePsi.getInstance].
         *
         * @param psiClass PSI class to wrap.
         * @return associated [JdbcTablePsi] or `null` if [psiClass]
         * is not PSI class of a JDBC table.
         */
        @JvmStatic
        fun asJdbcTable(psiClass: PsiClass?): JdbcTablePsi? {
            return if (psiClass != null && isJdbcTable(psiClass)) JdbcTablePsi.getInstance(psiClass) else null
        }

        /**
         * @return corresponding [DomainEntityType] constant for
         * given [domainClass] or `null` if [domainClass] is not a domain class.
         */
        @Contract("null -> null", pure = true)
        fun getDomainType(domainClass: PsiClass?): DomainEntityType? {
            // Order sets the result when several checks match. A class that is both a JPA entity
            // and a Mongo document yields JPA. MyBatis is never returned here, though
            // checkDomainType accepts it.
            return when {
                domainClass == null -> null
                EntityUtil.isEntity(domainClass) -> DomainEntityType.JPA
                isMongoDocument(domainClass) -> DomainEntityType.MONGODB
                isElasticsearchDocument(domainClass) -> DomainEntityType.ELASTICSEARCH
                isJdbcTable(domainClass) -> DomainEntityType.JDBC
                else -> null
            }
        }

        /**
         * Same as [getDomainType] but can return more than one domain type.
         */
        @Contract(pure = true)
        fun getDomainTypes(domainClass: PsiClass?): List<DomainEntityType> {
            return if (domainClass == null) {
                emptyList()
            } else buildList {
                // Every matching store is listed in the fixed order JPA, MongoDB, Elasticsearch,
                // JDBC. An unmatched class gives an empty list, never null.
                if (EntityUtil.isEntity(domainClass)) add(DomainEntityType.JPA)
                if (isMongoDocument(domainClass)) add(DomainEntityType.MONGODB)
                if (isElasticsearchDocument(domainClass)) add(DomainEntityType.ELASTICSEARCH)
                if (isJdbcTable(domainClass)) add(DomainEntityType.JDBC)
            }
        }

        /** @return `true` if [psiClass] is [domainType]  */
        @Contract(pure = true)
        private fun checkDomainType(psiClass: PsiClass, domainType: DomainEntityType): Boolean {
            // The when is exhaustive with no else branch, so adding a DomainEntityType constant
            // requires a branch here.
            return when (domainType) {
                DomainEntityType.JPA -> EntityUtil.isEntity(psiClass)
                DomainEntityType.MONGODB -> isMongoDocument(psiClass)
                DomainEntityType.ELASTICSEARCH -> isElasticsearchDocument(psiClass)
                DomainEntityType.JDBC -> isJdbcTable(psiClass)
                DomainEntityType.MY_BATIS -> isMyBatisEntity(psiClass)
            }
        }

        /** @return first POJO class in [file]  */
        @Contract(value = "null -> null", pure = true)
        fun getPojoBeanClass(file: PsiFile?): PsiClass? {
            // navigationElement is used so that a compiled class file resolves to its source when
            // the source is available. A file that is not a class owner yields null.
            val element = file?.navigationElement
            if (element is PsiClassOwner) {
                // Classes are checked in file order and the first match wins, so later qualifying
                // classes are ignored.
                for (pc in element.classes) {
                    if (isPojo(pc)) return pc
                }
            }
            return null
        }

        /**
         * @return first class of the given [domainType]
         * in [file].
         */
        @Contract("null,_ -> null", pure = true)
        fun getDomainClass(file: PsiFile?, domainType: DomainEntityType): PsiClass? {
            val element = file?.navigationElement
            if (element is PsiClassOwner) {
                for (pc in element.classes) {
                    if (checkDomainType(pc, domainType)) {
                        return pc
                    }
                }
            }
            return null
        }

        /**
         * @return `true` if given [psiModifier]
         * is neither static nor transient
         */
        fun isValidPojoFieldModifiers(psiModifier: PsiModifierListOwner): Boolean {
            // Volatile is allowed here, unlike in isPersistentAttribute.
            return !psiModifier.hasModifierProperty(PsiModifier.STATIC)
                && !psiModifier.hasModifierProperty(PsiModifier.TRANSIENT)
        }

        /**
         * @param member for check
         * @return `true`if member has Spring data [Id] or Spring data mongodb [MongoId] annotation
         */
        @Contract(pure = true)
        fun isIdAttr(member: PsiMember?): Boolean {
            // Either the generic Spring Data Id annotation or the Mongo-specific MongoId marks the
            // id.
            return if (member == null) {
                false
            } else null != AnnotationUtil.findAnnotation(member, "org.springframework.data.annotation.Id")
                || null != AnnotationUtil.findAnnotation(member, "org.springframework.data.mongodb.core.mapping.MongoId")
        }

        /**
         * @param member for check
         * @return `true` if member has SpringData [Version] annotation
         */
        @Contract(pure = true)
        fun isVersionAttr(member: PsiMember?): Boolean {
            return if (member == null) {
                false
            } else null != AnnotationUtil.findAnnotation(member, "org.springframework.data.annotation.Version")
        }

        /**
         * @return id member of [psiClass]
         */
        @Contract(pure = true)
        fun getIdMember(psiClass: PsiClass): PsiMember? {
            // Only the Spring Data Id and MongoId annotations are matched here, not the JPA Id
            // annotation.
            return EntityUtil.getEntityMemberByPredicate(psiClass, Predicate { psiMember: PsiMember? -> isIdAttr(psiMember) })
        }

        /**
         * @return [Member] in [PsiClass] with [Version] annotation
         */
        @Contract(pure = true)
        fun getVersionMember(psiClass: PsiClass): PsiMember? {
            return EntityUtil.getEntityMemberByPredicate(psiClass, Predicate { psiMember: PsiMember? -> isVersionAttr(psiMember) })
        }

        /** @return icon for the kind of POJO bean of [psiClass], or [default] otherwise  */
        @Contract(pure = true)
        fun getIcon(psiClass: PsiClass, default: Icon): Icon {
            val pojoBean = PojoBeanFactory.getBean(psiClass)
            // Only the bean kinds listed get a store-specific icon; any other bean kind, or none,
            // falls back to default.
            return when (pojoBean) {
                is EntityPojoBean -> JpbUiUtil.getIconForEntity(pojoBean.entity)
                is MongoPojoBean -> JpaIcons.MongoDb.MongoDb
                is ElasticsearchPojoBean -> JpaIcons.Elasticsearch.Elasticsearch
                is BlazePersistenceEntityViewPojoBean -> JpaIcons.Jpa.BlazePersistenceEntityView
                is JdbcPojoBean -> JpaIcons.Tree.DATA_STORES
                else -> default
            }
        }
    }
}
