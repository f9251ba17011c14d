package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.pojo.PojoBean
import com.intellij.psi.PsiReference

/**
 * This class allows implementing entity resolution for DTO fields.
 */
interface DtoEntityResolver {

    /**
     * Tells whether this resolver handles the given reference.
     */
    fun isAcceptable(ref: PsiReference): Boolean

    /**
     * Null when no entity matches the reference.
     */
    fun getEntity(ref: PsiReference): PojoBean?
}
