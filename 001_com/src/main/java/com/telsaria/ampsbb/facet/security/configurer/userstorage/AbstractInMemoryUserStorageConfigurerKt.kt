@file:JvmName("AbstractInMemoryUserStorageConfigurerKt")

package com.telsaria.ampsbb.facet.security.configurer.userstorage

import com.telsaria.ampsbb.security.userstorage.PredefinedUserModel
import java.util.UUID

fun PredefinedUserModel.toUserDetails(userBuilder: String) : String {
    // This exact placeholder text means a fresh random UUID becomes the password each time code is
    // generated.
    val password = if (password == "<Random generated UUID>") UUID.randomUUID() else password
    // The {noop} prefix marks the password as stored in plain text for a delegating password
    // encoder.
    return """
        $userBuilder.username("${login}")
		.password("{noop}${password}")
		.roles(${roles.joinToString(", ") { "\"$it\"" }})
		.build()
        """.trimIndent()
}
