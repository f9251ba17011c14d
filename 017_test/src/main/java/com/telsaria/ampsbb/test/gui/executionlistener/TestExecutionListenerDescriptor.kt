package com.telsaria.ampsbb.test.gui.executionlistener

import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.test.TestIcons
import com.intellij.psi.PsiClass
import com.intellij.refactoring.suggested.createSmartPointer

import javax.swing.Icon

class TestExecutionListenerDescriptor(psiClass: PsiClass): SelectClassDescriptor {
    /**
     * A smart pointer survives PSI reparsing, so the descriptor can outlive the element it was
     * built from.
     */
    private val elementPointer = psiClass.createSmartPointer()

    /**
     * Fails for anonymous classes, whose name is null.
     */
    override val className: String = psiClass.name!!
    override var description: String? = null
        private set
    override fun getIcon(): Icon = TestIcons.testExecutionListenerIcon
    /**
     * Null once the class is deleted or invalidated; callers must check.
     */
    val psiClass: PsiClass?
        get() = elementPointer.element

}
