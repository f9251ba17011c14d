/*
 * Chooses host ports to publish for container ports so they avoid ports already published by the
 * compose file's merged services. getOccupiedPorts gathers every published port value.
 * computePublishPort steps a target port upward past those values, and the computePort and
 * computePorts overloads pair each result with its container port. Each port is resolved against
 * the compose file as it stands, so ports chosen earlier in the same batch are not counted as
 * taken.
 */
package com.telsaria.ampintellij.docker.container.util

import com.telsaria.ampintellij.docker.compose.model.service.PortValue
import com.telsaria.ampintellij.docker.compose.model.service.ServicePortModel
import com.telsaria.ampintellij.docker.compose.psi.ComposeFile

object PortPublisher {

    /**
     * Only entries with a non-null value are compared here, while computePublishPort tests every
     * entry with contains.
     */
    fun isPortOccupied(composeFile: ComposeFile, port: Int): Boolean {
        return getOccupiedPorts(composeFile).mapNotNull { it.value }.contains(port)
    }

    /**
     * A null publishPort gives a null published port.
     */
    fun computePort(composeFile: ComposeFile, containerPort: Int, publishPort: Int?): ServicePortModel.Mutable {
        return ServicePortModel.Mutable(containerPort, computePublishPort(publishPort, composeFile))
    }

    fun computePort(composeFile: ComposeFile, containerPort: Int): ServicePortModel.Mutable {
        return ServicePortModel.Mutable(containerPort, computePublishPort(containerPort, composeFile))
    }

    fun computePorts(composeFile: ComposeFile, vararg ports: Int): List<ServicePortModel.Mutable> {
        return ports.map { port -> computePort(composeFile, port) }
    }

    fun computePorts(composeFile: ComposeFile, ports: List<Int>): List<ServicePortModel.Mutable> {
        return ports.map { port -> computePort(composeFile, port) }
    }

    /**
     * Example: with 8080 and 8081 published, a target of 8080 yields 8082, and a free target comes
     * back unchanged.
     */
    fun computePublishPort(targetPort: Int?, composeFile: ComposeFile): Int? {
        if(targetPort == null){
            return null
        }
        val occupiedPorts = getOccupiedPorts(composeFile)

        // Step up from the target port until one is not taken by any published port range
        var hostPort: Int = targetPort
        while (occupiedPorts.any { portRange -> portRange.contains(hostPort) }) {
            hostPort++
        }
        return hostPort
    }

    /**
     * Services without ports add nothing, and port entries whose published value is null are
     * dropped.
     */
    private fun getOccupiedPorts(composeFile: ComposeFile): List<PortValue> {
        return composeFile.mergedServices.values.map { service -> service.composeService }
            .map { service -> service.ports }
            .flatten()
            .mapNotNull { port -> port.published }
    }
}
