package com.telsaria.ampsbb.facet.security.wizard.steps

/**
 * Marks the wizard steps that configure authentication, which the general settings step inserts
 * for the chosen authentication type and removes again when the choice changes.
 */
interface AuthorizationStep
