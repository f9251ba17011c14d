package com.telsaria.ampsbb.model.mongo

import com.intellij.psi.PsiClass

/**
 * Psi wrapper class for document class marked with @Document annotation.
 *
 * @see MongoDocumentPsi
 */
class BaseMongoDocumentPsi(psiClass: PsiClass) : MongoDocumentPsi(psiClass)
