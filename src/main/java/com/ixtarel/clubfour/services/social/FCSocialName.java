/*
 * The social providers. NO_SOCIAL is FCSocialManager's marker for no login in progress.
 */
package com.ixtarel.clubfour.services.social;

public enum FCSocialName {
    FACEBOOK, GOOGLE, MAILRU, YANDEX, VK, NO_SOCIAL
}
