package com.telsaria.ampsbb.test.gui.testconfigurations

import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.test.TestIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.refactoring.suggested.createSmartPointer
import javax.swing.Icon

class TestConfigurationDescriptor(psiClass: PsiClass) : SelectClassDescriptor {

    /**
     * A smart pointer survives PSI reparsing; holding the PsiClass directly could leave a stale,
     * invalid element after the file is edited.
     */
    private val classPointer: SmartPsiElementPointer<PsiClass> = psiClass.createSmartPointer()

    /**
     * Null once the class is deleted or can no longer be restored.
     */
    val psiClass: PsiClass? get() = classPointer.element

    /**
     * Read once at construction; throws if the class has no name, such as an anonymous class.
     */
    override val className: String = psiClass.name!!

    override val description: String? = null

    override fun getIcon(): Icon = TestIcons.testConfigurationIcon

}
