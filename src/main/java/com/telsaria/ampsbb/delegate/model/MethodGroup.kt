/*
 * A method group adds nothing beyond being a delegate component.
 */
package com.telsaria.ampsbb.delegate.model

interface MethodGroup : DelegateComponent
