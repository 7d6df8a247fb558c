package com.lannotro.util;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The service that push messages for the game arrive through.
 */
public abstract class PushNotificationBase extends FirebaseMessagingService {
}
