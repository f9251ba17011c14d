/*
 * Five logging levels, declared from OFF up to the most verbose, DEBUG.
 */
package com.telsaria.ampjpb.liquibase

enum class LogLevel {
    OFF, SEVERE, WARNING, INFO, DEBUG;
}
