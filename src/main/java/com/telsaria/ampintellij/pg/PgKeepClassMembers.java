package com.telsaria.ampintellij.pg;

/**
 * Empty marker interface for classes whose members are kept as they are.
 */
public interface PgKeepClassMembers {
    //empty
}
