/*
 * Holds the PSI file a change-log writer produced and the optional include entry pointing at it.
 */
package com.telsaria.ampjpb.liquibase.writer

import com.telsaria.ampjpb.ui.liquibase.IncludeInfo
import com.intellij.psi.PsiFile

interface ChangeLogCreationResult<T : PsiFile> {
    var file: T?
    var includeInfo: IncludeInfo?
}
