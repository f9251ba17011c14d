/*
 * Enumerates the HTTP methods offered for a request rule, with All using a localized label. No
 * constant passes a description, so it stays null.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.telsaria.ampjpb.ui.Presentable
import com.telsaria.ampsbb.msg.SpringSecurityBundle

enum class RequestMethod(override val text: String,
                                  override val description: String? = null) : Presentable {
    Get("GET"),
    Post("POST"),
    Put("PUT"),
    Patch("PATCH"),
    Delete("DELETE"),
    Head("HEAD"),
    Options("OPTIONS"),
    Trace("TRACE"),
    All(SpringSecurityBundle.message("security.wizard.authorization.request.method"))

}
