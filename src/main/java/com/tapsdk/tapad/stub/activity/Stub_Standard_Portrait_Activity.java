package com.tapsdk.tapad.stub.activity;

/**
 * The reward video's page for portrait ads (its orientation is set in the manifest).
 */
public final class Stub_Standard_Portrait_Activity extends Stub_Standard_Landscape_Activity {
}
