/*
 * Choice of standard headers: none, id, timestamp, or both.
 */
package com.telsaria.ampsbb.cloud.streams

enum class StandardHeaders {
    NONE, ID, TIMESTAMP, BOTH
}
