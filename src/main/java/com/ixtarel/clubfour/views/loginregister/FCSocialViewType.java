/*
 * Names the screen an FCSocialView is built for; its colors, sizes and labels depend on it.
 */
package com.ixtarel.clubfour.views.loginregister;

public enum FCSocialViewType {
    LOGIN_REGISTER,
    REGISTER,
    LOGIN
}
