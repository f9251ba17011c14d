/*
 * Raised by HelmCreateTask when "helm create" fails, carrying Helm's stderr.
 */
package com.telsaria.ampintellij.kubernetes.helm.cli

class HelmCreateException(message: String) : HelmCliException(message)
