/*
 * Builds a QueryEntityClass from a PsiClass by reading its PojoBean lazily. The bean is created
 * the first time attributes, simpleName or qName is read, and the attributes are collected only
 * once.
 */
package com.telsaria.ampsbb.spring.data.query.method

import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.intellij.psi.PsiClass

class QueryEntityClassImpl(private val entityPsiClass: PsiClass) : QueryEntityClass {

    private val entityPojoBean: PojoBean by lazy {
        PojoBeanFactory.getBean(entityPsiClass)
    }

    override val attributes: Set<QueryEntityAttributeAdapter> by lazy {
        collectEntityAttributes()
    }

    override val simpleName: String by lazy(entityPojoBean::className)

    override val qName: String by lazy(entityPojoBean::fqn)

    /**
     * The lazy attributes property caches this set, so attributes dropped here are never tried
     * again.
     */
    private fun collectEntityAttributes(): Set<QueryEntityAttributeAdapter> {
        return entityPojoBean.allAttributes
            .mapNotNull { legacyEntityAttribute ->
                // Without runCatching, error on single entity property might break whole `List<Attribute>` collection.
                // TODO: Concern about runCatching usage: IntelliJ can cancel processing
                runCatching {
                    // The argument this is the QueryEntityClassImpl itself, which becomes each
                    // attribute's owningEntity.
                    QueryEntityAttributeAdapter(legacyEntityAttribute, entityPsiClass, this)
                }.getOrNull()
            }
            .toSet()
    }
}
