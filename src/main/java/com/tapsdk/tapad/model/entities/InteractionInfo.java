package com.tapsdk.tapad.model.entities;

/**
 * How the user acts on an ad: interactionType 1 downloads the app; triggerStyle 0 is the button,
 * 1 a tap anywhere on the ad (hot area), 2 a shake of the phone.
 */
public final class InteractionInfo {
    public int interactionType;
    public int triggerStyle;

    public InteractionInfo(TapAdResp$InteractionObject interaction) {
        if (interaction == null) {
            return;
        }
        interactionType = interaction.getInteractionType();
        triggerStyle = interaction.getTriggerStyle();
    }
}
