/*
 * Holds allowed resource combinations keyed by cpu fraction, then cpu count, then ram values, and
 * answers lookups or snaps requested cpu and ram onto them; unknown fractions yield empty lists.
 */
package com.telsaria.ampintellij.yc.utils

import kotlin.math.abs

class YCComputePlatform(
    val name: String,
    val displayName: String,
    private val configs: Map<Int, Map<Int, Set<Double>>>,
) {
    fun cpuFractions() = configs.keys.toList()

    fun hasCpuFraction(fraction: Int) = configs.containsKey(fraction)

    fun cpuValues(cpuFraction: Int): List<Int> {
        return configs[cpuFraction]?.keys?.sorted() ?: emptyList()
    }

    fun ramValues(cpuFraction: Int, cpu: Int): List<Double> {
        return configs[cpuFraction]?.get(cpu)?.sorted() ?: emptyList()
    }

    // Snaps cpu and ram to the nearest values configured for the given cpu fraction.
    fun fixResources(
        cpuFraction: Int,
        cpu: Int,
        ram: Double,
    ): Pair<Int, Double> {
        // With no table for this fraction, the requested values come back unchanged.
        val map = configs[cpuFraction] ?: return cpu to ram
        // On equal distance the first key in iteration order wins, e.g. cpu 3 between keys 2 and 4
        // snaps to whichever comes first.
        val fixedCpu = map.keys.minByOrNull { abs(it - cpu) } ?: cpu
        val set = map[fixedCpu] ?: return fixedCpu to ram
        // An empty ram set leaves the requested ram as given.
        val fixedRam = set.minByOrNull { abs(it - ram) } ?: ram
        return fixedCpu to fixedRam
    }
}
