/*
 * Subclasses the Firebase instance-ID service without adding any behaviour.
 */
package com.ixtarel.clubfour.services.push;

import com.google.firebase.iid.FirebaseInstanceIdService;

@SuppressWarnings("unused")
public class FCFirebaseInstanceIDService extends FirebaseInstanceIdService {
}
