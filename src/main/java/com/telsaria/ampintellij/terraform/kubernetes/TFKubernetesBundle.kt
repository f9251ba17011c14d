/*
 * Declares the resource bundle name used for this package's Kubernetes message text.
 */
package com.telsaria.ampintellij.terraform.kubernetes

import org.jetbrains.annotations.NonNls

@NonNls
private const val BUNDLE_FQN = "messages.TFKubernetesBundle"
