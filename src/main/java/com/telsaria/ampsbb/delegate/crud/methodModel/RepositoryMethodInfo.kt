/*
 * Describes one repository method by name, argument name/type pairs and return type, with
 * parameterTypes holding each argument's raw type.
 */
package com.telsaria.ampsbb.delegate.crud.methodModel

data class RepositoryMethodInfo(
    val name: String,
    val args: Collection<Pair<String, String>>,
    val returnType: String
) {
    constructor(name: String, args: Pair<String, String>, returnType: String) : this(name, listOf(args), returnType)

    val parameterTypes = args.map { it.second.substringBefore("<") }
}
