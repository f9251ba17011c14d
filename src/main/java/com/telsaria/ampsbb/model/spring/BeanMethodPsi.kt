/*
 * Holds a PSI method behind a smart pointer; instances come only from the companion invoke, which
 * returns null unless the method's containing class passes BeanSearch.isBean.
 */
package com.telsaria.ampsbb.model.spring

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

class BeanMethodPsi private constructor(psiMethod: PsiMethod) {
    private val pointer: SmartPsiElementPointer<PsiMethod> = SmartPointerManager.createPointer(psiMethod)

    val psiMethod: PsiMethod
        get() {
            return pointer.element!!
        }

    companion object {
        operator fun invoke(psiMethod: PsiMethod): BeanMethodPsi? {
            // Both the wrapper and the null result are produced inside the cachedValue lambda; a
            // method with no containing class also yields null.
            return psiMethod.cachedValue {
                psiMethod.containingClass?.let { beanClass ->
                    if (!BeanSearch.isBean(beanClass))
                        return@cachedValue null

                    BeanMethodPsi(psiMethod)
                }
            }
        }
    }
}
