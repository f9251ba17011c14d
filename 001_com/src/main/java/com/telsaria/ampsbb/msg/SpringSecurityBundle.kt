package com.telsaria.ampsbb.msg

import org.jetbrains.annotations.NonNls

/**
 * Base name for Spring Security messages, resolved on the classpath.
 */
@NonNls
private const val BUNDLE = "messages.SpringSecurityBundle"
