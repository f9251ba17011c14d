/*
 * A read-only inspector row that shows the repository method's full return type in presentable
 * form. Edits are ignored.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle

class FullReturnRepoMethodTypeItem(private val method: RepositoryMethodPsi): RepositoryMethodItem<String>(method) {

    override fun getName(): String = EntityResourceBundle.message("return.type")

    override fun doGetValue(): String? = method.fullReturnType?.presentableText

    override fun setValue_(value: String?) {
    }
}
