/*
 * Lists object mapper choices, each tied to a fixed candidate dependency; Later carries null, so
 * no mapper dependency is chosen.
 */
package com.telsaria.ampsbb.welcome.ui

import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.CandidateDependency

enum class MapperType(val dependency: CandidateDependency?) {

    MapStruct(CandidateDependencies.Misc.mapstruct),
    ModelMapped(CandidateDependencies.Misc.modelMapper),
    Later(null)

}
