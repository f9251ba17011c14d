/*
 * Lists the acknowledgement modes that a stream consumer can be set to use.
 */
package com.telsaria.ampsbb.cloud.streams

enum class AckMode {
    RECORD,
    BATCH,
    TIME,
    COUNT,
    COUNT_TIME,
    MANUAL,
    MANUAL_IMMEDIATE
}
