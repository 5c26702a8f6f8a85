package com.tapsdk.tapad.group.entities;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.tapsdk.tapad.protobuf.GeneratedMessageLite;
import java.io.IOException;

/**
 * A fill report for the mediation's server, which RequestCipher signs. No first-commit line
 * sets a field of it, so it carries none.
 */
public final class DirichletSdk$SdkFillRequest extends GeneratedMessageLite {

    @Override
    protected GeneratedMessageLite newMutableInstance() {
        return new DirichletSdk$SdkFillRequest();
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
    }

    @Override
    public void mergeFrom(CodedInputStream input) throws IOException {
        input.skipMessage();
    }
}
