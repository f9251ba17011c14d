/*
 * Composite id that also records a separate key class alongside the entity and its key members.
 */
package com.telsaria.ampjpb.model

import com.intellij.psi.PsiClass

class IdClass(entity: PsiClass, members: MutableList<out EntityKey>, val keyClass: PsiClass) : CompositeId(entity, members)
