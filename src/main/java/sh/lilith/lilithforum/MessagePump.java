/*
 * Delivers typed messages to registered callbacks from one background thread, created lazily as a
 * singleton and started by its own constructor. post() enqueues into a priority queue ordered by
 * message timestamp. loop() takes each message, finds the weakly referenced callbacks stored under
 * the message type's ordinal, and posts one delivery per live callback through
 * TaskExecutor.postToMain. register, unregister and the delivery bookkeeping all lock the pump
 * instance, so the lists and each message's pending count change under one lock. destroy() posts a
 * stop message and clears the singleton, so the next getInstance() starts a new thread.
 */
package sh.lilith.lilithforum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import sh.lilith.lilithforum.common.msgq.MsgCallback;

public class MessagePump extends Thread {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed pump.
     */
    public static volatile MessagePump instance;

    public PriorityBlockingQueue<ForumMessage> queue;

    /**
     * One slot per MessageType, indexed by ordinal and null until the first register for that
     * type; weak references let callers be collected without unregistering.
     */
    public List<List<WeakReference<MsgCallback>>> callbacks;

    public static MessagePump getInstance() {
        if (instance == null) {
            synchronized (MessagePump.class) {
                if (instance == null) {
                    instance = new MessagePump();
                }
            }
        }
        return instance;
    }

    public MessagePump() {
        setName("MsgQ");

        queue = new PriorityBlockingQueue<>(100, new Comparator<ForumMessage>() {
            @Override
            public int compare(ForumMessage o1, ForumMessage o2) {
                return o1.timestamp < o2.timestamp ? -1 : 1;
            }
        });
        // Sized from MessageType.values() so every ordinal has a slot and callbacks.get never goes
        // out of range.
        callbacks = new ArrayList<>(Collections.nCopies(ForumMessage.MessageType.values().length, null));
        start();
    }

    public void destroy() {
        // The stop message goes through the same queue, so messages with earlier timestamps are
        // still delivered before the loop exits.
        post(ForumMessage.MessageType.DESTROY_MESSAGE_PUMP, null, 3);
        instance = null;
    }

    public synchronized void register(ForumMessage.MessageType type, MsgCallback messageCallback) {
        List<WeakReference<MsgCallback>> list = callbacks.get(type.ordinal());

        if (list == null) {
            list = new ArrayList<>();
            callbacks.set(type.ordinal(), list);
        }

        // Duplicates are matched by identity, so registering the same callback twice keeps one
        // entry.
        if (indexOf(messageCallback, list) == -1)
            list.add(new WeakReference<>(messageCallback));
    }

    public synchronized void unregister(ForumMessage.MessageType type, MsgCallback messageCallback) {
        List<WeakReference<MsgCallback>> list = callbacks.get(type.ordinal());

        if (list != null) {
            int idx;
            if ((idx = indexOf(messageCallback, list)) != -1) {
                list.remove(idx);
            }
        }
    }

    public synchronized void unregisterAll(MsgCallback messageCallback) {
        for (ForumMessage.MessageType type : ForumMessage.MessageType.values()) {
            unregister(type, messageCallback);
        }
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        loop();
    }

    private void loop() {
        for (; ; ) {
            try {
                final ForumMessage message = queue.take();
                if (message.type == ForumMessage.MessageType.DESTROY_MESSAGE_PUMP) break;

                // register and unregister change the lists under the same lock.
                synchronized (this) {
                    final List<WeakReference<MsgCallback>> list = callbacks.get(message.type.ordinal());

                    // With no listeners the message is recycled at once, because no delivery will
                    // ever decrement its count.
                    if (list == null || list.size() <= 0) {
                        message.recycle();
                        continue;
                    }

                    // The count starts at the list size and drops once per cleared reference and
                    // once per finished delivery; three entries with one cleared give 3, then 2,
                    // then 0 after two deliveries, and the message is recycled exactly then.
                    message.pendingCount = list.size();

                    for (int i = 0; i < list.size(); i++) {
                        final MsgCallback callback = list.get(i).get();

                        if (callback == null) {
                            list.remove(i);
                            // Stepping back keeps the next entry, which shifted into index i, from
                            // being skipped.
                            i--;
                            if (--message.pendingCount == 0)
                                message.recycle();
                        } else
                            TaskExecutor.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        callback.onReceiveMessage(message);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // This decrement runs on the delivering thread while the loop
                                    // may still be pruning, so it takes the same lock.
                                    synchronized (MessagePump.this) {
                                        if (--message.pendingCount == 0)
                                            message.recycle();
                                    }
                                }
                            });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int indexOf(MsgCallback callback, List<WeakReference<MsgCallback>> list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).get() == callback) {
                    return i;
                }
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * The shorter overloads default obj and activity to null and param to 1.
     */
    public void post(ForumMessage.MessageType type) {
        queue.put(ForumMessage.create(type, null, 1, null));
    }

    public void post(ForumMessage.MessageType type, Object obj) {
        queue.put(ForumMessage.create(type, obj, 1, null));
    }

    public void post(ForumMessage.MessageType type, Object obj, int param) {
        queue.put(ForumMessage.create(type, obj, param, null));
    }

    public void post(ForumMessage.MessageType type, Object obj, int param, Object activity) {
        queue.put(ForumMessage.create(type, obj, param, activity));
    }
}
