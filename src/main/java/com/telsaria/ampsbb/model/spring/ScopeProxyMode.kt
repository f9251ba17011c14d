/*
 * Proxy modes that setScopeProxyMode can write onto a bean scope.
 */
package com.telsaria.ampsbb.model.spring

enum class ScopeProxyMode {
    DEFAULT,
    NO,
    INTERFACES,
    TARGET_CLASS;
}
