/*
 * Wraps a configuration class as an entry for a class chooser. It holds the class through a smart
 * pointer, so psiClass resolves afresh and turns null once the class no longer exists.
 */
package com.telsaria.ampsbb.test.gui.testconfigurations

import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.test.TestIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.createSmartPointer
import com.intellij.ui.SimpleColoredComponent
import javax.swing.Icon

class TestConfigurationDescriptor(psiClass: PsiClass) : SelectClassDescriptor {

    private val psiClassPointer = psiClass.createSmartPointer()

    /**
     * Captured once at construction, and the !! throws for a class whose name is null.
     */
    override val name: String = psiClass.name!!
    override var group: String? = null
        private set
    override val descriptorIcon: Icon = TestIcons.testConfigurationIcon

    override val psiClass: PsiClass?
        get() = psiClassPointer.element

    override val descriptor: String?
        get() = super.descriptor

    override val renderer: ((SimpleColoredComponent) -> Unit)?
        get() = super.renderer

    override val descriptorChildren: List<SelectClassDescriptor>
        get() = super.descriptorChildren

    override val documentationElement: PsiElement?
        get() = super.documentationElement
}
