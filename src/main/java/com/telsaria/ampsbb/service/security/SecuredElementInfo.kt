/*
 * Wraps a PSI element, cast to a modifier-list owner or null, together with its changeable list of
 * authorities.
 */
package com.telsaria.ampsbb.service.security

import com.telsaria.ampjpb.util.PsiBased
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifierListOwner

open class SecuredElementInfo(psiElement: PsiElement?, var authorities: List<EndpointAuthority> = emptyList()) :
    PsiBased<PsiModifierListOwner>(psiElement as? PsiModifierListOwner?) {

    /**
     * True only if some warning-free authority has a secured permission scope. Empty authorities
     * give false.
     */
    fun isSecured(): Boolean =
        authorities
            .filter { it.warnings.isEmpty() }
            .any { authority -> authority.permissionScope.secured }
}
