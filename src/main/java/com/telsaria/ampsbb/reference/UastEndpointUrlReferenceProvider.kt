/*
 * Applies the same endpoint URL lookup to UAST string injection hosts. The project must not be
 * disposed or indexing, the module must be Spring Web, and HProjectUtils.hasUltimateSubscription()
 * must be false. Only then is an EndpointUrlReference built on the host.
 */
package com.telsaria.ampsbb.reference

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.util.SpringUtil
import com.telsaria.ampsbb.util.UrlPathHelper
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.UastInjectionHostReferenceProvider
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UExpression

class UastEndpointUrlReferenceProvider : UastInjectionHostReferenceProvider() {

    override fun getReferencesForInjectionHost(uExpression: UExpression, host: PsiLanguageInjectionHost, context: ProcessingContext): Array<PsiReference> {
        val project = host.project
        if (project.isDisposed || DumbService.isDumb(project) || !SpringUtil.isSpringWeb(project, host.module())) {
            return PsiReference.EMPTY_ARRAY
        }
        if(HProjectUtils.hasUltimateSubscription()){
            return PsiReference.EMPTY_ARRAY
        }
        // UrlPathHelper.getPlace receives the host PSI, not the UExpression. A null result means
        // the host is not in a URL position, so no reference is made.
        val urlPlace = UrlPathHelper.getPlace(host) ?: return PsiReference.EMPTY_ARRAY
        return arrayOf(EndpointUrlReference(
                host,
                urlPlace
        ))
    }
}
