/*
 * Holder for the class name, target directory and language of a new custom type.
 */
package com.telsaria.ampjpb.action.creation

import com.telsaria.ampjpb.model.SourceLanguage
import com.intellij.psi.PsiDirectory

abstract class AbstractCustomTypeCreationInfo (
    val className: String,
    val directory: PsiDirectory,
    val language: SourceLanguage
)
