package com.telsaria.ampintellij.kubernetes

import org.jetbrains.annotations.NonNls

/**
 * Marks the bundle path as non-localizable, so it is never flagged for translation.
 */
@NonNls
private const val BUNDLE = "messages.AmplicodeKubernetesBundle"
