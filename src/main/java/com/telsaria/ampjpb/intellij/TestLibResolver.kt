/*
 * Resolves the testlibs folder of a sibling directory, relative to the JVM working directory, to a
 * canonical path with forward slashes.
 */
package com.telsaria.ampjpb.intellij

import com.intellij.util.PathUtil
import java.io.File

class TestLibResolver {
    companion object {
        fun resolvePath(): String {
            val testLibsPath = File("../amplicode-jpa-test-framework/testlibs")
            return PathUtil.toSystemIndependentName(testLibsPath.canonicalPath)
        }
    }
}
