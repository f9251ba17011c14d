/*
 * Supplies an EndpointUrlReference for a PSI element that UrlPathHelper recognizes as a URL place,
 * so the string can link to an endpoint. It returns no references while the project is disposed or
 * indexing, when the element's module is not Spring Web, or when
 * HProjectUtils.hasUltimateSubscription() is true.
 */
package com.telsaria.ampsbb.reference

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.util.SpringUtil
import com.telsaria.ampsbb.util.UrlPathHelper
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext

class PsiEndpointUrlReferenceProvider : PsiReferenceProvider() {

    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val project = element.project
        if (project.isDisposed || DumbService.isDumb(project) || !SpringUtil.isSpringWeb(project, element.module())) {
            return PsiReference.EMPTY_ARRAY
        }
        if(HProjectUtils.hasUltimateSubscription()){
            return PsiReference.EMPTY_ARRAY
        }
        // A null place means the element is not in a URL position, which gives an empty array.
        val urlPlace = UrlPathHelper.getPlace(element) ?: return PsiReference.EMPTY_ARRAY
        return arrayOf(EndpointUrlReference(
                element,
                urlPlace
        ))
    }
}
