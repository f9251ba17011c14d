/*
 * Lists the two aggregation temporality options as plain constants.
 */
package com.telsaria.ampsbb.cloud.sleuth

enum class AggregationTemporality {
    CUMULATIVE,
    DELTA
}
