/*
 * Composite key held in one embedded member, remembering the resolved key class.
 */
package com.telsaria.ampjpb.model

import com.intellij.psi.PsiClass

open class EmbeddedID(entity: PsiClass, fields: List<EntityKey>, val keyClass: PsiClass)
    : CompositeId(entity, fields)
