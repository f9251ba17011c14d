/*
 * Completes a DBMS attribute value from the fixed LiquibaseConstant.ALL_SUPPORTED_DBMS list;
 * resolve always returns null, so the reference serves completion only.
 */
package com.telsaria.ampjpb.reference.provider

import com.telsaria.ampjpb.complition.JpbLookupElements
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.psi.PsiElement

class LiquibaseDbmsReference(psiElement: PsiElement) : LiquibaseReference(psiElement){

    override fun resolve(): PsiElement? = null

    override fun getVariants(): Array<Any> {
        return LiquibaseConstant.ALL_SUPPORTED_DBMS.map { dbms -> JpbLookupElements.element(dbms, null) }.toTypedArray()
    }

}
