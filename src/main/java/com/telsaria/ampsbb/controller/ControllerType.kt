/*
 * Two controller kinds, REST and MVC, selectable as enum constants.
 */
package com.telsaria.ampsbb.controller

enum class ControllerType {
    REST, MVC
}
