package com.tapsdk.tapad.model.entities;

/**
 * What a tap on an ad's button does (TapAdResp$InteractionObject): interactionType 1 downloads the
 * app, 2 opens landingUrl in the app, 3 opens deeplinkUrl (else landingUrl), 4 opens landingUrl in
 * the browser; 0 when the ad names none. triggerStyle 0 is the button, 1 a tap anywhere on the ad
 * (hot area), 2 a shake of the phone.
 */
public final class InteractionInfo {
    public int interactionType;
    public int triggerStyle;
    public String landingUrl = "";
    public String deeplinkUrl = "";

    public InteractionInfo(TapAdResp$InteractionObject interaction) {
        if (interaction == null) {
            return;
        }
        interactionType = interaction.getInteractionType();
        triggerStyle = interaction.getTriggerStyle();
        landingUrl = interaction.getLandingUrl();
        deeplinkUrl = interaction.getDeeplinkUrl();
    }
}
