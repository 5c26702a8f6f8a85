/*
 * Declares one method that reads through an interceptor chain and returns a long.
 */
package com.tapsdk.tapad;

import java.io.IOException;

public interface Reader {
    long read(InterceptorChain chain) throws IOException;
}
