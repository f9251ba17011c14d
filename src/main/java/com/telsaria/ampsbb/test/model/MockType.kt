/*
 * Maps each mock kind to the fully qualified name of an annotation, chosen by the project's Spring
 * Boot version.
 */
package com.telsaria.ampsbb.test.model

import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.project.Project

enum class MockType(
    private val annotationFqn: String,
    private val annotationFqnSinceSpring_3_4: String
) {
    MOCK_BEAN(
        "org.springframework.boot.test.mock.mockito.MockBean",
        "org.springframework.test.context.bean.override.mockito.MockitoBean"
    ),
    SPY_BEAN(
        "org.springframework.boot.test.mock.mockito.SpyBean",
        "org.springframework.test.context.bean.override.mockito.MockitoSpyBean"
    );

    /**
     * A Boot version of 3.4.0 or later picks the second constructor name, e.g. SPY_BEAN gives
     * MockitoSpyBean; a null or older version keeps the first.
     */
    fun getAnnotationFqn(project: Project): String {
        val bootVersion = SpringUtil.bootVersion(project)
        return if (bootVersion != null && bootVersion >= SpringVersion("3.4.0")) annotationFqnSinceSpring_3_4
        else annotationFqn
    }
}
