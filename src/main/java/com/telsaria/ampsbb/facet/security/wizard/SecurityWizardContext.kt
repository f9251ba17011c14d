/*
 * Holds the project that a security wizard works against.
 */
package com.telsaria.ampsbb.facet.security.wizard

import com.intellij.openapi.project.Project

class SecurityWizardContext(val project: Project)
