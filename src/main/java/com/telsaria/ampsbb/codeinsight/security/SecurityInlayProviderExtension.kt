/*
 * Declares a project-level extension point that decides which annotations get a security inlay and
 * supplies the secured-element info for an annotated element; callers fetch every registered
 * implementation for a project through getExtensions.
 */
package com.telsaria.ampsbb.codeinsight.security

import com.telsaria.ampsbb.service.security.SecuredElementInfo
import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiModifierListOwner

interface SecurityInlayProviderExtension {

    companion object {

        /**
         * The id string must match the extension point declared in the plugin descriptor, or no
         * implementations will be returned.
         */
        private val EP_NAME =
            ProjectExtensionPointName<SecurityInlayProviderExtension>("com.telsaria.ampsbb.securityInlayProviderExtension")

        fun getExtensions(project: Project): List<SecurityInlayProviderExtension> {
            return EP_NAME.getExtensions(project)
        }
    }

    fun isInlayPresentationAnnotation(annotation: PsiAnnotation): Boolean

    fun findEndpointInfo(element: PsiModifierListOwner): SecuredElementInfo?
}
