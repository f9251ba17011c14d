@file:JvmName("MapstructMapperReferenceProviderKt")

package com.telsaria.ampjpb.reference

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember
import com.intellij.psi.impl.light.LightElement

//Fields and record components of the class, without light elements
fun PsiClass.getFieldsAndRecords(): List<PsiMember> = (allFields.toList() + recordComponents).filter{ it !is LightElement}

//Record components for records, all fields otherwise; light elements are kept
fun PsiClass.getFieldsAndRecordsNoLightCheck(): List<PsiMember> = if (isRecord) recordComponents.asList() else allFields.toList()
