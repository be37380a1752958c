/*
 * The four results that loginSuccess can report.
 */
package com.ixtarel.clubfour.services.social;

public enum FCSocialEmailStatus {
    LOGIN_ERROR, NOT_VALID, NOT_REGISTERED, ALREADY_REGISTERED
}
