/*
 * Wraps a MongoDB document class, inheriting all behavior from PsiClassPojoBean.
 */
package com.telsaria.ampjpb.pojo

import com.intellij.psi.PsiClass

class MongoPojoBean(psiClass: PsiClass) : PsiClassPojoBean(psiClass)
