/*
 * Supplies the jakarta.persistence package prefix to the inherited Java enum FQN resolution logic.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.backend.ed.annotation.JavaEnumFqnResolver

class JakartaEnumFqnResolver : JavaEnumFqnResolver(), JakartaFqnResolver {
    override val prefix: String = "jakarta.persistence" //NON-NLS


}
