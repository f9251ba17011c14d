/*
 * Two constants only; code that branches on ScopeType must handle both CLASS and MODULE.
 */
package com.telsaria.ampsbb.frontend.openapi.action

/**
 * What an OpenAPI schema is generated for when it is started on a class: that class only, or every
 * controller of the class's module. The constants are the combo box items of the dialog.
 */
enum class ScopeType {
    CLASS,
    MODULE
}
