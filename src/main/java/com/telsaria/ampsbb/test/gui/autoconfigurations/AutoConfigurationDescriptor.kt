/*
 * Wraps a PsiClass as a selectable auto-configuration entry with a fixed icon and no group.
 */
package com.telsaria.ampsbb.test.gui.autoconfigurations

import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.test.TestIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.createSmartPointer
import javax.swing.Icon

class AutoConfigurationDescriptor(psiClass: PsiClass) : SelectClassDescriptor {

    /**
     * The smart pointer follows the class across PSI changes, and psiClass turns null once the
     * class no longer exists.
     */
    private val psiClassPointer = psiClass.createSmartPointer()

    /**
     * The name is read once at construction, and a class with no name makes the constructor throw.
     */
    override val name: String = psiClass.name!!

    override val group: String? = null

    override val descriptorIcon: Icon = TestIcons.autoConfigurationIcon

    override val psiClass: PsiClass?
        get() = psiClassPointer.element
}
