/*
 * Lets the inspector pick an attribute's target entity from fully qualified class names. The
 * options are null plus the inheritors of the attribute's declared type, and the choice is stored
 * as targetEntityFqn. The renderer splits each name into a short label and its package.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.FqnAttributeItem
import com.telsaria.ampjpb.util.swing.JpbComboBoxWithComment
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import javax.swing.ListCellRenderer

class TargetEntityItem(
    project: Project,
    attribute: EntityAttributePsi?
) : AttributeItem<String>(project, attribute), OptionsTableItem<String>, FqnAttributeItem {

    val javaPsiFacade = JavaPsiFacade.getInstance(project)

    override fun getName(): String {
        return EntityResourceBundle.message("AttributePropertiesPanel.targetEntity")
    }

    override fun getOptions(): LinkedHashSet<String?> {
        val searchFqn = (model as EntityAttributePsi).type.fqn

        val scope = GlobalSearchScope.allScope(project)
        // If the attribute's type cannot be resolved in the project scope, no options are offered.
        val targetClass = javaPsiFacade.findClass(searchFqn, scope) ?: return linkedSetOf()

        // Null comes first so the empty choice leads the list; the search is deep, skips anonymous
        // classes and drops classes with no qualified name.
        return (setOf<String?>(null) + ClassInheritorsSearch.search(targetClass, scope, true, true, false)
            .findAll()
            .mapNotNull { it.qualifiedName })
            .toCollection(LinkedHashSet())
    }

    override fun doGetValue(): String? {
        return (model as EntityAttributePsi).targetEntityFqn
    }

    override fun setValueAndCommitToPsi(attributeModel: EntityAttributeModel, value: String?) {
        attributeModel.targetEntityFqn = value
    }

    override fun getRenderer(): ListCellRenderer<*> {
        return JpbComboBoxWithComment.ItemWithCommentTextRenderer(JpbComboBoxWithComment.renderer<String?> {
            // For com.example.Order the text is Order and the comment com.example; a name without
            // a dot appears whole in both, and null shows as empty.
            textProvider = { it?.substringAfterLast(".") ?: "" }
            commentProvider = { it?.substringBeforeLast(".") ?: "" }
        })
    }
}
