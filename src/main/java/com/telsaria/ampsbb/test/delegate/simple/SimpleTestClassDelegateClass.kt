/*
 * Delegate element wrapping a PsiClass in the shared Classes group, preselecting its first
 * suitable test by name.
 */
package com.telsaria.ampsbb.test.delegate.simple

import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.telsaria.ampsbb.test.help.getSuitableTests
import com.intellij.psi.PsiClass

class SimpleTestClassDelegateClass(psiClass: PsiClass) :
    PsiDelegateClass(psiClass, SimpleTestClassDelegateExtension.GROUP) {

    /**
     * Null when the class has no suitable tests.
     */
    override fun preferredToSelect(): String? {
        return psiClass.getSuitableTests().firstOrNull()?.name
    }
}
