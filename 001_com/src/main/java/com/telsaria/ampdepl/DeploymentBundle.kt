package com.telsaria.ampdepl

import org.jetbrains.annotations.NonNls

/**
 * Resource bundle path for the deployment message keys.
 */
@NonNls
private const val BUNDLE = "messages.AmplicodeDeploymentBundle"
