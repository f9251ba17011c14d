/*
 * Applies one named scalar to a service mapping through setOrDelete, passing
 * ComposeServiceWriter.PROPERTIES_ORDER along with the name and the possibly null value.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setOrDelete
import org.jetbrains.yaml.psi.YAMLMapping

internal class ServiceFieldScalarUpdate(private val name: String, private val value: String?) :
    (YAMLMapping) -> Unit {
    override fun invoke(mapping: YAMLMapping) {
        mapping.setOrDelete(name, value, ComposeServiceWriter.PROPERTIES_ORDER)
    }
}
