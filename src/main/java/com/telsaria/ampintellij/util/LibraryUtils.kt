/*
 * Returns the second space-separated token of a library bridge's presentable name, so "X a:b:1"
 * gives "a:b:1"; other library types and one-token names yield null.
 */
package com.telsaria.ampintellij.util

import com.intellij.openapi.roots.libraries.Library
import com.intellij.workspaceModel.ide.impl.legacyBridge.library.LibraryBridge

@Suppress("UnstableApiUsage")
class LibraryUtils {
    companion object {
        @JvmStatic
        fun extractCoordinates(library: Library): String? {
            return (library as? LibraryBridge)?.libraryId?.presentableName
                ?.split(" ")
                ?.toTypedArray()
                ?.let {
                    if (it.size >= 2) it[1]
                    else null
                }
        }
    }
}
