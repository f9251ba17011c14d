/*
 * Composite identifier of an entity class built from EntityKey members, behaving like CompositeId.
 */
package com.telsaria.ampjpb.model

import com.intellij.psi.PsiClass

class NaturalId(entity: PsiClass, members: List<EntityKey>) : CompositeId(entity, members)
