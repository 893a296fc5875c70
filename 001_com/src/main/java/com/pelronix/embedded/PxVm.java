/*
 * Wraps one native script VM, which is identified by the integer handle stored in mIntPxVmId.
 * InitVm creates the VM once and the handle stays positive until Destroy succeeds. Every other
 * method forwards to PxEmbedNative using that handle and, when there is no handle, logs an error
 * and returns -1, an empty string or false. Callbacks from the VM reach an IPxVmListener. If no
 * listener exists when the VM is created, a forwarding listener looks up the current field on each
 * callback. Creating and destroying a VM on the main thread is also reported to PxEmbedMgr.
 */
package com.pelronix.embedded;

import com.pelronix.embedded.Native.PxEmbedNative;

public class PxVm {
    private IPxVmListener mIPxVmListener;
    /**
     * A value of 0 or below means no native VM exists. The check in InitVm also treats a failed
     * create, which leaves a value of 0 or below, as not yet created, so InitVm can be retried.
     */
    private int mIntPxVmId = 0;

    public PxVm()
    {
        mIPxVmListener = null;
    }

    public PxVm(IPxVmListener listener)
    {
        mIPxVmListener = listener;
    }

    /**
     * The result of InitVm is discarded here, so callers should check that VmId() is positive to
     * know whether creation worked.
     */
    public PxVm(IPxVmListener listener, boolean attachToMainThread, boolean disableBeforeUnload, int flag) {
        mIPxVmListener = listener;

        InitVm(attachToMainThread, disableBeforeUnload, flag);
    }

    public void SetPxVmListener(IPxVmListener listener)
    {
        mIPxVmListener = listener;
    }

    @Deprecated
    public void Init(boolean attachToMainThread, int flag)
    {
        // This overload always passes false for disableBeforeUnload.
        InitVm(attachToMainThread, false, flag);
    }

    @Deprecated
    public void Init(boolean attachToMainThread, boolean disableBeforeUnload, int flag)
    {
        InitVm(attachToMainThread, disableBeforeUnload, flag);
    }

    public int InitVm(boolean attachToMainThread, boolean disableBeforeUnload, int flag)
    {
        // A second call on a VM that is already live does nothing and returns 0.
        if(mIntPxVmId <= 0) {
            if (mIPxVmListener != null) {
                // The native side is given this listener object itself. A later SetPxVmListener
                // changes only the field and does not reach these callbacks.
                mIntPxVmId = PxEmbedNative.ScriptVMCreate(mIPxVmListener, attachToMainThread, disableBeforeUnload, flag);
            }
            else {
                // Forwards to whichever listener is set later
                mIntPxVmId = PxEmbedNative.ScriptVMCreate(new IPxVmListener() {
                    // Each callback reads mIPxVmListener when it runs, so a listener set after
                    // InitVm still receives the events that come after it.
                    public int OnExternalOpen(String url, String target, String features, boolean replace, IPxExternOpenListener result) {
                        if(mIPxVmListener!=null) {
                            return mIPxVmListener.OnExternalOpen(url, target, features, replace, result);
                        }
                        else{
                            PxLog.Debug("PxVm:"+mIntPxVmId+" not set IPxVmListener");
                        }
                        // When no listener is set, the native side receives 0.
                        return 0;
                    }

                    public void OnExternalClose() {
                        if(mIPxVmListener!=null) {
                            mIPxVmListener.OnExternalClose();
                        }
                        else{
                            PxLog.Debug("PxVm:"+mIntPxVmId+" not set IPxVmListener");
                        }
                    }

                    public void OnLoadComplete(String url, int status) {
                        if(mIPxVmListener!=null) {
                            mIPxVmListener.OnLoadComplete(url, status);
                        }
                        else{
                            PxLog.Debug("PxVm:"+mIntPxVmId+" not set IPxVmListener");
                        }
                    }

                    public void OnInternalError(int status, String message) {
                        if(mIPxVmListener!=null) {
                            mIPxVmListener.OnInternalError(status, message);
                        }
                        else{
                            PxLog.Debug("PxVm:"+mIntPxVmId+" not set IPxVmListener");
                        }
                    }

                    public void OnMessage(String message) {
                        if(mIPxVmListener!=null) {
                            mIPxVmListener.OnMessage(message);
                        }
                        else{
                            PxLog.Debug("PxVm:"+mIntPxVmId+" not set IPxVmListener");
                        }
                    }

                    public void OnDestroy() {
                        if (mIPxVmListener != null) {
                            mIPxVmListener.OnDestroy();
                        } else {
                            PxLog.Warn("PxVm:" + mIntPxVmId + " not set IPxVmListener");
                        }
                    }
                }, attachToMainThread, disableBeforeUnload, flag);
            }

            // The native create reported failure with a handle of 0 or below, so the method
            // returns -1 and the field keeps that value.
            if(mIntPxVmId <= 0) {
                return -1;
            }
            else{
                // PxEmbedMgr is notified only when the native side reports the current thread as
                // its main thread. Destroy follows the same rule, so the create and destroy
                // notices happen on the same kind of thread.
                if(PxEmbedNative.IsInMainThread()) {
                    PxEmbedMgr.OnMainVmCreated(mIntPxVmId);
                }
            }
        }

        return 0;
    }

    public int VmId()
    {
        return mIntPxVmId;
    }

