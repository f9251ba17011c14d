/*
 * Pairs one build-system module with a candidate dependency to add; both are nullable.
 */
package com.telsaria.ampsbb.welcome.ui

import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.CandidateDependency

class BuildDependency(
    var buildSystemModule: BuildSystemModule?,
    var candidateDependency: CandidateDependency?
)
