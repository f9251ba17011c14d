/*
 * An inspector row that shows no value and offers an "edit..." button. The button opens
 * `RepositoryGraphEditor` for the method, and nothing is stored through `setValue_`.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.SdObjectModelItem

class GraphRepoMethodItem(private val method: RepositoryMethodPsi) : RepositoryMethodItem<Any>(method), SdObjectModelItem {

    override fun getName(): String = EntityResourceBundle.message("graph")

    override fun getEditBtnCaption(): String = "edit..."

    override fun doGetValue(): String? = null

    override fun actionPerformed(): Any? {
        // This assumes the row's `model` is a `RepositoryMethodPsi`. The cast fails for any other
        // model.
        RepositoryGraphEditor(model as RepositoryMethodPsi).show()
        return null
    }

    override fun setValue_(value: Any?) {}
}
