package com.telsaria.ampsbb.dbeaver.schema.model

/**
 * Field names must match the JSON keys that Gson reads.
 */
class Sequence(val name: String)
