/*
 * Pairs the class under test with the mocked fields its constructor receives.
 */
package com.telsaria.ampsbb.test.mock

import com.intellij.psi.PsiClass

class ObjectWithMocks(
    val psiClass: PsiClass,
    val fields: Iterable<MockedClassField>,
)
