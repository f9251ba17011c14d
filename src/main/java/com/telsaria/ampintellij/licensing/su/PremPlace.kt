package com.telsaria.ampintellij.licensing.su

/** The places of the premium features, as the licence checks and the usage counts name them. */
enum class PremPlace { DTO, CHANGE_LOG, DELEGATE, CONNECT, CRUD, OTHER }
