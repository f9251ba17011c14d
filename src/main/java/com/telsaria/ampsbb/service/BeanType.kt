/*
 * Enumerates six Spring bean kinds, from plain bean and repository to controller.
 */
package com.telsaria.ampsbb.service

enum class BeanType {
    BEAN, REPOSITORY, SERVICE, CONFIGURATION, APPLICATION, CONTROLLER
}
