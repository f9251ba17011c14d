/*
 * Presents the profiles of the model's bean method as one comma-separated string. Reading joins
 * the parsed list for display, and writing splits the edited text back into a list that the bean
 * writer applies inside a write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.method.item

import com.telsaria.ampsbb.inspector.impl.bean.method.BeanMethodInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction

class BeanMethodProfilesItem(model: BeanMethodInspectorModel) : StringPTableItem<BeanMethodInspectorModel>(model) {
    private val beanParser = BeanParser.getInstance(project)

    override fun getName(): String {
        return SpringBundle.message("profile")
    }

    override fun doGetValue(): String? {
        return model.psiMethod?.let { beanParser.getProfiles(it).joinToString(", ") }
    }

    override fun setValue_(value: String) {
        // Example: " dev, ,prod " becomes [dev, prod], and blank input gives an empty list.
        val roles: List<String> = value.split(",").map { it.trim() }.filter { it.isNotBlank() }

        WriteCommandAction.runWriteCommandAction(project) {
            model.psiMethod?.let { BeanWriter.getInstance(it)?.setBeanProfiles(it, roles) }
        }
    }
}
