/*
 * Declares the resource bundle name used for this package's localized messages.
 */
package com.telsaria.ampsbb.kubernetes

import org.jetbrains.annotations.NonNls

@NonNls
private val BUNDLE: @NonNls String = "messages.KubernetesSpringBundle"
