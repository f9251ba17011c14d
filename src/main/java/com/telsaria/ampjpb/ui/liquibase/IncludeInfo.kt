/*
 * Carries one include request: target changelog, included changelog, optional context, folder
 * flag.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.intellij.psi.PsiFile

class IncludeInfo(val mainChangeLog: PsiFile, val toIncludeChangeLog: PsiFile,
                  val context: String?, val includeAsFolder: Boolean)
