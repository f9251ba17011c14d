package com.telsaria.ampsbb.intention.delegate

/**
 * "Delegate to target" as an intention, offered inside beans and repositories.
 */
class DelegateToTargetActionIntention : DelegateActionIntention(DelegateToTargetAction())
