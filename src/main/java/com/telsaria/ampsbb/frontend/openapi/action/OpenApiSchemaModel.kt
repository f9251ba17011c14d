/*
 * Holds the dialog's choices as fixed values: the constructor copies type and moduleDir into
 * format and targetDirectory.
 */
package com.telsaria.ampsbb.frontend.openapi.action

import com.intellij.psi.PsiDirectory

/**
 * What the OpenAPI dialog chose: where to save the document, its name without extension, its
 * format and the directory of a saved file. fileName adds the format's extension.
 */
class OpenApiSchemaModel(
    val saveAs: SaveAs,
    filename: String,
    type: FileType,
    moduleDir: PsiDirectory
) {
    val format: FileType = type

    val targetDirectory: PsiDirectory = moduleDir

    /**
     * Built once at construction, so a different type needs a new model.
     */
    val fileName: String = "$filename.${type.toExtension()}"
}
