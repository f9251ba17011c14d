/*
 * Lists two compression options: gzip or no compression.
 */
package com.telsaria.ampsbb.cloud.sleuth

enum class Compression {
    GZIP,
    NONE
}
