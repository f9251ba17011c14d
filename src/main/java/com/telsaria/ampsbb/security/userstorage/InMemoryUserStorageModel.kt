/*
 * Describes an in-memory user store seeded with predefined users, empty by default.
 */
package com.telsaria.ampsbb.security.userstorage

open class InMemoryUserStorageModel(
        var defaultUsers: List<PredefinedUserModel> = listOf()
): UserStorageModel()
