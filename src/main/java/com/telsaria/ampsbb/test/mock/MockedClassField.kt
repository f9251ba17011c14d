/*
 * Holds a field's name and PSI type; its mock kind stays changeable.
 */
package com.telsaria.ampsbb.test.mock

import com.intellij.psi.PsiType

class MockedClassField(
    val name: String,
    val psiType: PsiType,
    var mockType: MockType
)
