/*
 * Data a bean injection candidate exposes for display, each value possibly null.
 */
package com.telsaria.ampsbb.bean.injection

import com.intellij.psi.PsiClass
import javax.swing.Icon

interface BeanInjectionCandidate {
    val psiClass: PsiClass?
    val name: String?
    val icon: Icon?
    val tailText: String?
}
