/*
 * Replaces or removes a list-valued service field: a non-empty list becomes a child sequence under
 * the name, passing PROPERTIES_ORDER, filled by ServiceFieldSequenceItemsUpdate.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.deleteKey
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.setChildSequence
import org.jetbrains.yaml.psi.YAMLMapping

internal class ServiceFieldSequenceUpdate(private val value: List<String>?, private val name: String) :
    (YAMLMapping) -> Unit {
    override fun invoke(mapping: YAMLMapping) {
        // Null and empty are treated alike, so emptyList() deletes the key rather than leaving an
        // empty sequence.
        if (value.isNullOrEmpty()) {
            mapping.deleteKey(name)
        } else {
            mapping.setChildSequence(
                name,
                ComposeServiceWriter.PROPERTIES_ORDER,
                ServiceFieldSequenceItemsUpdate(value)
            )
        }
    }
}
