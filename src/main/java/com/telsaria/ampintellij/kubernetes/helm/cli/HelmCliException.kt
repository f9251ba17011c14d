/*
 * Unchecked base exception for Helm CLI failures, extended by HelmCreateException.
 */
package com.telsaria.ampintellij.kubernetes.helm.cli

open class HelmCliException(message: String) : RuntimeException(message)
