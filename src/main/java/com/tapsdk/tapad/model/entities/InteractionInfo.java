package com.tapsdk.tapad.model.entities;

/**
 * What a tap on an ad's button does (TapAdResp$InteractionObject): interactionType 1 downloads the
 * app, 2 opens landingUrl in the app, 3 opens deeplinkUrl (else landingUrl), 4 opens landingUrl in
 * the browser; 0 when the ad names none.
 */
public final class InteractionInfo {
    public int interactionType;
    public String landingUrl = "";
    public String deeplinkUrl = "";

    public InteractionInfo(TapAdResp$InteractionObject interaction) {
        if (interaction == null) {
            return;
        }
        interactionType = interaction.getInteractionType();
        landingUrl = interaction.getLandingUrl();
        deeplinkUrl = interaction.getDeeplinkUrl();
    }
}
