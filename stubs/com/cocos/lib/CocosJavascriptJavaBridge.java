// Stand-in for the Cocos engine's Java-to-JS bridge: there is no JS engine, so each evaluated
// string is kept in order for whoever plays the game's part to read.
package com.cocos.lib;

import java.util.concurrent.LinkedBlockingQueue;

public class CocosJavascriptJavaBridge {
    public static final LinkedBlockingQueue<String> evaluated = new LinkedBlockingQueue<>();

    public static void evalString(String value) {
        evaluated.add(value);
    }
}
