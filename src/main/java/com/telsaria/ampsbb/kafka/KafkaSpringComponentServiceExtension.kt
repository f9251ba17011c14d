/*
 * Spring component service extension whose bean collection always yields an empty sequence, so it
 * adds no Kafka beans to the selectable class descriptors.
 */
package com.telsaria.ampsbb.kafka

import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.service.SpringComponentService
import com.intellij.openapi.project.Project

import kotlin.sequences.Sequence
import kotlin.sequences.emptySequence

class KafkaSpringComponentServiceExtension : SpringComponentService.Extension {

    override fun collectBeans(project: Project): Sequence<SelectClassDescriptor> = emptySequence<SelectClassDescriptor>()

}
