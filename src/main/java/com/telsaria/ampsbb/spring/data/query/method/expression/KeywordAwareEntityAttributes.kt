/*
 * Picks, for each keyword, the entity attributes for which the imported endsWith check holds
 * against that keyword.
 */
package com.telsaria.ampsbb.spring.data.query.method.expression

import com.telsaria.ampsbb.spring.data.query.method.QueryEntityAttribute
import com.telsaria.ampsbb.spring.data.query.method.endsWith
import com.intellij.util.containers.FactoryMap

class KeywordAwareEntityAttributes(private val entityAttributes: Set<QueryEntityAttribute>) {

    /**
     * FactoryMap computes a keyword's set on its first lookup and caches it for later lookups.
     */
    private val keywordAwareAttributes = FactoryMap.create<Keyword, Set<QueryEntityAttribute>> {
        aKeyword -> findKeywordAwareAttributes(aKeyword)
    }

    internal fun findKeywordAwareAttributes(keyword: Keyword) = entityAttributes
            .filter { it endsWith keyword }
            .toSet()

    /**
     * FactoryMap creates a missing entry when it is accessed, so the non-null assertion holds for
     * every keyword.
     */
    operator fun get(keyword: Keyword): Set<QueryEntityAttribute> = keywordAwareAttributes[keyword]!!
}
