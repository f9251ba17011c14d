/*
 * Holds a DTO class, exposed through the psiDelegate property delegate.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.util.psiDelegate
import com.intellij.psi.PsiClass

class DtoTreeModel(
    dtoClass: PsiClass
) {
    val dtoClass by dtoClass.psiDelegate()

}
