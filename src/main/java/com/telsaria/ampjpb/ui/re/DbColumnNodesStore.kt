/*
 * Mutable holder for three lists of column tree nodes: migrated, new and reference, each starting
 * empty.
 */
package com.telsaria.ampjpb.ui.re

class DbColumnNodesStore {
    var migratedColumnNodes: List<DbColumnTreeNode> = emptyList()

    var newColumnNodes: List<DbColumnTreeNode> = emptyList()

    var referenceColumns: List<DbColumnTreeNode> = emptyList()
}
