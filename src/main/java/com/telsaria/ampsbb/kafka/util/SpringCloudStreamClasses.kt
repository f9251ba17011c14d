/*
 * Keeps the fully qualified StreamListener annotation name as a compile-time constant.
 */
package com.telsaria.ampsbb.kafka.util

object SpringCloudStreamClasses {
    const val STREAM_LISTENER = "org.springframework.cloud.stream.annotation.StreamListener"
}
