package com.telsaria.ampsbb.msg

import org.jetbrains.annotations.NonNls

/**
 * Base name lacks the Bundle suffix; properties file must match exactly.
 */
@NonNls
private const val BUNDLE = "messages.SpringExperimental"
