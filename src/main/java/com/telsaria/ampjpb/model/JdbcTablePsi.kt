/*
 * Models a Spring Data JDBC table class as an entity, with attribute discovery handed to a
 * JdbcPojoBean built once per instance. Every attribute list leaves out transient attributes. The
 * table name comes from the relational Table annotation, or else from the class name. Callers get
 * instances through getInstance, which caches one per PsiClass, and getParent uses the same cache
 * for the superclass.
 */
package com.telsaria.ampjpb.model

import com.google.common.base.CaseFormat
import com.telsaria.ampintellij.util.convertCase
import com.telsaria.ampjpb.pojo.JdbcPojoBean
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JdbcTableHelper
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getDeclaredStringValue
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.util.Computable
import com.intellij.psi.CommonClassNames
import com.intellij.psi.PsiClass
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager

class JdbcTablePsi(psiClass: PsiClass) : EntityPsi(psiClass) {

    private val pojoModel: JdbcPojoBean = JdbcPojoBean(psiClass)
    override fun getAllAttributes(): List<EntityAttribute> = pojoModel.allAttributes.filter { !it.isTransient }

    override fun getAttributes(): List<EntityAttribute> {
        val psiClass = pojoModel.psiClass ?: return emptyList()
        return pojoModel.calculateAttributes(psiClass.fields).filter { !it.isTransient }
    }

    override fun getInheritedAttributes(): List<EntityAttribute> {
        val psiClass = pojoModel.psiClass ?: return emptyList()
        val allFields = psiClass.allFields
        // Inherited fields are all fields minus the class's own fields, so fields declared in
        // superclasses remain.
        val fields = allFields.toList().minus(psiClass.fields.toSet())

        return pojoModel.calculateAttributes(fields.toTypedArray()).filter { !it.isTransient }
    }

    override fun getTable(): String? {
        val psiClass = pojoModel.psiClass ?: return null
        val annotation = AnnotationUtil.findAnnotation(psiClass, "org.springframework.data.relational.core.mapping.Table")

        val tableName = annotation?.let { it.getDeclaredStringValue("value", "name") }

        // Without a value or name on the annotation, a class named OrderItem maps to order_item.
        return tableName ?: psiClass.name?.convertCase(CaseFormat.UPPER_CAMEL, CaseFormat.LOWER_UNDERSCORE)

    }

    override fun getParent(): EntityPsi? {
        return getParentEntityClass(pojoModel.psiClass)?.let { getInstance(it) }
    }

    private fun getParentEntityClass(entityClass: PsiClass?): PsiClass? {
        if (entityClass == null) return null
        val superClass = entityClass.superClass ?: return null
        // A superclass counts as a parent only when it is not java.lang.Object and has a qualified
        // name; otherwise there is no parent.
        if (superClass.qualifiedName != CommonClassNames.JAVA_LANG_OBJECT && superClass.qualifiedName != null) return superClass
        return null
    }


    override fun isPersistentEntity(): Boolean = PojoBeanUtils.isJdbcTable(pojoModel.psiClass)

    override fun getSchema(): String? {
        // Only an explicit schema attribute is read; with no annotation or no schema the result is
        // null, with no fallback.
        val annotation = psiClass.getAnnotation("org.springframework.data.relational.core.mapping.Table")
        return annotation?.let { it.getDeclaredStringValue("schema") }
    }

    /**
     * JDBC tables here have no inheritance strategy and are never treated as mapped superclasses.
     */
    override fun getInheritanceType(): Entity.InheritanceType? = null
    override fun isMappedSuperclass(): Boolean = false

    companion object {
        fun getInstance(psiClass: PsiClass): JdbcTablePsi {
            return EntityUtil.ra(Computable {
                CachedValuesManager.getCachedValue(psiClass) {
                    // Calculate result.
                    val psi = JdbcTablePsi(psiClass)
                    // The cached instance depends on the navigation element, so a change there
                    // discards it and the next call builds a fresh JdbcTablePsi.
                    CachedValueProvider.Result.create(psi, psiClass.getNavigationElement())
                }
            })

        }
    }


    /**
     * The aggregate-root decision is left to JdbcTableHelper, which receives the project and this
     * entity.
     */
    fun isAggregateRoot(): Boolean =
        JdbcTableHelper.isAggregateRoot(this.project, this)

}
