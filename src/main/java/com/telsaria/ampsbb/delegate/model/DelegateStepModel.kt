/*
 * Holds the delegate element that a step currently targets; it can be reassigned.
 */
package com.telsaria.ampsbb.delegate.model

class DelegateStepModel(var target: DelegateElement)
