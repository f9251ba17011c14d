/*
 * Models a plain class as a persistent entity, with attributes worked out by PsiClassPojoBean from
 * the class's fields and transient ones dropped. Table, schema and inheritance type are always
 * null, and the class is never a mapped superclass. The parent is simply the direct superclass
 * when it is not java.lang.Object. getInstance keeps one instance per class in the IDE's cached
 * values, tied to the class's navigation element.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.pojo.PsiClassPojoBean
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager

class MyBatisEntityPsi(psiClass: PsiClass) : EntityPsi(psiClass) {

    private val pojoModel = PsiClassPojoBean(psiClass)

    /**
     * This covers declared and inherited attributes, as pojoModel.allAttributes gives them.
     */
    override fun getAllAttributes(): List<EntityAttribute> = pojoModel.allAttributes.filter { !it.isTransient }

    override fun getAttributes(): List<EntityAttribute> {
            val psiClass = pojoModel.psiClass ?: return emptyList()
            return pojoModel.calculateAttributes(psiClass.fields).filter { !it.isTransient }
        }

    /**
     * Inherited fields are allFields minus the class's own fields, so a class declaring id whose
     * superclass declares name yields attributes for name only.
     */
    override fun getInheritedAttributes(): List<EntityAttribute> {
            val psiClass = pojoModel.psiClass ?: return emptyList()
            val allFields = psiClass.allFields
            val fields = psiClass.fields
            val difference = allFields.toList().minus(fields.toSet())
            return pojoModel.calculateAttributes(difference.toTypedArray())
                    .filter { !it.isTransient }
        }

    override fun getTable(): Nothing? = null

    /**
     * No check is made that the superclass is itself an entity, so any non-Object superclass gets
     * wrapped.
     */
    override fun getParent(): EntityPsi? {
            val parentEntityClass = getParentEntityClass(pojoModel.psiClass)
            return parentEntityClass?.let { getInstance(it) }
        }

    override fun isPersistentEntity(): Boolean = true

    override fun getSchema(): Nothing? = null

    override fun isMappedSuperclass(): Boolean = false

    override fun getInheritanceType(): Nothing? = null

    private fun getParentEntityClass(entityClass: PsiClass?): PsiClass? {

        if (entityClass == null)
            return null

        val superClass = entityClass.superClass ?: return null

        val qualifiedName = superClass.qualifiedName ?: return null

        // A superclass whose qualified name cannot be resolved ends the chain too, just like
        // java.lang.Object.
        return if (qualifiedName != "java.lang.Object") superClass else null
    }

    companion object {
        /**
         * The cached value is rebuilt when the class's navigation element changes, so callers may
         * see a new instance after edits.
         */
        fun getInstance(psiClass: PsiClass): MyBatisEntityPsi {
            return EntityUtil.ra(Computable<MyBatisEntityPsi> { CachedValuesManager.getCachedValue(psiClass) { CachedValueProvider.Result.create(MyBatisEntityPsi(psiClass), psiClass.navigationElement) } })
        }
    }
}
