/*
 * Contract for configurers that write their model collection into a security method.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampsbb.security.SecurityModel
import org.jetbrains.uast.UMethod

interface HttpSecurityBuilder<T : SecurityModel> {
    fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>)
}
