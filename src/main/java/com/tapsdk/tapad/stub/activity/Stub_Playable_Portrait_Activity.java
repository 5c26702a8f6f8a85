package com.tapsdk.tapad.stub.activity;

/**
 * The playable ad's page for portrait ads (its orientation is set in the manifest).
 */
public final class Stub_Playable_Portrait_Activity extends Stub_Playable_Landscape_Activity {
}
