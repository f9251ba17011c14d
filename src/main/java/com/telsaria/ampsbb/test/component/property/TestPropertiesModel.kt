/*
 * Carries the settings for test property generation, with defaults of an annotation target, an
 * empty file path, no PSI element and no properties.
 */
package com.telsaria.ampsbb.test.component.property

import com.telsaria.ampsbb.test.model.TestModel
import com.intellij.psi.PsiElement

class TestPropertiesModel(
    val source: TestSource = TestSource.ANNOTATION,
    val propertiesFilePath: String = "",
    val psiElement: PsiElement? = null,
    val properties: List<PropertyModel> = listOf(),
): TestModel {

    enum class TestSource {
        ANNOTATION, FILE
    }

    enum class PropertySource {
        NEW, EXIST, OVERRIDEN
    }
}
