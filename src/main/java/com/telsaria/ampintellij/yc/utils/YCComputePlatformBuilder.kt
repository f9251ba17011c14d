/*
 * Gathers each cpu fraction's cpu-to-ram table through a configuration block and hands them all to
 * a YCComputePlatform.
 */
package com.telsaria.ampintellij.yc.utils

class YCComputePlatformBuilder(
    private val name: String,
    private val displayName: String,
) {
    private var myConfigs = mutableMapOf<Int, Map<Int, Set<Double>>>()

    fun cpuFraction(cpuFraction: Int, init: CpuFractionConfig.() -> Unit) {
        val config = CpuFractionConfig()
        config.init()
        // Repeating a fraction replaces its earlier table rather than merging.
        myConfigs[cpuFraction] = config.configs
    }

    fun build() = YCComputePlatform(name, displayName, myConfigs)
}
