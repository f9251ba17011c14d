/*
 * Shows a class recognized as a web security configuration in the inspector. The class is held
 * through a smart pointer, so the model outlives edits and reports itself expired once the class
 * is gone. Its table has one "HTTP Security" group, filled from a nested HttpSecurity model. The
 * presentation shows the class name, a fixed title and the class icon.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

open class WebSecurityConfigurerInspectorModel(psiClass: PsiClass) : SpringInspectorModel {
    /**
     * Resolves to null once the class is deleted or no longer valid, and isExpired reports exactly
     * that.
     */
    private val classPointer: SmartPsiElementPointer<PsiElement> = psiClass.createSmartPointer()

    /**
     * The cast fails when the pointer no longer resolves, so callers should check isExpired before
     * using it.
     */
    val psiClass: PsiClass
        get() = classPointer.element as PsiClass

    override fun getPsiElement(): PsiElement = psiClass

    override fun isExpired(): Boolean = classPointer.element == null

    private val securityService: SecurityService = psiClass.project.service()

    /**
     * Built once per model, so the provider can set a selection on this same instance and later
     * table builds reuse it.
     */
    val httpSecurityInspectorModel: HttpSecurityInspectorModel = HttpSecurityInspectorModel(psiClass)

    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> = buildPTableItems {

        // The group's flag is true only when the security service finds at least one method for
        // the HttpSecurity type in this class.
        group("HTTP Security",
                !securityService.findConfigureMethods(psiClass, "org.springframework.security.config.annotation.web.builders.HttpSecurity").isEmpty()) {
            items(httpSecurityInspectorModel.createPTableItems(refreshHandler))
        }

    }

    override fun getPresentation(): InspectorModel.InfoPresentation = InspectorModel.InfoPresentation(
            psiClass.name!!,
            "Web Security Configuration",
            psiClass.getIcon(0)
    )
}
