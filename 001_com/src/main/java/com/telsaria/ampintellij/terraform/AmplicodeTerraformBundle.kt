package com.telsaria.ampintellij.terraform

import org.jetbrains.annotations.NonNls

/**
 * Resource bundle base name; the messages properties file must live at this classpath path.
 */
@NonNls
private const val BUNDLE_FQN = "messages.AmplicodeTerraformBundle"
