/*
 * Adapts a test context provider to the class-selection descriptor shown in the browse list. The
 * name, icon, description and documentation all come from the provider's presentation.
 */
package com.telsaria.ampsbb.test.gui.context

import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.help.loadHtmlFromClassPath
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiClass
import com.intellij.psi.createSmartPointer
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

class TestContextWrapper(annotationClass: PsiClass?, val testContextProvider: TestContextProvider<*>) : SelectClassDescriptor {
    /**
     * A smart pointer holds the annotation class, and psiClass resolves it again on each read. It
     * yields null when no class was given or the class no longer resolves.
     */
    private val classPointer = annotationClass?.createSmartPointer()

    override val name: String = testContextProvider.presentation.name

    override val group: String? = null

    /**
     * Falls back to the generic annotation-type icon when the provider has none.
     */
    override val descriptorIcon: Icon = testContextProvider.presentation.icon ?: AllIcons.Nodes.Annotationtype

    /**
     * Draws the icon, the name and a space, then the description in grey. The raw documentation
     * value becomes the tooltip.
     */
    override val renderer: ((SimpleColoredComponent) -> Unit)? = {
        it.setIcon(descriptorIcon)
        it.append(name)
        it.append(" ")
        it.append(testContextProvider.presentation.description,
                SimpleTextAttributes.GRAYED_ATTRIBUTES)
        it.toolTipText = testContextProvider.presentation.documentation

    }

    override val psiClass get() = classPointer?.element

    /**
     * Null when the provider has no documentation. Otherwise the value is passed to
     * loadHtmlFromClassPath with this class's loader.
     */
    override val descriptor: String? get() =
            testContextProvider.presentation.documentation?.loadHtmlFromClassPath(javaClass.classLoader)
}