    public int Tick() {
        if(mIntPxVmId > 0) {
            // Runs one frame of the VM and returns the native result. If there is no VM, it
            // returns -1 without logging.
            return PxEmbedNative.ScriptVMFrameTick(mIntPxVmId);
        }

        return -1;
    }

    public int DoFile(String filePath, int flag)
    {
        if(mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMDoFile(mIntPxVmId, filePath, flag);
        }

        PxLog.Error("PxVm DoFile vm not init!!!!!");
        return -1;
    }

    public int DoBuffer(byte[] buffer, String filename, boolean useSnapshot, int flag)
    {
        if(mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMDoBuffer(mIntPxVmId, buffer, filename, useSnapshot, flag);
        }
        else {
            PxLog.Error("PxVm DoBuffer vm not init!!!!!");
        }
        return -1;
    }

    public int PostMessage(String message)
    {
        if(mIntPxVmId > 0) {
            // When no param is given, the VM's own id is sent as lightParam. For example, VM 5
            // posts with a lightParam of 5.
            return PxEmbedNative.ScriptVMPostMessage(mIntPxVmId, message, mIntPxVmId);
        }

        PxLog.Error("PxVm PostMessage vm not init!!!!!");
        return -1;
    }

    public int PostMessage(String message, int lightParam)
    {
        if(mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMPostMessage(mIntPxVmId, message, lightParam);
        }

        PxLog.Error("PxVm PostMessage vm not init!!!!!");
        return -1;
    }

    public int PostMessageThreadSafe(String message)
    {
        if(mIntPxVmId > 0) {
            // This variant calls the thread-safe native entry point and otherwise behaves like
            // PostMessage, including using the VM id as the default lightParam.
            return PxEmbedNative.ScriptVMPostMessageSafeThread(mIntPxVmId, message, mIntPxVmId);
        }

        PxLog.Error("PxVm PostMessageThreadSafe vm not init!!!!!");
        return -1;
    }

    public int PostMessageThreadSafe(String message, int lightParam)
    {
        if(mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMPostMessageSafeThread(mIntPxVmId, message, lightParam);
        }

        PxLog.Error("PxVm PostMessageThreadSafe vm not init!!!!!");
        return -1;
    }

    public String SendMessage(String message, int lightParam)
    {
        if(mIntPxVmId > 0) {
            // The VM id is passed as the key argument here. For example, on VM 5, SendMessage("m",
            // 9) calls the native method with key 5 and param 9. The result string is returned by
            // the native side.
            return PxEmbedNative.ScriptVMSendMessage(mIntPxVmId, message, mIntPxVmId, lightParam);
        }

        PxLog.Error("PxVm SendMessage vm not init!!!!!");
        return "";
    }

    public String SendMessage(String message, int key, int param)
    {
        if(mIntPxVmId > 0) {
            // The caller chooses the key explicitly in this overload.
            return PxEmbedNative.ScriptVMSendMessage(mIntPxVmId, message, key, param);
        }

        PxLog.Error("PxVm SendMessage vm not init!!!!!");
        return "";
    }

    public String SendMessageSafeThread(String message, int lightParam)
    {
        if(mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMSendMessageSafeThread(mIntPxVmId, message, mIntPxVmId, lightParam);
        }

        PxLog.Error("PxVm SendMessageSafeThread vm not init!!!!!");
        return "";
    }

    public String SendMessageSafeThread(String message, int key, int param)
    {
        if(mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMSendMessageSafeThread(mIntPxVmId, message, key, param);
        }

        PxLog.Error("PxVm SendMessageSafeThread vm not init!!!!!");
        return "";
    }

    public boolean AttachCurrentThread()
    {
        if(mIntPxVmId > 0) {
            // Links the calling thread to the VM. The returned boolean is the native result.
            return PxEmbedNative.ScriptVMAttachCurrentThread(mIntPxVmId);
        }

        PxLog.Error("PxVm AttachCurrentThread vm not init!!!!!");
        return false;
    }

    public boolean DetachCurrentThread()
    {
        if(mIntPxVmId > 0) {
            return PxEmbedNative.ScriptVMDetachCurrentThread(mIntPxVmId);
        }

        PxLog.Error("PxVm SendMessage vm not init!!!!!");
        return false;
    }

    public int Close(int flag)
    {
        if(mIntPxVmId > 0) {
            // Close does not clear the handle, so other calls still reach the native VM afterward.
            // Only Destroy resets it.
            return PxEmbedNative.ScriptVMFrameClose(mIntPxVmId, flag);
        }

        PxLog.Error("PxVm Close vm not init!!!!!");
        return -1;
    }

    public int Destroy(int flag)
    {
        if(mIntPxVmId > 0) {
            int ret = PxEmbedNative.ScriptVMDestroy(mIntPxVmId, flag);
            // The handle is cleared only when the native destroy returns 0. On any other result
            // the VM id is kept, so Destroy can be called again.
            if(ret==0) {
                if(PxEmbedNative.IsInMainThread()) {
                    PxEmbedMgr.OnMainVmDestroyed(mIntPxVmId);
                }
                // Setting the handle to 0 makes this object uninitialized again, so a later InitVm
                // call creates a new VM.
                mIntPxVmId = 0;
            }

            return ret;
        }

        PxLog.Error("PxVm Destroy vm not init!!!!!");
        return -1;
    }
}
