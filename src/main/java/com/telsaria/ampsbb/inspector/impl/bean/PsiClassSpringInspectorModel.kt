package com.telsaria.ampsbb.inspector.impl.bean

import com.intellij.psi.PsiClass
import com.telsaria.ampsbb.inspector.SpringInspectorModel

/**
 * An inspector model of a class (a bean, a test): class-level groups such as transactions edit it.
 */
interface PsiClassSpringInspectorModel : SpringInspectorModel {
    /** The class; null once it is gone. */
    val psiClass: PsiClass?
}
