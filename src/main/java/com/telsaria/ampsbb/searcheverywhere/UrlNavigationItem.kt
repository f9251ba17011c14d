package com.telsaria.ampsbb.searcheverywhere

import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.navigation.ItemPresentation
import com.intellij.util.text.Matcher
import com.intellij.util.xml.model.gotosymbol.GoToSymbolProvider

/**
 * Navigation item in URL search
 */
class UrlNavigationItem(
    /** Info about an endpoint */
    val endpointInfo: EndpointInfo,

    /** URL of the endpoint */
    val url: String,

    /**
     * Matcher used when filtering this navigation item E.g.: to highlight matches
     */
    var matcher: Matcher? = null
) : GoToSymbolProvider.BaseNavigationItem(endpointInfo.psiElement!!, url, SpringIcons.Security.requestMapping) {

    /**
     * The constructor throws if the endpoint has no PSI element, because the base item needs one
     * to navigate to.
     */
    override fun getPresentation(): ItemPresentation? {
        // Original presentation will be modified to display URL and, optionally, HTTP methods
        val originalPresentation = super.getPresentation() ?: return null

        // Wraps the base presentation so the location can carry the endpoint's HTTP methods.
        return UrlPresentation(originalPresentation, endpointInfo.method)
    }

}
