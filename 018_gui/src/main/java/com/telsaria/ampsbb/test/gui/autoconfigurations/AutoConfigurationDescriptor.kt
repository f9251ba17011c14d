package com.telsaria.ampsbb.test.gui.autoconfigurations

import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.test.TestIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.refactoring.suggested.createSmartPointer

import javax.swing.Icon

class AutoConfigurationDescriptor(psiClass: PsiClass) : SelectClassDescriptor{

    /**
     * A smart pointer survives PSI reparsing, so the class is re-resolved on each access instead
     * of holding a PsiClass that may become invalid.
     */
    private val pointer: SmartPsiElementPointer<PsiClass> = psiClass.createSmartPointer()
    /**
     * Captured once at construction; throws if the class is anonymous and has no name.
     */
    override val className: String = psiClass.name!!
    override var label: String? = null
        private set
    override val presentationIcon: Icon = TestIcons.autoConfigurationIcon

    /**
     * Null once the pointed class is deleted or can no longer be resolved.
     */
    override val psiClass: PsiClass?
        get() = pointer.element
}
