// Stand-in for the Unity engine's UnityPlayer (the host engine cannot be had here): each message to the game is written in
// one line "UnityMsg: <obj>.<method>(<msg>)" to System.out and android.util.Log (tag "UnityPlayer") and kept in messages.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent in this process, as {obj, method, msg}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        messages.add(new String[]{obj, method, msg});
        String line = "UnityMsg: " + obj + "." + method + "(" + msg + ")";
        System.out.println(line);
        Log.i("UnityPlayer", line);
    }
}
