/*
 * Wraps a ClassInfo, either an existing PSI class or one still to be created, as a selectable
 * delegate element for web test generation. It exposes a PSI class only for existing classes,
 * draws the name, package and icon in a list cell, and bases equality on the wrapped ClassInfo
 * alone.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc

import com.telsaria.ampintellij.ui.JpbColor
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.delegate.DelegateElementModel
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.test.TestIcons
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.psi.PsiClass
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

class WebTestDelegateClass(var classInfo: ClassInfo): DelegateElement, SelectClassDescriptor {

    /**
     * Set only by the secondary constructor. It stays null when the object is built from a bare
     * ClassInfo and takes no part in equality.
     */
    var testGenerationModel: TestGenerationModel? = null


    constructor(testGenerationModel: TestGenerationModel) : this(testGenerationModel.classInfo) {
        this.testGenerationModel = testGenerationModel
    }

    override val psiClass: PsiClass?
        get() = (classInfo as? ExistingClassInfo)?.psiClass

    /**
     * Read once at construction, so it keeps the name of the first classInfo. A null class name
     * yields an empty label.
     */
    override val name = classInfo.className ?: ""

    override val elementGroup = WebTestTestDelegateExtension.GROUP
    override val group = elementGroup.name

    override val descriptorIcon: Icon = TestIcons.newTestIcon

    override fun render(textRenderer: SimpleColoredComponent, baseTextAttributes: SimpleTextAttributes) {
        // New classes are drawn in green to set them apart from classes that already exist.
        if (classInfo is NewClassInfo) {
            textRenderer.append(name, SimpleTextAttributes(0, JpbColor.GREEN))
        } else {
            textRenderer.append(name, baseTextAttributes)
        }
        textRenderer.append(" ")
        // Falls back to an empty string when there is no directory or no package.
        val classPackage = classInfo.psiDirectory?.getPackage() ?: ""
        textRenderer.append(classPackage, SimpleTextAttributes.GRAYED_ATTRIBUTES)
        textRenderer.icon = descriptorIcon
        if (classInfo is ExistingClassInfo) {
            textRenderer.toolTipText = SpringBundle.message("spring.delegate.viewClassHelp")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // The exact runtime class is checked, so a subclass instance is never equal to this one,
        // even with the same classInfo.
        if (other.javaClass != javaClass) return false
        return classInfo == (other as WebTestDelegateClass).classInfo
    }

    override fun hashCode(): Int {
        var result = javaClass.hashCode()
        result = 31 * result + classInfo.hashCode()
        return result
    }
}

/**
 * Returns null when the model holds any other element type.
 */
fun DelegateElementModel.asWebTestDelegateClass(): WebTestDelegateClass? = element as? WebTestDelegateClass
