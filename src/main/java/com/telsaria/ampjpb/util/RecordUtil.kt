/*
 * Builds a single record component by parsing generated record-header text.
 */
package com.telsaria.ampjpb.util

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiRecordComponent

fun createRecordComponent(project: Project, name: String, typeFqn: String, context: PsiElement): PsiRecordComponent {
    // For example, "java.lang.String id" with the type first and then the name.
    val fromText = "$typeFqn $name"
    val md = PsiElementFactory.getInstance(project).createRecordHeaderFromText(fromText, context)
    // first() throws if the parsed header has no components.
    return md.recordComponents.first()
}
