/*
 * Defines the test-scoped library coordinates that can be offered as candidate dependencies; the
 * two Spring entries leave the version unset, while the two Mockito entries each pin an explicit
 * version string.
 */
package com.telsaria.ampsbb.test

import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.CandidateDependencyScope

object TestCandidateDependencies {
    val springTestStarter = CandidateDependency(
        groupId = "org.springframework.boot",
        artifactId = "spring-boot-starter-test",
        scope = CandidateDependencyScope.TEST
    )
    val springTestSecurity = CandidateDependency(
        groupId = "org.springframework.security",
        artifactId = "spring-security-test",
        scope = CandidateDependencyScope.TEST
    )
    /**
     * Unlike the Spring entries, both Mockito entries carry a version literal, so a Mockito
     * upgrade is made by editing these strings.
     */
    val mockito = CandidateDependency(
        groupId = "org.mockito",
        artifactId = "mockito-core",
        scope = CandidateDependencyScope.TEST,
        version = "5.18.0"
    )
    val mockitoKotlin = CandidateDependency(
        groupId = "org.mockito.kotlin",
        artifactId = "mockito-kotlin",
        scope = CandidateDependencyScope.TEST,
        version = "5.4.0"
    )
}
