package com.telsaria.ampsbb.delegate.model

/**
 * Marker of what a delegation step adds to a generated method, its return type or a parameter:
 * an annotation, a thrown exception, a custom mapper call.
 */
interface DelegationMethodModifier
