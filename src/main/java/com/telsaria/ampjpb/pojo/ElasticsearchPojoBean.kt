/*
 * Wraps an Elasticsearch document class, inheriting all behavior from PsiClassPojoBean.
 */
package com.telsaria.ampjpb.pojo

import com.intellij.psi.PsiClass

class ElasticsearchPojoBean(psiClass: PsiClass) : PsiClassPojoBean(psiClass)
