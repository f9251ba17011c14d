/*
 * Lists known password encoders, each pairing an id string with Java source text that builds the
 * encoder and, for some, a ready instance.
 */
package com.telsaria.ampsbb.security

import org.springframework.security.crypto.argon2.Argon2PasswordEncoder
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder
import org.springframework.security.crypto.password.NoOpPasswordEncoder
import org.springframework.security.crypto.password.PasswordEncoder
import org.springframework.security.crypto.password.Pbkdf2PasswordEncoder
import org.springframework.security.crypto.scrypt.SCryptPasswordEncoder

/**
 * encoderInstance stays null for LDAP, MD4, MD5, SHA1 and SHA256, so callers that need a live
 * encoder must handle null; initializer is only text and is never evaluated here.
 */
enum class DefaultPasswordEncoder(val encoder: String, val initializer: String, val encoderInstance: PasswordEncoder? = null) {
  /**
   * The non-null instances are built once, when the enum class is first initialized, and every
   * user of the constant shares them.
   */
  NOOP ("noop"   , "org.springframework.security.crypto.password.NoOpPasswordEncoder.getInstance()"        , NoOpPasswordEncoder.getInstance()),
  ARGON2 ("argon2" , "new org.springframework.security.crypto.argon2.Argon2PasswordEncoder()"              , Argon2PasswordEncoder()),
  BCRYPT ("bcrypt" , "new org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder()"              , BCryptPasswordEncoder()),
  LDAP   ("ldap"   , "new org.springframework.security.crypto.password.LdapShaPasswordEncoder()"),
  MD4    ("MD4"    , "new org.springframework.security.crypto.password.Md4PasswordEncoder()"),
  /**
   * Escaped quotes make the generated Java pass the algorithm name as a string literal.
   */
  MD5    ("MD5"    , "new org.springframework.security.crypto.password.MessageDigestPasswordEncoder(\"MD5\")"),
  PDKDF2 ("pbkdf2" , "new org.springframework.security.crypto.password.Pbkdf2PasswordEncoder()"             , Pbkdf2PasswordEncoder()),
  SCRYPT ("scrypt" , "new org.springframework.security.crypto.scrypt.SCryptPasswordEncoder()"               , SCryptPasswordEncoder()),
  SHA1   ("SHA-1"  , "new org.springframework.security.crypto.password.MessageDigestPasswordEncoder(\"SHA-1\")"),
  SHA256 ("sha256" , "new org.springframework.security.crypto.password.StandardPasswordEncoder()")
}
