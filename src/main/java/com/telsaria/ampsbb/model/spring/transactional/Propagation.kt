package com.telsaria.ampsbb.model.spring.transactional

/**
 * Constant names must match the enum names read from annotation attributes, since parsing uses
 * valueOf on them.
 */
enum class Propagation {
    REQUIRED,
    SUPPORTS,
    MANDATORY,
    REQUIRES_NEW,
    NOT_SUPPORTED,
    NEVER,
    NESTED
}
