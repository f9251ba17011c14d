/*
 * Text field editor with profile completion; each time an item is bound, initProvider refreshes
 * the provider's profile list from that item.
 */
package com.telsaria.ampsbb.inspector.editor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampsbb.inspector.impl.bean.item.ProfilesItem
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider

class ProfilesItemEditor(project: Project) : BaseCompletionEditor<TextFieldCompletionProvider>(project) {

    override fun getCompletionProvider(): TextFieldCompletionProvider = ProfilesCompletionProvider(project)

    /**
     * The casts throw unless the item is a ProfilesItem and the provider came from
     * getCompletionProvider.
     */
    override fun initProvider(provider: TextFieldCompletionProvider, item: InspectorModelItem<*, *>) {
        (provider as ProfilesCompletionProvider).updateVariants(item as ProfilesItem)
    }
}
