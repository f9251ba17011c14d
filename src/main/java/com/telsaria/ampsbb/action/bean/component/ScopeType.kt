/*
 * Lists the selectable bean scopes, each with its Spring scope name as text.
 */
package com.telsaria.ampsbb.action.bean.component

enum class ScopeType(val text: String) {
    SINGLETON("singleton"),
    PROTOTYPE("prototype"),
    SESSION("session"),
    REQUEST("request")
}
