package com.telsaria.ampsbb.service

/**
 * These messages hold HTML markup, so they must be shown where HTML renders.
 */
internal const val PREPOST_WARNING = "<b>prePostEnabled</b> attribute is not enabled in <i>@EnableGlobalMethodSecurity</i> annotation"
internal const val SECURED_WARNING = "<b>securedEnabled</b> attribute is not enabled in <i>@EnableGlobalMethodSecurity</i> annotation"
internal const val JSR_250_WARNING = "<b>jsr250Enabled</b> attribute is not enabled in <i>@EnableGlobalMethodSecurity</i> annotation"
