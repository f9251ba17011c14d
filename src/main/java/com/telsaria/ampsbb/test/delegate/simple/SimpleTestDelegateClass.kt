/*
 * Describes a test class, existing or still to be created, as a delegate element and a selectable
 * class descriptor. Name, package, group and icon are fixed from the ClassInfo at construction,
 * while psiClass is read on each access. Equality rests on the ClassInfo alone.
 */
package com.telsaria.ampsbb.test.delegate.simple

import com.telsaria.ampintellij.ui.JpbColor
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.delegate.ElementGroup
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

class SimpleTestDelegateClass(val classInfo: ClassInfo) : DelegateElement, SelectClassDescriptor {
    /**
     * Starts null; public and mutable, so a model can be attached later.
     */
    var testGenerationModel: TestGenerationModel? = null

    /**
     * Empty when there is no directory, leaving only the name and a space in render.
     */
    private val pack: String = classInfo.psiDirectory?.getPackage() ?: ""
    override val name: String = classInfo.className ?: ""
    override val elementGroup: ElementGroup = SimpleTestTestDelegateExtension.GROUP
    override val group: String = elementGroup.name

    /**
     * Only existing classes have a PsiClass; a NewClassInfo yields null.
     */
    override val psiClass: PsiClass?
        get() = (classInfo as? ExistingClassInfo)?.psiClass

    override val descriptorIcon: Icon = TestIcons.newTestIcon

    override fun render(textRenderer: SimpleColoredComponent, baseTextAttributes: SimpleTextAttributes) {
        // Classes not yet created get a green name, others the caller's attributes.
        if (classInfo is NewClassInfo) {
            textRenderer.append(name, SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, JpbColor.GREEN))
        } else {
            textRenderer.append(name, baseTextAttributes)
        }
        textRenderer.append(" ")
        textRenderer.append(pack, SimpleTextAttributes.GRAYED_ATTRIBUTES)
        textRenderer.icon = descriptorIcon
        if (classInfo is ExistingClassInfo) {
            textRenderer.toolTipText = SpringBundle.message("spring.delegate.viewClassHelp")
        }
    }

    override fun equals(other: Any?): Boolean {
        other ?: return false
        // Requires the exact runtime class, not a subtype; hashCode mixes the same class and
        // ClassInfo, so equal objects hash equally.
        if (other::class.java != this::class.java) return false

        return classInfo == (other as SimpleTestDelegateClass).classInfo
    }

    override fun hashCode(): Int {
        var result = javaClass.hashCode()
        result = 31 * result + classInfo.hashCode()
        return result
    }
}
