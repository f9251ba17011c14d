/*
 * Restricts the actions line marker base to PsiMethod elements and their subclasses.
 */
package com.telsaria.ampsbb.designer

import com.intellij.psi.PsiMethod

abstract class PsiMethodActionsLineMarkerProvider : ActionsLineMarkerProvider<PsiMethod>() {
    override fun elementTypes(): List<Class<PsiMethod>> = listOf(PsiMethod::class.java)
}
