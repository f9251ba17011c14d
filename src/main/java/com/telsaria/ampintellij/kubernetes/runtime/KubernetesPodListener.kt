/*
 * Defines callbacks for pod added, modified and deleted events on a cluster, shared over the
 * application message bus under one topic. Producers notify every subscriber through
 * syncPublisher, and subscribers can extend Adapter to override only the events they need.
 */
package com.telsaria.ampintellij.kubernetes.runtime

import com.telsaria.ampintellij.kubernetes.helm.view.resources.KubernetesCluster
import com.intellij.util.application
import com.intellij.util.messages.Topic
import io.fabric8.kubernetes.api.model.Pod
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

interface KubernetesPodListener {
    fun podAdded(pod: Pod, cluster: KubernetesCluster)

    fun podModified(pod: Pod, cluster: KubernetesCluster)

    fun podDeleted(pod: Pod, cluster: KubernetesCluster)

    open class Adapter : KubernetesPodListener {

        override fun podAdded(pod: Pod, cluster: KubernetesCluster) {
        }

        override fun podModified(pod: Pod, cluster: KubernetesCluster) {
        }

        override fun podDeleted(pod: Pod, cluster: KubernetesCluster) {
        }
    }

    companion object {
        @JvmField
        val TOPIC: Topic<KubernetesPodListener> = Topic.create("Amplicode Kubernetes Pod Listener", KubernetesPodListener::class.java)

        /**
         * Calls on the returned publisher run each subscriber's handler synchronously on the
         * calling thread.
         */
        @JvmStatic
        fun syncPublisher(): KubernetesPodListener = application.messageBus.syncPublisher(TOPIC)
    }
}
