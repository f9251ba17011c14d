// Stand-in for the Kotlin plug-in's platformMutabilityWrapper: finds the Java class that a Kotlin built-in class is on the JVM.
package org.jetbrains.kotlin.idea.caches.lightClasses

import com.intellij.psi.PsiClass
import org.jetbrains.kotlin.builtins.jvm.JavaToKotlinClassMap
import org.jetbrains.kotlin.name.FqName

/** Mutable and read-only collection classes are the same Java interface. */
fun platformMutabilityWrapper(fqName: FqName, getter: (String) -> PsiClass?): PsiClass? {
    val name = fqName.asString()
    val readOnly = if (name.startsWith("kotlin.collections.Mutable")) "kotlin.collections." + name.removePrefix("kotlin.collections.Mutable") else name
    val java = JavaToKotlinClassMap.mapKotlinToJava(FqName(readOnly).toUnsafe())?.asSingleFqName()?.asString() ?: return null
    // Gives the plain Java class; the plug-in wraps it to mark mutable or read-only methods.
    return getter(java)
}
