/*
 * Wraps a class as a delegate element and class descriptor, showing its simple name, its package
 * in gray and its icon. Name, package, icon and group are worked out once at construction.
 * Equality needs both the same runtime class and the same wrapped class, so a PsiClassMethodGroup
 * never equals a plain PsiDelegateClass for the same class. asPsiDelegate narrows a
 * DelegateElement to this type, or gives null.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.delegate.ElementGroup
import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.util.SpringClassIconResolver
import com.intellij.psi.PsiClass
import com.intellij.psi.createSmartPointer
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

open class PsiDelegateClass(psiClass: PsiClass, override val elementGroup: ElementGroup) : DelegateElement, SelectClassDescriptor {

    private val psiClassPointer = psiClass.createSmartPointer()
    override val psiClass: PsiClass = psiClassPointer.element!!

    /**
     * Empty when the class has no package.
     */
    private val classPackage: String = psiClass.getPackage() ?: ""

    /**
     * Throws for classes without a name, such as anonymous classes.
     */
    override val name: String = psiClass.name!!

    /**
     * Starts as the group's name; changing it later does not change elementGroup.
     */
    override var group: String = elementGroup.name

    override val descriptorIcon: Icon = SpringClassIconResolver.icon(psiClass)
    override val renderer: ((SimpleColoredComponent) -> Unit)? = { textRenderer -> this.render(textRenderer) }

    override fun render(textRenderer: SimpleColoredComponent, baseTextAttributes: SimpleTextAttributes) {
        textRenderer.append(name, baseTextAttributes)
        textRenderer.append(" ")
        textRenderer.append(classPackage, SimpleTextAttributes.GRAYED_ATTRIBUTES)
        textRenderer.icon = descriptorIcon
        textRenderer.toolTipText = SpringBundle.message("spring.delegate.viewClassHelp")
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // Comparing runtime classes keeps equals symmetric between this class and its subclasses.
        if (other.javaClass != javaClass) return false
        return psiClass == (other as PsiDelegateClass).psiClass
    }

    override fun hashCode(): Int {
        // Mixes in the runtime class so that hashes stay in line with equals.
        var result = javaClass.hashCode()
        result = 31 * result + psiClass.hashCode()
        return result
    }

}

fun DelegateElement.asPsiDelegate(): PsiDelegateClass? = when {
    this is PsiDelegateClass -> this
    else -> null
}
