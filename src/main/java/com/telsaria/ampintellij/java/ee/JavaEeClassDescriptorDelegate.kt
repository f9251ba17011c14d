/*
 * A property delegate that derives an EE class name from where the property sits in a tree of
 * nested objects under the root class. The containing object's path below the root becomes
 * lowercase-initial package segments, and the property name is appended.
 */
package com.telsaria.ampintellij.java.ee

import com.telsaria.ampjpb.backend.ed.annotation.attr.FqnDescriptor
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

internal class JavaEeClassDescriptorDelegate(rootClass: KClass<*>) {
    /**
     * qualifiedName is null for local or anonymous classes, so such a root fails here with an
     * exception.
     */
    private val rootQualifiedName = requireNotNull(rootClass.qualifiedName)
    private val pathsMemo = ConcurrentHashMap<String, List<String>>()

    /**
     * Trace for HttpSession in JavaEeClasses.Servlet.Http: removing the root prefix leaves
     * ".Servlet.Http", the segments become ["servlet", "http"], and the result is
     * "servlet.http.HttpSession". A new descriptor is built on every read.
     */
    operator fun getValue(thisRef: Any, property: KProperty<*>): FqnDescriptor {
        val propertiesObjQualifiedPath = requireNotNull(thisRef::class.qualifiedName)
            .replace('$', '.')
        val propertiesObjSubPath = propertiesObjQualifiedPath.removePrefix(rootQualifiedName)
        val classNamePath = getPackagePath(propertiesObjSubPath) + property.name
        val className = classNamePath.joinToString(".")
        return JavaEeClassDescriptor(className)
    }

    private fun getPackagePath(containerClass: String) = pathsMemo.computeIfAbsent(containerClass) {
        it.removeSuffix(rootQualifiedName)
            .split(".")
            .map { subDirName ->
                if (subDirName.isNotEmpty()) {
                    // Only the first character is lowercased: "Servlet" becomes "servlet", and the
                    // rest keeps its case.
                    subDirName[0].lowercase(Locale.ROOT) + subDirName.substring(1)
                } else {
                    // The empty segment left by the leading dot is kept here and dropped by the
                    // filter below.
                    subDirName
                }
            }
            .filter { it.isNotBlank() }
    }

}
