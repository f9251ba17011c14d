/*
 * Decorates a Query, filtering out repeats by mapper's key during forEach.
 */
package com.telsaria.ampjpb.util

import com.intellij.util.Processor
import com.intellij.util.Query

/**
 * The results of a query without repeats: a result whose key (given by mapper) came before is left out.
 */
class HUniqueResultsQuery<T, M>(private val original: Query<out T>, private val mapper: (T) -> M) : Query<T> {
    override fun forEach(consumer: Processor<in T>): Boolean {
        val seen = HashSet<M>()
        // A repeated key returns true, so iteration continues without calling the consumer. seen
        // is created fresh for each forEach call, so each iteration filters on its own.
        return original.forEach(Processor<T> { result -> !seen.add(mapper(result)) || consumer.process(result) })
    }
}
