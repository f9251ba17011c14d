package com.telsaria.ampsbb.model.spring.transactional

/**
 * Constant names must match the enum names read from annotation attributes, since parsing uses
 * valueOf on them.
 */
enum class Isolation {
    DEFAULT,
    READ_UNCOMMITTED,
    READ_COMMITTED,
    REPEATABLE_READ,
    SERIALIZABLE
}
