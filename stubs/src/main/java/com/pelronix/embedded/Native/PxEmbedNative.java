/*
 * Stand-in for the Pelronix embedded engine's native entry points (com.pelronix.embedded.Native.PxEmbedNative):
 * a registry of script VMs (id -> listener) that records the files run and the messages posted or sent, and
 * the keyboard input handed to views. deliverMessage plays a script posting to its VM's listener.
 */
package com.pelronix.embedded.Native;

import android.os.Looper;

import com.pelronix.embedded.IPxVmListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PxEmbedNative {
    private static final Map<Integer, IPxVmListener> sVms = new HashMap<>();
    private static int sNextId = 1;
    /** {vmId, what} in order: "file:<path>", "post:<msg>", "send:<msg>". */
    public static final List<String[]> calls = new ArrayList<>();
    /** {viewId, input} in order, from ViewKeyBoardInput / ViewKeyEvent. */
    public static final List<String[]> keyInput = new ArrayList<>();

    public static synchronized int ScriptVMCreate(IPxVmListener listener, boolean attachToMainThread, boolean disableBeforeUnload, int flag) {
        int id = sNextId++;
        sVms.put(id, listener);
        return id;
    }

    public static synchronized boolean hasVm(int vmId) {
        return sVms.containsKey(vmId);
    }

    private static synchronized int record(int vmId, String what) {
        if (!sVms.containsKey(vmId)) {
            return -1;
        }
        calls.add(new String[] {String.valueOf(vmId), what});
        return 0;
    }

    public static int ScriptVMFrameTick(int vmId) { return hasVm(vmId) ? 0 : -1; }
    public static int ScriptVMDoFile(int vmId, String path, int flag) { return record(vmId, "file:" + path); }
    public static int ScriptVMDoBuffer(int vmId, byte[] buffer, String filename, boolean useSnapshot, int flag) { return record(vmId, "file:" + filename); }
    public static int ScriptVMPostMessage(int vmId, String message, int lightParam) { return record(vmId, "post:" + message); }
    public static int ScriptVMPostMessageSafeThread(int vmId, String message, int lightParam) { return record(vmId, "post:" + message); }

    public static String ScriptVMSendMessage(int vmId, String message, int key, int param) {
        return record(vmId, "send:" + message) == 0 ? "" : null;
    }

    public static String ScriptVMSendMessageSafeThread(int vmId, String message, int key, int param) {
        return ScriptVMSendMessage(vmId, message, key, param);
    }

    public static boolean ScriptVMAttachCurrentThread(int vmId) { return hasVm(vmId); }
    public static boolean ScriptVMDetachCurrentThread(int vmId) { return hasVm(vmId); }
    public static int ScriptVMFrameClose(int vmId, int flag) { return hasVm(vmId) ? 0 : -1; }

    public static synchronized int ScriptVMDestroy(int vmId, int flag) {
        return sVms.remove(vmId) != null ? 0 : -1;
    }

    public static boolean IsInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static synchronized void ViewKeyBoardInput(int viewId, String text, boolean termin, boolean enter, boolean escape) {
        keyInput.add(new String[] {String.valueOf(viewId), text});
    }

    public static synchronized void ViewKeyEvent(int viewId, int key) {
        keyInput.add(new String[] {String.valueOf(viewId), "key:" + key});
    }

    /** Test hook: the script in a VM posts a message to Java. */
    public static void deliverMessage(int vmId, String message) {
        IPxVmListener l;
        synchronized (PxEmbedNative.class) {
            l = sVms.get(vmId);
        }
        if (l != null) {
            l.OnMessage(message);
        }
    }
}
