/*
 * Builds the delegate method tree on the EDT from two methods of one group, then reads back the
 * method names under each group node to check both grouping and order.
 */
package com.telsaria.ampsbb.delegate.ui

import com.intellij.ui.CheckboxTreeBase
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.telsaria.ampsbb.delegate.model.DelegateMethod
import com.telsaria.ampsbb.delegate.model.MethodGroup
import org.junit.jupiter.api.Test
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import kotlin.test.assertEquals

/** The delegate dialog's method tree shows each group with its methods. */
class DelegateMethodsCheckBoxTreeTest {
    /**
     * A minimal group that renders and prints as its name.
     */
    private class Group(override val name: String) : MethodGroup {
        override fun render(textRenderer: SimpleColoredComponent, baseTextAttributes: SimpleTextAttributes) { textRenderer.append(name) }
        override fun toString() = name
    }

    /**
     * A minimal method whose name is its methodName, tied to the given group.
     */
    private class Method(override val methodName: String, override val group: MethodGroup?) : DelegateMethod {
        override val name get() = methodName
        override fun render(textRenderer: SimpleColoredComponent, baseTextAttributes: SimpleTextAttributes) { textRenderer.append(name) }
    }

    @Test
    fun `a group shows its methods`() {
        val repository = Group("OwnerRepository")
        // The list is filled on the EDT and asserted after invokeAndWait returns, so a failure is
        // reported on the test thread.
        var shown = emptyList<List<String>>()
        SwingUtilities.invokeAndWait {
            // With all four CheckPolicy flags set, checking and unchecking spread both ways
            // between a parent and its children.
            val tree = DelegateMethodsCheckBoxTree(CheckboxTreeBase.CheckPolicy(true, true, true, true))
            // save is given before findAll.
            tree.updateMethodsToDelegate(listOf(Method("save", repository), Method("findAll", repository)))
            val root = tree.model.root as DefaultMutableTreeNode
            // The root's children are group nodes and their children are method nodes; the cast
            // fails if anything other than a method node sits under a group.
            shown = root.children().toList().map { group -> group.children().toList().map { (it as DelegateMethodsCheckBoxTree.MethodCheckedTreeNode).delegateMethod.name } }
        }
        // There is one group holding findAll and then save, so the tree lists the methods in name
        // order rather than the order they were given.
        assertEquals(listOf(listOf("findAll", "save")), shown)
    }
}
