/*
 * Completes a schema name with the keys of EntityUtil.getAllSchemas; resolve always returns null,
 * so the reference only supplies completion.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.psi.PsiElement

open class SchemaNameReference(val schemaName: String?,
                               psiElement: PsiElement) : LiquibaseReference(psiElement) {
    override fun resolve(): PsiElement? = null

    override fun getVariants(): Array<Any> {
        return EntityUtil.getAllSchemas(project).keys.toTypedArray()
    }

}
