/*
 * Qualified class names of the Reactor publisher types.
 */
package com.telsaria.ampjpb.util

internal object ReactiveConstants {
    internal object Reactor {
        /**
         * A set of the Mono and Flux names, for checking whether a type name is one of these
         * wrappers.
         */
        val wrappers: Set<String> = setOf(
            Wrapper.MONO,
            Wrapper.FLUX
        )

        internal object Wrapper {
            const val MONO: String = "reactor.core.publisher.Mono"
            const val FLUX: String = "reactor.core.publisher.Flux"
        }
    }
}
