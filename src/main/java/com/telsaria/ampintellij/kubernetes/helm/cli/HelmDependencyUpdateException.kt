/*
 * A separate HelmCliException subtype, so it can be caught on its own.
 */
package com.telsaria.ampintellij.kubernetes.helm.cli

class HelmDependencyUpdateException(message: String) : HelmCliException(message)
