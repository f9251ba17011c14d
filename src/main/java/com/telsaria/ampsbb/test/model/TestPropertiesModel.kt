/*
 * Holds the name, package, target directory and file type for a test properties file.
 */
package com.telsaria.ampsbb.test.model

import com.intellij.psi.PsiDirectory

class TestPropertiesModel(
        val fileName: String,
        val packageName: String,
        val targetDirectory: PsiDirectory,
        val fileType: PropertyFileType
)
