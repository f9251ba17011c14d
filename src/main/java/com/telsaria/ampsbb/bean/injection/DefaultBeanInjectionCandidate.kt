/*
 * Describes one class as a bean injection candidate for completion. The name, tail text and icon
 * are computed once when the object is built. The class itself is held only through a smart
 * pointer.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.util.calculatePackageName
import com.telsaria.ampjpb.JpaIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import javax.swing.Icon

class DefaultBeanInjectionCandidate(
        psiClass: PsiClass,
        override val name: String? = with(InjectionCompletionProvider) { psiClass.calculateVariableName() },
        override val tailText: String = " " + calculatePackageName(psiClass),
        override val icon: Icon = JpaIcons.SpringData.Autowire
) : BeanInjectionCandidate {

    // Resolves the pointer on each read, so it returns null once the class can no longer be found.
    override val psiClass: PsiClass?
        get() = psiPointer.element

    private val psiPointer: SmartPsiElementPointer<PsiClass> = psiClass.createSmartPointer()
}
