package com.belmeno.tgpatask.transceivertool.json;

import java.util.HashMap;

/**
 * One task handed out by probe_server: its id, its name (ping, boce, log...) and its parameters.
 */
public class TaskConfigSub {
    public long taskID;
    public String name;
    public HashMap<String, String> msg = new HashMap<>();
}
