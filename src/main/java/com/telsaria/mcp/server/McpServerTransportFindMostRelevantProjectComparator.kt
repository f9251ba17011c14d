package com.telsaria.mcp.server

import java.nio.file.Path
import java.util.Comparator

/**
 * Orders candidates by the number of path segments, deepest path first.
 */
private class ProjectMarkerComparator : Comparator<Pair<Any, Path>> {
    /**
     * Arguments are swapped so more segments sort first, e.g. a/b/c (3) before a/b (2); equal
     * depths compare as 0.
     */
    override fun compare(a: Pair<Any, Path>, b: Pair<Any, Path>): Int =
        b.second.nameCount.compareTo(a.second.nameCount)
}
