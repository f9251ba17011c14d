/*
 * Defines a scratch root type for database execution results, whose files all show the execution
 * console icon. Instance.get finds the registered instance of this root type by its class.
 */
package com.telsaria.ampsbb.sql

import com.intellij.ide.scratch.RootType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

import javax.swing.Icon

class SqlConsoleScratchRootType : RootType("DbExecutionResults", "DB Execution Results") {
    override fun substituteIcon(project: Project, file: VirtualFile): Icon {
        return Icons.executionConsole
    }

    object Instance {
        fun get(): SqlConsoleScratchRootType {
            return RootType.findByClass(SqlConsoleScratchRootType::class.java) as SqlConsoleScratchRootType
        }
    }
}
