/*
 * Implements the security extension for Spring code. An annotation qualifies if it is one of the
 * known request-mapping annotations or the @Service stereotype, and endpoint info comes from the
 * project's SecurityService.
 */
package com.telsaria.ampsbb.codeinsight.security

import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.service.security.SecuredElementInfo
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiModifierListOwner

class SpringBuddySecurityInlayProviderExtension : SecurityInlayProviderExtension {

    override fun isInlayPresentationAnnotation(annotation: PsiAnnotation): Boolean {
        return isRequestMapping(annotation) || isServiceAnnotation(annotation)
    }

    override fun findEndpointInfo(element: PsiModifierListOwner): SecuredElementInfo? {
        val project = element.project
        val securityService = SecurityService.getInstance(project)
        // Only the first record is used; an empty result yields null.
        return securityService.securedElementInfo(element).firstOrNull()
    }

    private fun isRequestMapping(annotation: PsiAnnotation) =
            SpringClasses.ControllerAnnotations.requestMappingAnnotationsMap.any { it.first == annotation.qualifiedName }

    private fun isServiceAnnotation(annotation: PsiAnnotation) =
            "org.springframework.stereotype.Service" == annotation.qualifiedName

}
