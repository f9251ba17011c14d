/*
 * Restricts the actions line marker base to PsiClass elements and their subclasses.
 */
package com.telsaria.ampsbb.designer

import com.intellij.psi.PsiClass

abstract class PsiClassActionsLineMarkerProvider : ActionsLineMarkerProvider<PsiClass>() {
    override fun elementTypes(): List<Class<PsiClass>> = listOf(PsiClass::class.java)
}
