/*
 * Concrete class combo whose existing entries are PsiClass objects and whose new entries are
 * SimpleClassEditorView models. Each create request takes a fresh model from the supplied factory
 * and edits it in a SimpleClassEditorView keyed by packageRecentKey. Both kinds of entry render as
 * a name followed by a grayed package, and the names of new entries are shown in green.
 */
package com.telsaria.ampsbb.ui.xcombo

import com.telsaria.ampsbb.ui.ClassEditorView
import com.telsaria.ampsbb.ui.SimpleClassEditorView
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

class SimpleClassXPlusComboBox(
    project: Project,
    private val packageRecentKey: String,
    private val createNewItemInitialModel: () -> SimpleClassEditorView.Model
) : ClassXPlusComboBox<SimpleClassEditorView.Model, PsiClass>(project) {

    override fun getDefaultNewItem(): SimpleClassEditorView.Model {
        return createNewItemInitialModel()
    }

    /**
     * A null name renders as empty text. For a qualifiedName of a.b.Foo, the grayed part is a.b.
     */
    override fun customizeRegularItemRenderer(item: PsiClass, renderer: SimpleColoredComponent) {
        renderer.icon = item.getIcon(0)
        renderer.append(item.name ?: "")
        renderer.append(" ")
        renderer.append(StringUtil.getPackageName(item.qualifiedName ?: ""), SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }

    override fun customizeNewItemRenderer(item: SimpleClassEditorView.Model, renderer: SimpleColoredComponent) {
        renderer.icon = getNewItemIcon(item)
        renderer.append(item.className, ComboBoxWithToolbar.NEW_ITEM_ATTRIBUTES)
        renderer.append(" ")
        renderer.append(item.packageName, SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }

    /**
     * Returns the class node icon for every new item, and the item itself is never inspected.
     */
    private fun getNewItemIcon(item: SimpleClassEditorView.Model): Icon {
        return AllIcons.Nodes.Class
    }

    override fun createClassEditorView(model: SimpleClassEditorView.Model): ClassEditorView<SimpleClassEditorView.Model> {
        return SimpleClassEditorView(project, model, packageRecentKey)
    }
}
