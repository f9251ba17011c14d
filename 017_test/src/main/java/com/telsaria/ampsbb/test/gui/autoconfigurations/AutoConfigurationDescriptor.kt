package com.telsaria.ampsbb.test.gui.autoconfigurations

import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.test.TestIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.refactoring.suggested.createSmartPointer
import javax.swing.Icon

class AutoConfigurationDescriptor(psiClass: PsiClass): SelectClassDescriptor {

  /**
   * A smart pointer keeps tracking the class across PSI reparses; holding the PsiClass directly
   * could leave a stale, invalid element.
   */
  private val psiClassPointer: SmartPsiElementPointer<PsiClass> = psiClass.createSmartPointer()

  /**
   * Throws if the class is anonymous, since name is null then.
   */
  override val className: String = psiClass.name!!
  override val description: String? = null
  override fun getIcon(): Icon = TestIcons.autoConfigurationIcon

  /**
   * Null once the class is deleted or can no longer be restored.
   */
  override val psiClass: PsiClass? get() = psiClassPointer.element
}
