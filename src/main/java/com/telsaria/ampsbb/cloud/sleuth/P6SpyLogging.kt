/*
 * Lists four output targets for P6Spy logging, including a custom one.
 */
package com.telsaria.ampsbb.cloud.sleuth

enum class P6SpyLogging {
    SYSOUT,
    SLF4J,
    FILE,
    CUSTOM
}
