/*
 * Where reading starts: the earliest or the latest offset.
 */
package com.telsaria.ampsbb.cloud.streams

enum class StartOffset {
    EARLIEST, LATEST
}
