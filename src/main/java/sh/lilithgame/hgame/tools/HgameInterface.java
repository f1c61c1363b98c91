package sh.lilithgame.hgame.tools;

import android.os.Bundle;

/**
 * How the SDK layer calls back into the game's activity: sdkonCreate once the SDK config is ready,
 * gotoInit once the privacy choice lets the start-up go on.
 */
public interface HgameInterface {
    void gotoInit(Bundle savedInstanceState, boolean initSdk);

    void sdkonCreate(Bundle savedInstanceState);
}
