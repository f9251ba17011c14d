/*
 * Carries the dialog's choices to the generator: name, directory and language through the base
 * class, plus the database and entity type names and the autoApply flag.
 */
package com.telsaria.ampjpb.action.creation.converter

import com.telsaria.ampjpb.action.creation.AbstractCustomTypeCreationInfo
import com.telsaria.ampjpb.model.SourceLanguage
import com.intellij.psi.PsiDirectory

class JpaConverterCreationInfo(
        className: String,
        val dbTypeFqn: String,
        val entityTypeFqn: String,
        directory: PsiDirectory,
        val autoApply: Boolean,
        language: SourceLanguage
       ) : AbstractCustomTypeCreationInfo (className, directory, language)
