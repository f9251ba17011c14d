/*
 * Lists the request-matcher kinds offered in the security dialog, pairing display text with the
 * Spring Security builder method that each one generates.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.telsaria.ampjpb.ui.Presentable
import com.telsaria.ampsbb.msg.SpringSecurityBundle

/**
 * builderMethodName is written as is into generated code as the matcher call, for example
 * antMatchers(...).
 */
enum class Matcher(
    override val text: String,
    val builderMethodName: String,
    override val description: String? = null
) : Presentable {
    Ant("Ant", "antMatchers"),
    MVC("MVC", "mvcMatchers"),
    Regex("Regex", "regexMatchers"),
    Request(SpringSecurityBundle.message("security.wizard.authorization.request"), "requestMatchers"),
    DispatcherType(SpringSecurityBundle.message("security.wizard.authorization.dispatcher.type"), "dispatcherTypeMatchers"),
    /**
     * All maps to anyRequest, which PathsMatchingBuilder.AllRequests always calls with no
     * arguments.
     */
    All(SpringSecurityBundle.message("security.wizard.authorization.all.paths"), "anyRequest")
}
