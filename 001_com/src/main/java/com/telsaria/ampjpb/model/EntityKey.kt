package com.telsaria.ampjpb.model

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember

/**
 * The entity owning the key, not the key class.
 */
abstract class EntityKey(val entity: PsiClass) {
    abstract val idMembers: List<PsiMember>
}
