/*
 * Gives the query attribute an inspector row with no editable value. Its button moves the editor
 * to the query attribute of the model element.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.nq

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.EntityNamedQueryModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.SdObjectModelItem
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.util.PsiNavigateUtil

class NamedQueryQueryItem(project: Project, model: EntityNamedQueryModel)
    : NamedQueryItem<Any>(project, model), SdObjectModelItem {

    /**
     * The row displays no value, and setValue_ ignores any input.
     */
    override fun doGetValue(): String? = null

    override fun setValue_(value: Any?) {
    }

    override fun getName() = EntityResourceBundle.message("query")

    override fun getEditBtnCaption(): String = "navigate"

    override fun actionPerformed(): Any? {
        navigateToQueryValue()
        return null
    }

    private fun navigateToQueryValue() {
        val namedQueryAnn = model.psiElement ?: return
        val queryAttr = namedQueryAnn.findAttribute("query") as? PsiElement
        // Without a query attribute, navigation falls back to the element itself. Nothing happens
        // when the model has no element.
        val navigatableElem = queryAttr ?: namedQueryAnn
        PsiNavigateUtil.navigate(navigatableElem)
    }
}
