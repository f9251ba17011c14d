/*
 * Appends each string as a text item, in list order; an empty list adds nothing.
 * ServiceFieldSequenceUpdate uses it to fill its child sequence.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addTextItem
import org.jetbrains.yaml.psi.YAMLSequence

internal class ServiceFieldSequenceItemsUpdate(private val value: List<String>) :
    (YAMLSequence) -> Unit {
    override fun invoke(sequence: YAMLSequence) {
        value.forEach { sequence.addTextItem(it) }
    }
}
