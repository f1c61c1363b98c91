package sh.lilith.lilithpsp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The bridge handlers by name; a handler is created the first time its name is asked for.
 */
public class BridgeHandlerRegistry {
    public static final BridgeHandlerRegistry INSTANCE = new BridgeHandlerRegistry();

    public Map<String, BridgeHandler> handlers = new ConcurrentHashMap<>();

    public static BridgeHandlerRegistry getInstance() {
        return INSTANCE;
    }

    public BridgeHandler getHandler(String name) {
        BridgeHandler handler = handlers.get(name);
        if (handler == null) {
            handler = new BridgeHandler();
            handler.handlerName = name;
            handlers.put(name, handler);
        }
        return handler;
    }
}
