package com.vivo.gamewatch.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * vivo's GameWatch manager as a vivo phone has it (the bridge finds it by reflection): it keeps the
 * calls a game makes and answers a system-data query with the phone's strategy list.
 */
public class GameWatchManager {
    public static final String STRATEGY = "{\"SupportFunc\":\"2,4\",\"IsSupport\":1}";
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
    private static final GameWatchManager instance = new GameWatchManager();

    public static GameWatchManager getInstance() {
        return instance;
    }

    public Object[] execute(String action, Object... params) {
        calls.add(new Object[]{action, params});
        return "get_system_data".equals(action) ? new Object[]{STRATEGY} : null;
    }
}
