/*
 * Common type for test models; dependencies() yields none unless overridden.
 */
package com.telsaria.ampsbb.test.model

import com.telsaria.ampsbb.model.dependency.CandidateDependency

interface TestModel {
    fun dependencies(): List<CandidateDependency> = emptyList()
}
