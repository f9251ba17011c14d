/*
 * Adds a resourceRoots property to Module that lists the module's source roots of the Java
 * resources root type.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampjpb.util.JpbVfsUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes

val Module.resourceRoots: List<VirtualFile>
    get() = JpbVfsUtil.getModuleSourceRoots(this, JavaModuleSourceRootTypes.RESOURCES)
