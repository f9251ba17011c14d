/*
 * Wraps a PsiClass as a selectable descriptor, with the test execution listener icon and no group.
 */
package com.telsaria.ampsbb.test.gui.executionlistener

import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.test.TestIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.createSmartPointer

class TestExecutionListenerDescriptor(psiClass: PsiClass) : SelectClassDescriptor {
    /**
     * The smart pointer lets psiClass re-resolve after PSI changes and return null once the class
     * is gone.
     */
    private val psiClassPointer = psiClass.createSmartPointer()
    override val name: String = psiClass.name!!
    override val group: String? = null
    override val descriptorIcon = TestIcons.testExecutionListenerIcon
    override val psiClass: PsiClass?
        get() = psiClassPointer.element

}
