/*
 * Presents a service's configuration with the values of the service it extends filled in. Each
 * getter asks findParent for the parent and reads that parent's merged view, so every read
 * recomputes and nothing is cached. Scalars take the child's value when it is non-null. Lists
 * append child entries after the parent's, and maps let child keys overwrite parent keys. A few
 * fields come from the child alone.
 */
package com.telsaria.ampintellij.docker.compose.model.service

import com.telsaria.ampintellij.docker.compose.model.ServiceRestartPolicy

/**
 * Compose Service configuration, inherited from [extends] parent value, overrides the values of parent service,
 * and merges some values.
 */
class MergedComposeServiceModel(private val model: ComposeServiceModel) : ComposeServiceModel {

    val parent: ComposeServiceModel?
        get() {
            val parentModel = model.findParent()
            return parentModel?.merged
        }

    override val image: String? get() = model.image ?: parent?.image

    override val build: ServiceBuildModel?
        get() {
            // Starts from parent?.build?.mutable(). Child context and dockerfile replace the
            // parent's only when non-null, and child args overwrite matching keys. Without a
            // parent build, the child's build is returned as is.
            return parent?.build?.mutable()?.let {
                it.context = model.build?.context ?: it.context
                it.dockerfile = model.build?.dockerfile ?: it.dockerfile
                model.build?.args?.let { overridingArgs -> it.args.putAll(overridingArgs) }
                it
            } ?: model.build
        }

    override val ports: List<ServicePortModel>
        get() = buildList {
            // Parent ports come first, and duplicates are kept rather than merged.
            parent?.ports?.let { parentPorts -> addAll(parentPorts) }
            addAll(model.ports)
        }

    override val envs: Map<String, String>
        get() = buildMap {
            // Later putAll calls win, so the order is env files (the parent's included), then
            // parent envs, then the child's. A=1 from a file, A=2 in the parent and A=3 in the
            // child yields A=3.
            envFile.forEach { putAll(it.envs) }
            parent?.envs?.let { parentEnvs -> putAll(parentEnvs) }
            putAll(model.envs)
        }

    override val volumes: List<ServiceVolumeModel>
        get() = buildList {
            parent?.volumes?.let { parentVolumes -> addAll(parentVolumes) }
            addAll(model.volumes)
        }

    override val labels: Map<String, String>
        get() = buildMap {
            parent?.labels?.let { parentLabels -> putAll(parentLabels) }
            putAll(model.labels)
        }

    /**
     * dependsOns, networks and ulimits are not inherited from the parent.
     */
    override val dependsOns: List<ServiceDependsOnModel> get() = model.dependsOns

    /**
     * Always empty in the merged view.
     */
    override val usedIn: List<String> get() = emptyList()

    override val restartPolicy: ServiceRestartPolicy? get() = model.restartPolicy ?: parent?.restartPolicy

    override val healthCheck: ServiceHealthCheckModel?
        get() {
            // test and testList exclude each other: a parent test survives only if the child sets
            // no testList, and the reverse. A parent test of curl with a child testList of [CMD,
            // x] yields a null test and testList [CMD, x].
            return parent?.healthCheck?.mutable()?.let { it ->
                it.disable = model.healthCheck?.disable ?: it.disable
                it.test = model.healthCheck?.test ?: it.test.takeIf { model.healthCheck?.testList == null }
                it.testList =
                    model.healthCheck?.testList?.toMutableList() ?: it.testList.takeIf { model.healthCheck?.test == null }
                it.interval = model.healthCheck?.interval ?: it.interval
                it.timeout = model.healthCheck?.timeout ?: it.timeout
                it.retries = model.healthCheck?.retries ?: it.retries
                it.startPeriod = model.healthCheck?.startPeriod ?: it.startPeriod
                it.startInterval = model.healthCheck?.startInterval ?: it.startInterval
                it
            } ?: model.healthCheck
        }

    override val command: List<String>
        get() = model.command.takeIf { !it.isEmpty() } ?: parent?.command.orEmpty().takeIf { !it.isEmpty() } ?: emptyList()

    override val ulimits: UlimitsModel? get() = model.ulimits

    override val networkMode: String? get() = model.networkMode ?: parent?.networkMode

    override val networks: List<ServiceNetworkModel> get() = model.networks

    override val profiles: List<String>
        get() = model.profiles.ifEmpty { parent?.profiles.orEmpty().takeIf { !it.isEmpty() } } ?: emptyList()

    override val entrypoint: String? get() = model.entrypoint ?: parent?.entrypoint

    override val extends: Extends? get() = model.extends

    override val envFile: List<ServiceEnvFileModel>
        get() = buildList {
            parent?.envFile?.let { parentEnvFiles -> addAll(parentEnvFiles) }
            addAll(model.envFile)
        }

    /**
     * Already merged, so it returns itself instead of wrapping again.
     */
    override val merged: ComposeServiceModel get() = this
}
