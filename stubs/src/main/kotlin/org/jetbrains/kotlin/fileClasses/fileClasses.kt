// Stand-in for the Kotlin plug-in's file class names: the Java class that holds a file's top-level declarations.
package org.jetbrains.kotlin.fileClasses

import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtFile

/** The package and the file name, capitalised, with Kt in place of .kt. */
val KtFile.javaFileFacadeFqName: FqName
    get() {
        // @file:JvmName is ignored here, unlike the plug-in.
        val base = name.substringBeforeLast('.').replaceFirstChar { it.uppercaseChar() } + "Kt"
        return if (packageFqName.isRoot) FqName(base) else FqName(packageFqName.asString() + "." + base)
    }
