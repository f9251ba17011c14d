/*
 * Carries a failed changelog creation: an optional error, with file and includeInfo null until
 * someone sets them.
 */
package com.telsaria.ampjpb.liquibase.writer

import com.telsaria.ampjpb.ui.liquibase.IncludeInfo
import com.intellij.psi.PsiFile

class ErrorChangeLogCreationResult(val error: Throwable? = null) : ChangeLogCreationResult<PsiFile> {

    override var file: PsiFile? = null

    override var includeInfo: IncludeInfo? = null
}
