/*
 * Plain enum of five process output categories, with no state or behavior.
 */
package com.telsaria.ampintellij.util

enum class ProcessOutput {
    ALL,
    SYSTEM,
    OUT,
    ERR,
    UNKNOWN
}
