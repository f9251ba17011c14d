package com.telsaria.ampsbb.inspector.impl.bean.security

/**
 * Example: "accessDecisionManager" becomes "authorizeRequests.accessDecisionManager".
 */
internal fun String.authorizeRequests(): String = "authorizeRequests.$this"
