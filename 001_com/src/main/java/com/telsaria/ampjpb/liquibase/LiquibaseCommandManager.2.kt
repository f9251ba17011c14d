package com.telsaria.ampjpb.liquibase

/**
 * Runs [block] with the thread context class loader switched to the class loader of the block itself,
 * restoring the previous one afterwards.
 */
fun <T> runWithPluginClassLoader(block: () -> T): T {
    // Saved before the switch so the finally block can restore it even if the block throws.
    val classLoader = Thread.currentThread().contextClassLoader
    try {
        Thread.currentThread().contextClassLoader = block.javaClass.classLoader
        return block()
    } finally {
        Thread.currentThread().contextClassLoader = classLoader
    }
}
