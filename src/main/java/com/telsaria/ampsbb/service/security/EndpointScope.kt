/*
 * Lists the three endpoint kinds: MVC, REST and GRAPHQL.
 */
package com.telsaria.ampsbb.service.security

enum class EndpointScope {
    MVC, REST, GRAPHQL
}
