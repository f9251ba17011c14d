package com.telsaria.ampsbb.frontend.server

/**
 * Marks the bodies the Amplicode REST service answers with; they are written as JSON.
 */
interface AmplicodeResponse
