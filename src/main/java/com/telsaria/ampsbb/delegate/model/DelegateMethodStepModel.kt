/*
 * Holds a method step's choices: the autowired bean model, an interface implementation flag, an
 * optional source method name and a fixed PSI anchor.
 */
package com.telsaria.ampsbb.delegate.model

import com.telsaria.ampsbb.delegate.bean.AutowireBeanModel
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer

class DelegateMethodStepModel(
    var autowireModel: AutowireBeanModel,
    var implementInterface: Boolean = false,
    var sourceMethodName: String? = null,
    val anchor: SmartPsiElementPointer<PsiElement>? = null
)
