package com.meldetor.groupjump.models.social.notifications;

import com.meldetor.groupjump.models.social.BaseNotification;

/**
 * A notification about a card; the base of ConnectedCardNotification.
 */
public class CardNotification extends BaseNotification {
}
