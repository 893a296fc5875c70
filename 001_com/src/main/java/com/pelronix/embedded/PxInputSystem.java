/*
 * Connects the native view layer to Android text entry: it opens and closes a keyboard for a
 * native view id and sends the typed text and key events back to that view. There are three ways
 * to show input, checked in this order: an installed IPxInputDelegate, the Cover mode full-width
 * editor activity in PxSoftInputDef, or the NoCover mode PxInputEditText added to the window with
 * the system keyboard. All of the state is static and shared. OnActivateInput records the target
 * view id, and OnKeyboardInput and OnKeyEvent forward input only while that id is positive. The
 * public entry points call Init lazily, so an explicit Init call is optional.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.pelronix.embedded.Native.PxEmbedNative;

public class PxInputSystem {
    public static final int EPxInputKeyBoard_Default  = 0;
    public static final int EPxInputKeyBoard_Number   = 1;
    public static final int EPxInputKeyBoard_Password = 2;

    /**
     * Init reads this to decide which object to build, so SetKeyboardType must be called before
     * the first Init or activation to take effect.
     */
    static PxKeyboardType gInputType = PxKeyboardType.NoCover;
    private static PxInputEditText gInputEditText;
    private static PxSoftInputDef gSoftInputDef;
    private static IPxInputDelegate gIPxInputDelegate;
    /**
     * The native view that receives input. It is 0 when no view is active, and both forwarding
     * methods then drop the input.
     */
    private static int gIntCurrentViewId;
    /**
     * Set by Init and cleared by UnInit. It is checked by every public entry point so the first
     * call initializes lazily.
     */
    private static boolean gBeInit;

    public static void Init(Activity activity)
    {
        try
        {
            if (gInputType == PxKeyboardType.NoCover) {
                // The edit text is created once and reused, so calling Init again does not add a
                // second view to the decor view.
                if(gInputEditText == null) {
                    gInputEditText = new PxInputEditText(activity);
                    // The decor view of an activity window is a FrameLayout. Adding the edit text
                    // there gives it a window token, which it needs to take focus and receive the
                    // keyboard.
                    FrameLayout layout = (FrameLayout) activity.getWindow().getDecorView();
                    layout.addView(gInputEditText);
                }
            }
            else{
                if(gSoftInputDef == null) {
                    gSoftInputDef = new PxSoftInputDef(activity);
                }
            }

            gBeInit = true;
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void UnInit()
    {
        // This local copy keeps the current instance for the posted Runnable, because the static
        // field is cleared right away while Dispose runs later on the main thread.
        final PxInputEditText tempInputEditText = gInputEditText;

        if (gInputType == PxKeyboardType.NoCover) {
            Handler MainHandle = new Handler(Looper.getMainLooper());
            MainHandle.post(new Runnable() {
                public void run() {
                    try {
                        if (tempInputEditText != null) {
                            tempInputEditText.Dispose();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            gInputEditText = null;
        }
        else{
            gSoftInputDef = null;
        }

        gBeInit = false;
    }

    public static void SetInputDelegate(IPxInputDelegate delegate)
    {
        gIPxInputDelegate = delegate;
    }

    public static void SetKeyboardType(PxKeyboardType inputType) {

        // Existing input objects stay as they are. Only later Init calls and the Cover check in
        // OnActivateInput read the new value.
        gInputType = inputType;
    }

    public static PxKeyboardType GetKeyboardType() {
        return gInputType;
    }


    private static boolean DefaultActivateInput(EPxKeyBoardType keyboardType, String text, String title)
    {
        try {
            if (gInputEditText != null) {
                gInputEditText.requestFocus();

                Context context = PxEmbedMgr.GetMainContext();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    // Returns the result of showSoftInput, which is false when the input method
                    // service does not show the keyboard for this view.
                    return imm.showSoftInput(gInputEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean DefaultDeactivateInput()
    {
        boolean flag = false;
        try {
            if (gInputEditText != null) {
                Context context = PxEmbedMgr.GetMainContext();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    // With HIDE_IMPLICIT_ONLY, the keyboard is hidden only if it was not opened
                    // explicitly by the user or with a forced show.
                    flag = imm.hideSoftInputFromWindow(gInputEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    public static boolean OnActivateInput(int viewId, EPxKeyBoardType keyboardType, String text, String title)
    {
        try {
            if(!gBeInit) {
                Init(PxEmbedMgr.GetActivity());
            }

            gIntCurrentViewId = viewId;

            // When a delegate is set, it has the final say and the two built-in modes are skipped.
            // Its listener sends text through OnKeyboardInput, so that text still goes only to the
            // view id stored above.
            if (gIPxInputDelegate != null) {
                return gIPxInputDelegate.OnActivateInput(keyboardType, text, title, new IPxInputTextListener() {
                    @Override
                    public void OnInputText(String text, boolean termin, boolean enter, boolean escape) {
                        OnKeyboardInput(text, termin, enter, escape);
                    }
                });
            }

            // Maps the enum to the integer codes used by the editor activity. For example, a
            // Number keyboard becomes 2 and a Password keyboard becomes 3, while anything else
            // becomes 1. If Cover mode is on but Init built no editor, the code falls back to the
            // system keyboard path.
            if (gInputType == PxKeyboardType.Cover && gSoftInputDef != null) {
                int keyboard = 1;//normal
                if(keyboardType == EPxKeyBoardType.EPxKeyBoardTypePassword) {
                    keyboard = 3;
                }
                else if(keyboardType == EPxKeyBoardType.EPxKeyBoardTypeNumber) {
                    keyboard = 2;
                }

                gSoftInputDef.showInput(keyboard, text);
                return true;
            }

            return DefaultActivateInput(keyboardType, text, title);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public static boolean OnDeactivateInput(int viewId)
    {
        try {
            if(!gBeInit) {
                Init(PxEmbedMgr.GetActivity());
            }
            // The id is cleared before the keyboard is hidden. When hideInput finishes the editor
            // activity, its onDestroy calls OnKeyboardInput with the view id already at 0, so that
            // last text is not forwarded.
            gIntCurrentViewId = 0;

            if (gIPxInputDelegate != null) {
                return gIPxInputDelegate.OnDeactivateInput();
            }

            if (gInputType == PxKeyboardType.Cover && gSoftInputDef != null) {
                gSoftInputDef.hideInput();
                return true;
            }

            return DefaultDeactivateInput();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // If an exception is thrown, the method reports true even though the keyboard may still be
        // showing.
        return true;
    }

    public static void OnKeyboardInput(String text, boolean termin, boolean enter, boolean escape)
    {
        try {
            if(!gBeInit) {
                Init(PxEmbedMgr.GetActivity());
            }

            // A view id of 0 or below means no view is active, so the text or key is dropped
            // instead of being sent to the native side.
            if (gIntCurrentViewId > 0) {
                PxEmbedNative.ViewKeyBoardInput(gIntCurrentViewId, text, termin, enter, escape);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void OnKeyEvent(int key)
    {
        try {
            if(!gBeInit) {
                Init(PxEmbedMgr.GetActivity());
            }

            if (gIntCurrentViewId > 0) {
                PxEmbedNative.ViewKeyEvent(gIntCurrentViewId, key);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
