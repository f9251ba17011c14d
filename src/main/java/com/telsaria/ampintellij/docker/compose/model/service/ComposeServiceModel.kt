/*
 * Represents one service of a compose file as a read-only view, with a Mutable data class as its
 * editable implementation. mutable() turns any implementation into a Mutable, giving each
 * top-level list and map a fresh container and converting nested models through their own
 * mutable() methods. findParent() follows the extends reference to another service, and merged
 * exposes a MergedComposeServiceModel built from the Mutable itself.
 */
package com.telsaria.ampintellij.docker.compose.model.service

import com.telsaria.ampintellij.docker.compose.model.ServiceRestartPolicy

interface ComposeServiceModel {
  val image: String?
  val build: ServiceBuildModel?
  val ports: List<ServicePortModel>
  val envs: Map<String, String>
  val volumes: List<ServiceVolumeModel>
  val labels: Map<String, String>
  val dependsOns: List<ServiceDependsOnModel>
  val usedIn: List<String>
  val restartPolicy: ServiceRestartPolicy?
  val healthCheck: ServiceHealthCheckModel?
  val command: List<String>
  val ulimits: UlimitsModel?
  val networkMode: String?
  val networks: List<ServiceNetworkModel>
  val profiles: List<String>
  val entrypoint: String?
  val extends: Extends?
  val envFile: List<ServiceEnvFileModel>
  val merged: ComposeServiceModel

  /**
   * Returns the first port whose target equals containerPort, or null if none matches; a null
   * argument matches only a port whose target is null.
   */
  fun findPort(containerPort: Int?) = ports.find { it.target == containerPort }
  fun findVolumeByTarget(target: String?) = volumes.find { it.target == target }
  /**
   * Yields null when extends is absent or when either resolution step returns null.
   */
  fun findParent() = extends?.resolveService()?.composeService

  /**
   * Adding to or removing from the copy's lists and maps leaves this model's collections
   * unchanged, but usedIn, ulimits and extends are passed as the same references.
   */
  fun mutable() = Mutable(
    image,
    build?.mutable(),
    ports.map { it.mutable() }.toMutableList(),
    envs.toMutableMap(),
    volumes.map { it.mutable() }.toMutableList(),
    labels.toMutableMap(),
    dependsOns.map { it.mutable() }.toMutableList(),
    usedIn,
    restartPolicy,
    healthCheck?.mutable(),
    command.toMutableList(),
    ulimits,
    networkMode,
    networks.map { it.mutable() }.toMutableList(),
    profiles.toMutableList(),
    entrypoint,
    extends,
    envFile.map { it.mutable() }.toMutableList()
  )

  data class Mutable(
    override var image: String? = null,
    override var build: ServiceBuildModel.Mutable? = null,
    override var ports: MutableList<ServicePortModel.Mutable> = mutableListOf(),
    override var envs: MutableMap<String, String> = mutableMapOf(),
    override var volumes: MutableList<ServiceVolumeModel.Mutable> = mutableListOf(),
    override var labels: MutableMap<String, String> = mutableMapOf(),
    override var dependsOns: MutableList<ServiceDependsOnModel.Mutable> = mutableListOf(),
    override var usedIn: List<String> = mutableListOf(),
    override var restartPolicy: ServiceRestartPolicy? = null,
    override var healthCheck: ServiceHealthCheckModel.Mutable? = null,
    override var command: MutableList<String> = mutableListOf(),
    override var ulimits: UlimitsModel? = null,
    override var networkMode: String? = null,
    override var networks: MutableList<ServiceNetworkModel.Mutable> = mutableListOf(),
    override var profiles: MutableList<String> = mutableListOf(),
    override var entrypoint: String? = null,
    override val extends: Extends? = null,
    override val envFile: MutableList<ServiceEnvFileModel> = mutableListOf()
  ) : ComposeServiceModel {
    // Built on first access and cached, so every later read returns the same instance.
    override val merged by lazy { MergedComposeServiceModel(this) }
    // Calling mutable() on a Mutable returns the same object rather than a copy, so edits affect
    // the original.
    override fun mutable() = this
  }
}
