/*
 * OAuthException subtype that carries no message or cause.
 */
package com.telsaria.ampintellij.util

class InvalidTokenException : OAuthException()
