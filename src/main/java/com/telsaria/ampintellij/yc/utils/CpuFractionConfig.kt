package com.telsaria.ampintellij.yc.utils

class CpuFractionConfig {
    private val myConfigs = mutableMapOf<Int, MutableSet<Double>>()

    val configs: Map<Int, Set<Double>>
        get() = myConfigs

    // Each ram value is a per-cpu multiplier; the stored ram is cpu * value.
    infix fun List<Int>.to(ram: List<Double>) {
        // Calling again with the same cpu merges ram into its existing set, and duplicate products
        // collapse.
        forEach { cpu ->
            myConfigs.getOrPut(cpu) { mutableSetOf() }.addAll(ram.map { cpu * it })
        }
    }
}
