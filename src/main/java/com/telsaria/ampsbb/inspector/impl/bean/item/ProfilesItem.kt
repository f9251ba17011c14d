/*
 * Binds a bean class's profile names to a string cell, read through BeanParser and written through
 * BeanWriter within a write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampsbb.inspector.impl.bean.SpringComponentInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project

class ProfilesItem(project: Project, model: SpringComponentInspectorModel) : StringPTableItem<SpringComponentInspectorModel>(model) {

    private val beanParser = BeanParser.getInstance(project)

    override fun getName() = SpringBundle.message("profile")

    override fun doGetValue(): String {
        val psiClass = model.psiClass
        return if (psiClass != null)
            // Joins with a bare comma, so [dev, prod] shows as "dev,prod"; with no class the cell
            // is empty.
            beanParser.getProfiles(psiClass).joinToString(",")
        else
            ""
    }

    override fun setValue_(value: String) {
        // "dev, ,prod" becomes [dev, prod], since entries are trimmed and blanks dropped before
        // the write.
        val roles = value.split(",").map { it.trim() }.filter { it.isNotBlank() }
        WriteCommandAction.runWriteCommandAction(project) {
            // A missing class ends only the lambda, so nothing is written.
            val psiClass = model.psiClass ?: return@runWriteCommandAction
            BeanWriter.getInstance(psiClass)?.setBeanProfiles(psiClass, roles)
        }
    }
}
