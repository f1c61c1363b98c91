package sh.lilith.lilithforum.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import sh.lilith.lilithforum.ForumConfig;

public class LilithForumSendActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // With no extras there is nothing to check and nothing is sent.
        if (intent.getExtras() != null) {
            // Only the presence of the key matters, not its value. A match triggers one
            // ReceivedSendAction broadcast.
            for (String key : intent.getExtras().keySet()) {
                Log.e(LilithForumSendActionReceiver.class.getSimpleName(), key + ": " + intent.getExtras().get(key));
                // check key
                if (key.equals(ForumConfig.EXTRA_KEY)) {
                    context.sendBroadcast(new Intent(ForumConfig.ACTION_RECEIVED));
                }
            }
        }
    }
}
