// Stand-in for the Kotlin plug-in's names of the JVM annotations.
package org.jetbrains.kotlin.resolve.annotations

import org.jetbrains.kotlin.name.FqName

val JVM_STATIC_ANNOTATION_FQ_NAME: FqName = FqName("kotlin.jvm.JvmStatic")
