package com.telsaria.training

import org.jetbrains.annotations.NonNls

/**
 * Base name of the resource bundle: messages/AmplicodeTrainingBundle.properties on the classpath.
 */
@NonNls
internal const val BUNDLE = "messages.AmplicodeTrainingBundle"
