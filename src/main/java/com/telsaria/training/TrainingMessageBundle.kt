package com.telsaria.training

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

/**
 * Base name of the resource bundle: messages/AmplicodeTrainingBundle.properties on the classpath.
 */
@NonNls
internal const val BUNDLE = "messages.AmplicodeTrainingBundle"

/**
 * Texts of the feature suggestion balloons, looked up in [BUNDLE].
 */
internal object TrainingMessageBundle : DynamicBundle(BUNDLE) {
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
