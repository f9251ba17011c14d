package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * A null or empty list removes the key entirely rather than leaving an empty sequence behind.
 */
internal class ServiceFieldSequenceUpdate(private val value: List<String>?, private val name: String) :
    (YAMLMapping) -> Unit {
    override fun invoke(mapping: YAMLMapping) {
        if (value.isNullOrEmpty()) {
            StudioYamlPsiUtil.deleteKey(mapping, name)
        } else {
            StudioYamlPsiUtil.setChildSequence(
                mapping,
                name,
                ComposeServiceWriter.PROPERTIES_ORDER,
                ServiceFieldSequenceItemsUpdate(value)
            )
        }
    }
}
