/*
 * Maps a DTO class name, and optionally its class, to candidate entity names.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.intellij.psi.PsiClass

fun interface EntityPossibleNamesProvider {
    fun getPossibleEntityNamesForDtoName(dtoClassName: String, dtoClass: PsiClass?): Set<String>
}
