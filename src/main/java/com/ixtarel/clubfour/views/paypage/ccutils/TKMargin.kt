/*
 * Immutable margin with four integer sides, each defaulting to zero.
 */
package com.ixtarel.clubfour.views.paypage.ccutils

data class TKMargin(val left: Int = 0, val top: Int = 0, val right: Int = 0, val bottom: Int = 0)
