/*
 * Declares fixed group and artifact coordinates, all in compile scope, for the Spring Cloud Config
 * client starter, the Config Server and Spring Vault core, for use as candidate dependencies.
 */
package com.telsaria.ampsbb.cloud

import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.model.dependency.CandidateDependencyScope

object CloudCandidateDependencies {

  val configClient: CandidateDependency = CandidateDependency(
    "org.springframework.cloud",
    "spring-cloud-starter-config",
    CandidateDependencyScope.COMPILE
  )
  val configServer: CandidateDependency = CandidateDependency(
    "org.springframework.cloud",
    "spring-cloud-config-server",
    CandidateDependencyScope.COMPILE
  )
  val vault: CandidateDependency = CandidateDependency(
    "org.springframework.vault",
    "spring-vault-core",
    CandidateDependencyScope.COMPILE
  )
}
