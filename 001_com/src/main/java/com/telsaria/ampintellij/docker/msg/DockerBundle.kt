package com.telsaria.ampintellij.docker.msg

import org.jetbrains.annotations.NonNls

/**
 * Base name of the message bundle resource; marked non-localizable so the key path itself is never
 * flagged for translation.
 */
@NonNls
private const val BUNDLE = "messages.AmplicodeDockerBundle"
