/*
 * Removes the key with the given name from whichever mapping it is invoked on, by way of
 * StudioYamlPsiUtil.deleteKey.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLMapping

internal class DeleteFieldMapping(private val name: String) : (YAMLMapping) -> Unit {
    override fun invoke(mapping: YAMLMapping) {
        with(StudioYamlPsiUtil) {
            mapping.deleteKey(name)
        }
    }
}
