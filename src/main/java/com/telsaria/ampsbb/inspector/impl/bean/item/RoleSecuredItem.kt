/*
 * Binds the secured roles of the model's annotation holder to a string cell, read through
 * BeanParser and written through BeanWriter inside a write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project

class RoleSecuredItem(
    project: Project,
    model: SpringAnnotationHolderInspectorModel,
    val isAuthority: Boolean = false
) : StringPTableItem<SpringAnnotationHolderInspectorModel>(model) {

    private val beanParser = BeanParser.getInstance(project)

    override fun getName() = SpringBundle.message("secured")

    override fun doGetValue(): String? {
        // Unlike the class-based items, no holder yields null rather than an empty string;
        // otherwise roles are joined with ", ".
        val annotationHolder = model.annotationHolder ?: return null
        return beanParser.getSecuredRoles(annotationHolder).joinToString(", ")
    }

    override fun setValue_(value: String) {
        // "ADMIN, ,USER" becomes [ADMIN, USER]; trimming and dropping blanks let the joined
        // display text be written back unchanged.
        val roles = value.split(",").map { it.trim() }.filter { it.isNotBlank() }
        WriteCommandAction.runWriteCommandAction(project) {
            val annotationHolder = model.annotationHolder ?: return@runWriteCommandAction
            // When no writer exists for the holder, the edit is skipped without notice.
            BeanWriter.getInstance(annotationHolder)
                ?.setBeanRoles(annotationHolder, roles)
        }
    }
}
