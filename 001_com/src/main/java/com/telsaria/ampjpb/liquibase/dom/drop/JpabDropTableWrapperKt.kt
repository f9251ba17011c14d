package com.telsaria.ampjpb.liquibase.dom.drop

import com.intellij.liquibase.common.dom.drop.DropTable as CommonDropTable

/**
 * Every call makes a new wrapper. Do not compare wrappers by identity: two of them over one
 * element are different objects.
 */
fun CommonDropTable.wrap(): DropTable {
    return JpabDropTableWrapper(this)
}
