/*
 * Lock modes named the same as the eight JPA LockModeType constants.
 */
package com.telsaria.ampjpb.model

enum class LockModeType {
    NONE, READ, WRITE, OPTIMISTIC, OPTIMISTIC_FORCE_INCREMENT, PESSIMISTIC_READ, PESSIMISTIC_WRITE, PESSIMISTIC_FORCE_INCREMENT
}
