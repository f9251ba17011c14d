package com.telsaria.ampsbb.inspector.impl.bean

import com.intellij.psi.PsiMethod
import com.telsaria.ampsbb.inspector.SpringInspectorModel

/**
 * An inspector model of a method (a bean method): method-level groups such as transactions edit it.
 */
interface PsiMethodSpringInspectorModel : SpringInspectorModel {
    /** The method; null once it is gone. */
    val psiMethod: PsiMethod?
}
