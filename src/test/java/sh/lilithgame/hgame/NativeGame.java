package sh.lilithgame.hgame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The game's side of IJavaInterface.msgCallback (native in the app, the game's engine supplies it):
 * it keeps what the Java side tells the game, one line per call, the event and its four strings
 * joined by '|'.
 */
@Implements(IJavaInterface.class)
public class NativeGame {
    public static final List<String> told = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    public static void msgCallback(String event, String msg1, String msg2, String msg3, String msg4) {
        told.add(event + "|" + msg1 + "|" + msg2 + "|" + msg3 + "|" + msg4);
    }

    /** The lines told since the last call. */
    public static List<String> take() {
        synchronized (told) {
            List<String> lines = new ArrayList<>(told);
            told.clear();
            return lines;
        }
    }
}
