// Stand-in for the Connekt HTTP client plug-in's file helpers: the "connekt" folder and new scripts in it.
package io.amplicode.connekt.intellij.utils

import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import io.amplicode.connekt.intellij.script.CONNEKT_SCRIPT_SUFFIX

/** The "connekt" folder under the base path, made if missing. */
fun resolveOrCreateConnektDirectory(basePath: String): VirtualFile? =
    WriteAction.computeAndWait<VirtualFile?, RuntimeException> { VfsUtil.createDirectoryIfMissing("$basePath/connekt") }

/** A new empty script "<name>.connekt.kts" in the folder. */
fun createConnektScriptFile(name: String, dir: PsiDirectory): PsiFile? =
    WriteAction.computeAndWait<PsiFile?, RuntimeException> { dir.createFile(name + CONNEKT_SCRIPT_SUFFIX) }
