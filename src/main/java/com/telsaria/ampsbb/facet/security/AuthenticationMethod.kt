/*
 * Header, form and query methods; toString captions the raw value via enumCaption.
 */
package com.telsaria.ampsbb.facet.security

import com.telsaria.ampintellij.util.enumCaption

enum class AuthenticationMethod(val value: String) {
    HEADER("header"),
    FORM("form"),
    QUERY("query");

    override fun toString(): String {
        return value.enumCaption()
    }
}
