package com.telsaria.ampsbb.security

/**
 * Asks for a custom GrantedAuthoritiesMapper bean for the OAuth login; it carries no settings of
 * its own.
 */
class CustomRoleMapperModel : SecurityModel()
