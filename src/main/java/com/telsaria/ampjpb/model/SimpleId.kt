/*
 * Entity key made of exactly one member; idMembers always wraps that member in a one-element list.
 */
package com.telsaria.ampjpb.model

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember

class SimpleId(entity: PsiClass, val member: PsiMember, val isPartOfCompositeKey: Boolean = false) : EntityKey(entity) {

    override val idMembers: List<PsiMember>
        get() = listOf(member)

}
