package com.telsaria.ampjpb.liquibase.dom.drop

import com.intellij.liquibase.common.dom.drop.DropUniqueConstraint as CommonDropUniqueConstraint

/**
 * A new wrapper is made on each call. Wrappers around the same element are different objects but
 * share all their data.
 */
fun CommonDropUniqueConstraint.wrap(): DropUniqueConstraint {
    return JpabDropUniqueConstraintWrapper(this)
}
