/*
 * Wraps a Spring Data JDBC table class and builds JDBC-specific attribute models for its fields.
 */
package com.telsaria.ampjpb.pojo

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField

class JdbcPojoBean(psiClass: PsiClass) : PsiClassPojoBean(psiClass) {
    /**
     * False when there is no PsiClass or PojoBeanUtils cannot view it as a JDBC table.
     */
    val isAggregateRoot: Boolean
        get() = psiClass?.let { PojoBeanUtils.asJdbcTable(it)?.isAggregateRoot() } ?: false

    override fun createEntityAttribute(member: PsiField): EntityAttribute {
        return JdbcAttributePsi.getInstance(member)
    }
}
