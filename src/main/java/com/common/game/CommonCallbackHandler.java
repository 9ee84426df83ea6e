package com.common.game;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the SDK's commands on the game side, with a map or a list payload.
 */
public interface CommonCallbackHandler {
    /**
     * cmd names the command; the kind of payload decides which method is called.
     */
    void commonCallbackByMap(String cmd, HashMap<String, Object> data);

    void commonCallbackByList(String cmd, List<Map<String, String>> data);
}
