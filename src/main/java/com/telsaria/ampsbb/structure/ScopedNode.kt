/*
 * Marks a tree node that carries the NodeScope it was built for.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.ampsbb.structure.util.NodeScope

interface ScopedNode {
    val nodeScope: NodeScope
}
