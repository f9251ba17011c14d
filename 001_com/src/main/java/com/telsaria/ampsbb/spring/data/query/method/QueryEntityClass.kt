package com.telsaria.ampsbb.spring.data.query.method

import com.intellij.psi.PsiClass

interface QueryEntityClass {
    val simpleName: String
    val qName: String
    val attributes: Set<QueryEntityAttribute>

    companion object {
        // A new wrapper is created on every call, so instances are not shared between callers.
        fun fromPsiClass(entityPsiClass: PsiClass): QueryEntityClass {
            return QueryEntityClassImpl(entityPsiClass)
        }
    }
}
