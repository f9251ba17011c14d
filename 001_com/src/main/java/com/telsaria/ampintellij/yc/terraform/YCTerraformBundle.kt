package com.telsaria.ampintellij.yc.terraform

import org.jetbrains.annotations.NonNls

/**
 * Base name of the message bundle files.
 */
@NonNls
private const val BUNDLE_FQN = "messages.YCTerraformBundle"
