/*
 * Mutable wizard choices for a new Spring project; SDK, Boot version and packaging may be unset.
 */
package com.telsaria.ampsbb.create.wizard

import com.intellij.openapi.projectRoots.Sdk

interface SpringProjectWizardData {
    var sdk: Sdk?
    var springVersion: BootVersion?

    var groupId: String
    var artifactId: String
    var packageName: String
    var packaging: Packaging?
}
