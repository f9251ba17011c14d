/*
 * Builds the inspector table and header for one Kafka properties method. createPTableItems reads
 * the method's type once and picks one of two fixed item lists. Each item receives this model, so
 * it can reach propertiesMethod and project. getPresentation labels the inspector with the same
 * type. Both methods read the type under ReadAction.compute, which takes the platform read lock,
 * so callers need not already hold read access.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector

import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaBatchSizeConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaClientDnsConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaClientIdConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaConnectionsMaxIdleConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaDeliveryTimeoutConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaEnableAutoCommitConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaFetchMaxBytesConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaFetchMinBytesConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaGroupConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaHeartBeatIntervalConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaKeyDeserializerItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaKeySerializerItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaLingerTimeOutConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaMaxRequestSizeConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaPartitionAssignorItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaReconnectBackoffConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaReconnectBackoffMaxConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaRetryBackoffConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaServersConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaSessionTimeoutConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaTransactionalConfigurationItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaValueDeserializerItem
import com.telsaria.ampsbb.kafka.configuration.inspector.item.KafkaValueSerializerItem
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project

/**
 * propertiesMethod is the method whose settings the items show. project may be null and reaches
 * the items only through this model.
 */
class KafkaConfigurationInspectorModel(val propertiesMethod: KafkaPropertiesMethod, override val project: Project?) : SpringInspectorModel {
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        val result = mutableListOf<PTableItem<*>>()

        // The type is read once so both branches below see the same value. A null type falls to
        // the else branch, so an unknown type gets the consumer items.
        val type = ReadAction.compute<KafkaPropertiesMethod.Type?, RuntimeException> { propertiesMethod.type }

        // The servers item is added before the branch, so it heads the list for every type.
        result += KafkaServersConfigurationItem(this)

        // Only PRODUCER takes this branch. Its 13 items follow servers, giving 14 entries. Client
        // DNS, max idle, reconnect backoff max and retry backoff also appear in the consumer list,
        // but reconnect backoff and the serializers appear only here.
        if (type == KafkaPropertiesMethod.Type.PRODUCER) {
            result += KafkaKeySerializerItem(this)
            result += KafkaValueSerializerItem(this)
            result += KafkaClientIdConfigurationItem(this)
            result += KafkaBatchSizeConfigurationItem(this)
            result += KafkaClientDnsConfigurationItem(this)
            result += KafkaConnectionsMaxIdleConfigurationItem(this)
            result += KafkaDeliveryTimeoutConfigurationItem(this)
            result += KafkaLingerTimeOutConfigurationItem(this)
            result += KafkaMaxRequestSizeConfigurationItem(this)
            result += KafkaReconnectBackoffConfigurationItem(this)
            result += KafkaReconnectBackoffMaxConfigurationItem(this)
            result += KafkaRetryBackoffConfigurationItem(this)
            result += KafkaTransactionalConfigurationItem(this)
        } else {
            // Every other type, including null, gets the consumer list: group, auto commit,
            // deserializers, assignor, fetch sizes, session and heartbeat timing, plus the shared
            // connection items. That is 13 after servers, so 14 entries as well.
            result += KafkaGroupConfigurationItem(this)
            result += KafkaEnableAutoCommitConfigurationItem(this)
            result += KafkaKeyDeserializerItem(this)
            result += KafkaValueDeserializerItem(this)
            result += KafkaPartitionAssignorItem(this)
            result += KafkaFetchMinBytesConfigurationItem(this)
            result += KafkaFetchMaxBytesConfigurationItem(this)
            result += KafkaClientDnsConfigurationItem(this)
            result += KafkaSessionTimeoutConfigurationItem(this)
            result += KafkaHeartBeatIntervalConfigurationItem(this)
            result += KafkaConnectionsMaxIdleConfigurationItem(this)
            result += KafkaReconnectBackoffMaxConfigurationItem(this)
            result += KafkaRetryBackoffConfigurationItem(this)
        }

        // A new list is built on every call, and the model keeps none of the items.
        return result
    }

    override fun getPresentation(): InspectorModel.InfoPresentation {
        val type = ReadAction.compute<KafkaPropertiesMethod.Type?, RuntimeException> { propertiesMethod.type }
        // The first argument is the type's toString, or an empty string when the type is null. The
        // "Kafka Configuration" text and the message queue node icon are the same for every
        // method.
        return InspectorModel.InfoPresentation(type?.toString() ?: "", "Kafka Configuration", SpringIcons.MessageQueues.nodeIcon)
    }

}
