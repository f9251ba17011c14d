/*
 * Servlet filter dispatcher types, each paired with its lowercase value string.
 */
package com.telsaria.ampsbb.facet.security

enum class FilterDispatcherType(val value: String) {
    FORWARD("forward"),
    INCLUDE("include"),
    REQUEST("request"),
    ASYNC("async"),
    ERROR("error");
}
