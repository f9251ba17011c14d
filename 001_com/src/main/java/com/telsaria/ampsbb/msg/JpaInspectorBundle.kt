package com.telsaria.ampsbb.msg

import org.jetbrains.annotations.NonNls

/**
 * Resource bundle base name, resolved on the classpath as messages/JpaInspectorBundle.properties.
 */
@NonNls
private const val BUNDLE = "messages.JpaInspectorBundle"
