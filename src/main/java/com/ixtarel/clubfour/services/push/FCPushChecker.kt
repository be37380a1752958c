/*
 * Holds a count of 5 and a span of 7 * 24 = 168 hours, settable only from inside this object.
 */
package com.ixtarel.clubfour.services.push

object FCPushChecker {
    var PUSH_LOGINS = 5
        private set
    var PUSH_LAST_LOGIN_HOURS = 7 * 24
        private set
}
