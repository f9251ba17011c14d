/*
 * Shows and edits a bean class's depends-on names as one comma-separated table cell, and offers
 * completion candidates for it. Reads go through BeanParser on the model's current class. Writes
 * go through BeanWriter inside a write command. When the model has no class, reads give an empty
 * text or list and writes change nothing.
 */
package com.telsaria.ampsbb.inspector.impl.bean.item

import com.telsaria.ampsbb.inspector.impl.bean.SpringComponentInspectorModel
import com.telsaria.ampsbb.inspector.items.DefaultCompletionPTableItem
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.model.spring.BeanWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project

class DependsOnItem(
    project: Project,
    model: SpringComponentInspectorModel
) : SpringInspectorModelItem<SpringComponentInspectorModel, String>(model), DefaultCompletionPTableItem<String> {

    private val beanParser = BeanParser.getInstance(project)

    override fun getName() = SpringBundle.message("depends.on")

    /**
     * Joins the parsed names with ", ", so [a, b] shows as "a, b"; with no class the cell is
     * empty.
     */
    override fun doGetValue(): String {
        val psiClass = model.psiClass
        return if (psiClass != null)
            beanParser.getDependsOn(psiClass).joinToString(", ")
        else
            ""
    }

    override fun setValue_(value: String) {
        // " a , ,b" becomes [a, b], since names are trimmed and blank entries dropped.
        val beans = value.split(",").map { it.trim() }.filter { it.isNotBlank() }
        val psiClass = model.psiClass ?: return
        WriteCommandAction.runWriteCommandAction(project) {
            BeanWriter.getInstance(psiClass)?.setDependsOn(psiClass, beans)
        }
    }

    override val candidates: List<String> get() {
        val psiClass = model.psiClass
        return if (psiClass != null)
            beanParser.getDependencies(psiClass.resolveScope) ?: emptyList()
        else
            emptyList()
    }
}
