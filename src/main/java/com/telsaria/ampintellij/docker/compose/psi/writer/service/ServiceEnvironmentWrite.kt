/*
 * Writes an environment map as a YAML list of "key=value" text items in the map's iteration order,
 * e.g. key A with value 1 becomes the item A=1.
 */
package com.telsaria.ampintellij.docker.compose.psi.writer.service

import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil.addTextItem
import org.jetbrains.yaml.psi.YAMLSequence

internal class ServiceEnvironmentWrite(private val model: Map<String, String>) : (YAMLSequence) -> Unit {
    override fun invoke(sequence: YAMLSequence) {
        model.map { (key, value) -> "$key=$value" }.forEach { sequence.addTextItem(it) }
    }
}
