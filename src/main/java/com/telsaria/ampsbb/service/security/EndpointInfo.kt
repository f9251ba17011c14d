/*
 * Describes one endpoint: a url, an optional group prefix, a scope, an optional request mapping
 * and its request methods. fullUrl joins the group and the url into one path with a leading slash.
 * Equality and the hash use only that full path and the set of methods. Because of this, the order
 * and duplicates of methods do not matter, and neither does how the path is split between group
 * and url. toUrlPath normalizes each part before joining.
 */
package com.telsaria.ampsbb.service.security

import com.telsaria.ampjpb.util.PsiBased
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.telsaria.ampsbb.model.spring.controller.RequestMethod
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifierListOwner
import java.util.Objects

class EndpointInfo(
        val url: String,
        val group: String?,
        val scope: EndpointScope,
        psiElement: PsiElement?,
        val requestMapping: RequestMapping? = null,
        method: List<RequestMethod> = emptyList()
) : PsiBased<PsiModifierListOwner>(psiElement as? PsiModifierListOwner) {
    companion object {
        val DATA_KEY: DataKey<EndpointInfo> = DataKey.create("io.amplicode.endpointInfo.data.key")
    }

    /**
     * equals and hashCode read this list, so changing it while the object sits in a hash set or
     * map breaks lookups.
     */
    var method = method

    @SuppressWarnings("ReturnCount")
    fun fullUrl(): String {
        val builder = StringBuilder()
        if (group != null) {
            val urlPath = group.toUrlPath()
            // The group prefix is skipped when the url already starts with it as whole path
            // segments, so it is never added twice.
            if (url.isBlank() || (url.toUrlPath() != urlPath && !url.toUrlPath().startsWith("$urlPath/"))) {
                builder.append(urlPath)
            }
            if (url.isNotBlank()) {
                // toUrlPath leaves a trailing slash only on the root path, so this check only
                // matters for a group of /.
                if (!urlPath.endsWith("/")) {
                    builder.append("/")
                }
            }
        }
        if (url.isNotBlank()) {
            val urlPath = url.toUrlPath()
            // The leading slash of the url path is dropped when the builder already has one, so no
            // double slash appears.
            if (builder.startsWith("/") && urlPath.startsWith("/")) {
                builder.append(urlPath.substringAfter("/"))
            } else {
                builder.append(urlPath)
            }
        }
        // With no group and a blank url, nothing has been added, so the result is the root path.
        if (builder.isBlank()) {
            builder.append("/")
        }

        return builder.toString()
    }

    fun isMethod() = psiElement is PsiMethod

    override fun equals(other: Any?) =
            if (other is EndpointInfo) {
                fullUrl() == other.fullUrl() && method.toSet() == other.method.toSet()
            } else {
                false
            }

    override fun hashCode() = Objects.hash(fullUrl(), method.toSet())
}

/**
 * Examples: users/ becomes /users, an empty string becomes /, and a//b/ becomes /a//b. Only one
 * trailing slash is removed, and inner slashes are kept.
 */
fun String.toUrlPath(): String {
    var result = this

    if (!result.startsWith("/")) {
        result = "/$result"
    }
    if (result.length > 1 && result.endsWith("/")) {
        result = result.substringBeforeLast("/")
    }

    return result
}
