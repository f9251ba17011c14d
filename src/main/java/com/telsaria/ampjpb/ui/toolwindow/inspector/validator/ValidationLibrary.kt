/*
 * Lists supported validation libraries, each with a library name, the constraint packages it
 * covers and the fully qualified name of one of its annotations.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.validator

enum class ValidationLibrary(val libraryName: String, val basePackages: Collection<String>, val fqn: String) {
  /**
   * This entry covers both the jakarta and the legacy javax constraint packages.
   */
  JAKARTA(
      "jakarta.validation",
      setOf("javax.validation.constraints", "jakarta.validation.constraints"),
      "jakarta.validation.constraints.NotNull"
  ),
  JAVAX(
      "javax.validation",
      setOf("javax.validation.constraints"),
      "javax.validation.constraints.NotNull"
  ),
  HIBERNATE(
      "org.hibernate.validator",
      setOf("org.hibernate.validator"),
      "org.hibernate.validator.constraints.Length"
  )
}
