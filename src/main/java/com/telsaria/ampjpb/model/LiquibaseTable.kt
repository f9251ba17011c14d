/*
 * A table name with an optional PsiClass; its domain type is resolved once, on first access.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.intellij.psi.PsiClass

class LiquibaseTable(val name: String, val psiClass: PsiClass?) {
    val entityType: DomainEntityType? by lazy { PojoBeanUtils.getDomainType(psiClass) }
}
