/*
 * Supplies jakarta.persistence as the prefix for the inherited enum name resolution.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.backend.ed.annotation.JavaEnumFqnResolver

class JakartaClassFqnResolver: JavaEnumFqnResolver(), JakartaFqnResolver {
    override val prefix = "jakarta.persistence"

}
