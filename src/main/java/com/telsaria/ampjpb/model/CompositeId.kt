/*
 * Base for multi-part keys, exposing the id members of every part flattened in part order.
 */
package com.telsaria.ampjpb.model

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember

abstract class CompositeId(entity: PsiClass, val fields: List<EntityKey>) :
        EntityKey(entity) {

    override val idMembers: List<PsiMember>
        get() = fields.flatMap { it.idMembers }
}
