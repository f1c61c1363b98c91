/*
 * Shared constants: a default code and four game type keys.
 */
package com.galnotra.sdk;

public interface GameTypes {
    int DEFAULT_CODE = 10001;
    String GAME_QQ = "qq";
    String GAME_MATCH = "match";
    String GAME_LIVE = "live";
    String GAME_MIX = "mix";
}
