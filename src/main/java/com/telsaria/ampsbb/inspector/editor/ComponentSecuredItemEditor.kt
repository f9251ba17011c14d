/*
 * Completion editor for role-secured items. It builds a RolesCompletionProvider and, on every
 * property change, passes it the item as a RoleSecuredItem so the role suggestions fit that item;
 * both casts fail for other types.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampsbb.inspector.impl.bean.item.RoleSecuredItem
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider

class ComponentSecuredItemEditor(
    project: Project
) : BaseCompletionEditor<TextFieldCompletionProvider>(project) {
    override fun getCompletionProvider(): TextFieldCompletionProvider {
        return RolesCompletionProvider(project)
    }

    override fun initProvider(provider: TextFieldCompletionProvider, item: InspectorModelItem<*, *>) {
        (provider as RolesCompletionProvider).updateVariants(item as RoleSecuredItem)
    }
}
