package com.telsaria.ampsbb.test.gui.testconfigurations

import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.test.TestIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.createSmartPointer
import com.intellij.ui.SimpleColoredComponent
import javax.swing.Icon

/**
 * Entry in the class chooser for one configuration class. It holds a smart pointer so the class
 * can be found again after PSI changes.
 */
class TestConfigurationDescriptor(psiClass: PsiClass) : SelectClassDescriptor {

    private val psiClassPointer = psiClass.createSmartPointer()

    /**
     * Throws for a class without a name, such as an anonymous class.
     */
    override val name: String = psiClass.name!!
    override var group: String? = null
        private set
    override val descriptorIcon: Icon = TestIcons.testConfigurationIcon

    /**
     * Returns null once the class no longer exists.
     */
    override fun getPsiClass(): PsiClass? = psiClassPointer.element

    override fun getDescriptor(): String? = super.getDescriptor()

    override fun getRenderer(): ((SimpleColoredComponent) -> Unit)? = super.getRenderer()

    override fun getDescriptorChildren(): List<SelectClassDescriptor> = super.getDescriptorChildren()

    override fun getDocumentationElement(): PsiElement? = super.getDocumentationElement()
}
