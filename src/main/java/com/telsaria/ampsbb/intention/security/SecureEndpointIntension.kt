/*
 * Offered whenever the caret element has an enclosing UAST method. invoke asks each
 * SecurityInlayProviderExtension for endpoint info on that method and falls back to a plain
 * SecuredElementInfo before the dialog opens.
 */
package com.telsaria.ampsbb.intention.security

import com.telsaria.ampsbb.codeinsight.security.SecurityInlayProviderExtension
import com.telsaria.ampsbb.facet.security.action.showSecuredDialog
import com.telsaria.ampsbb.service.security.SecuredElementInfo
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getUastParentOfType

/**
 * "@Secured..." on the bean method at the caret (an endpoint or service method): opens the secured
 * dialog with the authorities the method already has and writes the chosen ones on it.
 */
class SecureEndpointIntension : PsiElementBaseIntentionAction() {

    override fun getFamilyName(): String = "Secure endpoint"

    override fun getText(): String = "@Secured..."

    override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean = method(element) != null

    override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
        val method = method(element) ?: return
        // The first extension that returns non-null wins, so the order of the extensions decides
        // which info is used.
        val securedElementInfo = SecurityInlayProviderExtension.getExtensions(project)
            .firstNotNullOfOrNull { it.findEndpointInfo(method) } ?: SecuredElementInfo(method)
        showSecuredDialog(project, method, securedElementInfo)
    }

    /**
     * false, so invoke does not run inside a write action, because it shows a modal dialog.
     */
    override fun startInWriteAction(): Boolean = false

    /**
     * Goes through UAST, so Kotlin methods count too; javaPsi gives the PsiMethod that the dialog
     * takes.
     */
    private fun method(element: PsiElement): PsiMethod? = element.getUastParentOfType(UMethod::class.java)?.javaPsi
}
