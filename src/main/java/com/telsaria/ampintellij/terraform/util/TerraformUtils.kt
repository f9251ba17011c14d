/*
 * Extension helpers that recognise Terraform files by the .tf or .tf.json name suffix, and
 * directories by their direct children.
 */
package com.telsaria.ampintellij.terraform.util

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile

fun PsiFile.isTerraformFile(): Boolean {
    return virtualFile.isTerraformFile()
}

fun PsiFile.isTerraformFile(fileName: String): Boolean {
    return virtualFile.isTerraformFile(fileName)
}

fun VirtualFile.isTerraformFile(): Boolean {
    // Checks the name suffix for the JSON form, because the extension of main.tf.json is json
    // rather than tf.
    return extension == "tf" || name.endsWith(".tf.json")
}

fun VirtualFile.isTerraformFile(fileName: String): Boolean {
    return name == "$fileName.tf" || name == "$fileName.tf.json"
}

fun PsiDirectory.isTerraformDir(): Boolean {
    return this.files.any { it.isTerraformFile() }
}

fun VirtualFile.isTerraformDir(): Boolean {
    // Only direct children are checked, so a directory whose Terraform files sit in subfolders
    // returns false.
    if (isDirectory) return children.any { it.isTerraformFile() }
    return false
}
