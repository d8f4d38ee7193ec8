package com.belmeno.mgpa.gradish;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test-side shadow of the tgpa plug-in's entry that hands messages to the game: records each
 * message that reaches it ("VENDOR {...}").
 */
@Implements(TelemetryReporter.class)
public class ShadowTelemetryReporter {
    public static final List<String> toGame = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void notifyGame(String target, String data) {
        toGame.add(target + " " + data);
    }
}
