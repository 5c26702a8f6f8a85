// Stand-in for the Cocos engine's activity (engine code, not part of this project): a plain
// Activity with no game surface.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
