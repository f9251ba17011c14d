/*
 * Compression types that can be selected, from none to zstd.
 */
package com.telsaria.ampsbb.cloud.streams

enum class CompressionType {
    NONE, GZIP, SNAPPY, LZ4, ZSTD
}
