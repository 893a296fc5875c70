/*
 * Bridges the Android soft keyboard to a native text field. getKeyboardEditView builds a hidden
 * full-size ResizeLayout that holds one Cocos2dxEditBox, and it must run before openIMEKeyboard
 * because every other method dereferences those static views. openIMEKeyboard loads the native
 * text into the box, focuses it and asks the IME to show. A TextWatcher diffs each edit against
 * the previous text and replays it to native code as backward deletes plus one insert. In
 * fullscreen IME mode the editor-action handler sends the whole result instead. A window-insets
 * listener slides the box above the keyboard when the keyboard appears and hides everything when
 * it disappears.
 */
package org.cocos2dx.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class Cocos2dxIMEDispatcher {
    private static final int EDITBOX_HEIGHT = 160;

    //  キーボード用の編集画面
    private static ResizeLayout           sKeyboardEditLayout;
    /**
     * The single edit box that both text-delivery paths read from; it is replaced whenever
     * getKeyboardEditView rebuilds the views.
     */
    private static Cocos2dxEditBox        sKeyboardEditText;
    // テキストボックスの高さ
    private static int                    sEditTextHeight = EDITBOX_HEIGHT - 30;
    /**
     * Kept in a field so openIMEKeyboard can detach and reattach the same watcher around its
     * programmatic setText.
     */
    private static TextWatcher            sTextWatcher;
    /**
     * Compared by reference only, to decide whether the cached views can be reused.
     */
    private static Context                sContext;
    // 処理中のテキスト
    private static String                 sProcessingText = "";
    // 編集前の文字列
    private static String                 sOriginalText;


    // 入力フォームをアクティブにするためにActivity側から静的メソットとして呼べるようにする呼び出し方.
    public static View getKeyboardEditView( Context context )
    {
        // The cache is reused only for the identical Context with both views present; any other
        // call builds fresh views and overwrites the statics.
        if( Cocos2dxIMEDispatcher.sContext == context && sKeyboardEditText != null && sKeyboardEditLayout != null ){
            return sKeyboardEditLayout;
        }
        Cocos2dxIMEDispatcher.sContext = context;

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        sKeyboardEditLayout = new ResizeLayout(Cocos2dxIMEDispatcher.sContext);
        sKeyboardEditLayout.setLayoutParams(layoutParams);

        sKeyboardEditText = new Cocos2dxEditBox(context);
        sKeyboardEditLayout.addView(sKeyboardEditText);
        // Hidden until openIMEKeyboard shows it; the insets listener and closeIMEKeyboard set it
        // back to GONE.
        sKeyboardEditLayout.setVisibility(View.GONE);

        FrameLayout.LayoutParams edittextLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, sEditTextHeight);

        sKeyboardEditText.setLayoutParams(edittextLayout);

        setupKeyboardEditBox();
        return sKeyboardEditLayout;
    }

    /**
     * Chooses between the two delivery paths: the TextWatcher diff when false, the editor-action
     * handler when true.
     */
    private static boolean isFullScreenEdit() {
        InputMethodManager inm = (InputMethodManager) sKeyboardEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return inm.isFullscreenMode();
    }

    private static void setupKeyboardEditBox() {

        ViewTreeObserver viewTreeObserver = sKeyboardEditLayout.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            // Records the box's measured height after each layout so a rebuilt box starts at its
            // real size.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int w = sKeyboardEditText.getMeasuredWidth();
                    measuredKeyboardEditViewLayout();
                }
            });
        }

        sTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.d("Cocos2dxIMEHelper", String.format("beforeTextChanged ( s: %s , start : %d , count : %d , after : %d )", s, start, count, after));

                // Snapshot taken before each change; afterTextChanged diffs against it.
                sProcessingText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.d("Cocos2dxIMEHelper", String.format("onTextChanged: s: %s , start : %d , before : %d , count : %d ", s, start, before, count));
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("Cocos2dxIMEHelper", "afterTextChanged");

                // In fullscreen mode the editor-action handler sends the whole text, so skipping
                // here keeps native from receiving it twice.
                if( isFullScreenEdit()) {
                    return;
                }

                String newText = s.toString();
                // Length of the common prefix. Example: old "abcd", new "abxyz" gives sameIndex 2,
                // so two deletes remove "cd" and "xyz" is inserted.
                int sameIndex = 0;
                for (int i = 0; i < sProcessingText.length() && i < newText.length(); ++i) {
                    if (sProcessingText.charAt(i) != newText.charAt(i)) {
                        break;
                    }
                    ++sameIndex;
                }

                // One native delete per old character past the common prefix, removing from the
                // end backwards.
                for (int i = sameIndex; i < sProcessingText.length(); ++i) {
                   nativeDeleteBackward();
                }
                // 一致しなかった位置以降の文字列を挿入
                if (s.length() > sameIndex) {
                    nativeInsertText(s.subSequence(sameIndex, s.length()).toString());
                }

                // Keeps the baseline equal to what native code now holds.
                sProcessingText = newText;
            }
        };


        sKeyboardEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Native text still holds the original because the watcher skipped every edit, so
                // all of it is deleted first. Example: original "hi", typed "hello" gives two
                // deletes, then "hello\n" is inserted.
                if (sKeyboardEditText == textView && isFullScreenEdit() ) {
                    if( sOriginalText != null ) {
                        for (int j = sOriginalText.length(); j > 0; --j) {
                            nativeDeleteBackward();
                        }
                    }
                    String text = textView.getText().toString();
                    if (text != null) {
                        // Every insert on this path ends in exactly one newline; empty input
                        // becomes just "\n".
                        if (text.compareTo("") == 0) {
                            text = "\n";
                        }
                        if ('\n' != text.charAt(text.length() - 1)) {
                            text = text + "\n";
                        }
                    }
                    nativeInsertText(text);
                }
                // Returning false marks the action as not consumed, so default handling still
                // runs.
                return false;
            }
        });
    }

    private static void measuredKeyboardEditViewLayout() {
        sEditTextHeight = sKeyboardEditText.getMeasuredHeight();
    }

    /**
     * Puts the box just below the screen (topMargin = real screen height), then animates topMargin
     * over 150 ms down to height - (moveRange + box height). Example: 2400 - (900 + 130) = 1370,
     * which leaves the box resting on top of the keyboard.
     */
    private static void moveKeyboardEditViewToViewTop(int moveRange) {
        int left = Cocos2dxHelper.getDisplayRealMetrics().widthPixels;
        int top = Cocos2dxHelper.getDisplayRealMetrics().heightPixels;
        FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)sKeyboardEditText.getLayoutParams();
        params.topMargin = top;
        sKeyboardEditText.requestLayout();

        sKeyboardEditText.invalidate();

        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1f);
        valueAnimator.setDuration(150);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int editTextHeight = sKeyboardEditText.getMeasuredHeight();
                // Box height is re-read on each frame, so the target tracks any relayout during
                // the animation.
                int moveValue = Math.round( (moveRange + editTextHeight) * (float)animation.getAnimatedValue() );
                FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)sKeyboardEditText.getLayoutParams();
                params.topMargin = top - moveValue;

                Log.d("Cocos2dxIMEDispatcher", String.format("move value topPos: %d editTextHeight: %d moveRange: %d ,,, %d %f" , moveRange,editTextHeight, moveRange + editTextHeight , Math.round( (float)(moveRange+editTextHeight) * (float)animation.getAnimatedValue() ) ,(float)animation.getAnimatedValue() ) );
                sKeyboardEditText.requestLayout();
                sKeyboardEditText.invalidate();
                if( (float)animation.getAnimatedValue() >= 1.0f ) {
                    animation.cancel();
                }
            }
        });

        int[] screenRangeOfdraw = nativeGetRendererBoundsRect();
        // Sends native code the keyboard inset and the real screen height.
        Cocos2dxHelper.nativeKeyboardShow(moveRange, top);
    }

    /**
     * Last IME visibility seen by the insets listener; the slide-up runs only on a
     * hidden-to-visible change.
     */
    private static boolean sIsKeyboardVisible = false;

    public static void openIMEKeyboard()
    {
        // Safe-inset entries 1 and 2, each plus 5 px, become the left and right margins; topMargin
        // parks the box off-screen until the slide-up.
        int[] safeInsets = Cocos2dxHelper.getSafeInsets();
        FrameLayout.LayoutParams rt =(FrameLayout.LayoutParams)sKeyboardEditText.getLayoutParams();
        rt.topMargin = Cocos2dxHelper.getDisplayRealMetrics().heightPixels;
        rt.leftMargin = safeInsets[1] + 5;
        rt.rightMargin = safeInsets[2] + 5;
        sKeyboardEditText.requestLayout();

        sKeyboardEditLayout.setVisibility(View.VISIBLE);

        // Single line with a Done action, no fullscreen extract UI and no suggestions.
        sKeyboardEditText.setSingleLine();
        sKeyboardEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        sKeyboardEditText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS );

        int maxLength = Cocos2dxHelper.nativeGetInputMaxLength();
        sKeyboardEditText.setMaxLength(maxLength);

        // The native field's current text; the fullscreen path uses its length to know how much to
        // delete.
        sOriginalText = nativeGetContentText();

        // The watcher is detached while the box is prefilled so the existing text is not replayed
        // to native code as an insertion; the caret then goes to the end.
        sKeyboardEditText.removeTextChangedListener(sTextWatcher);
        sKeyboardEditText.setText(sOriginalText);

        sKeyboardEditText.setSelection(sOriginalText.length());

        sKeyboardEditText.addTextChangedListener(sTextWatcher);

        boolean isFocus = sKeyboardEditText.requestFocus();

        // Without focus the IME is never requested; the layout is hidden and native code is told
        // the keyboard is closed.
        if( !isFocus ){
            sKeyboardEditLayout.setVisibility(View.GONE);
            Cocos2dxHelper.nativeKeyboardHide();
            return;
        }

        InputMethodManager imm = (InputMethodManager) Cocos2dxHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        Handler handler = new Handler();
        ResultReceiver resultReceiver = new ResultReceiver(handler);

        //permit to open keyboard
        boolean result = imm.showSoftInput( sKeyboardEditText , 0 , resultReceiver);

        View contentView = Cocos2dxHelper.getActivity().getWindow().getDecorView();
        // Replaces any previous listener on the decor view on each open.
        ViewCompat.setOnApplyWindowInsetsListener(contentView, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {

                Insets imeInsets = insets.getInsets( WindowInsetsCompat.Type.ime() );
                boolean isVisible = insets.isVisible(WindowInsetsCompat.Type.ime());

                // Uses the IME bottom inset as the distance to lift the box.
                if( isVisible != sIsKeyboardVisible && isVisible ) {
                    sIsKeyboardVisible = true;
                    if( sKeyboardEditLayout != null ) {
                        moveKeyboardEditViewToViewTop(imeInsets.bottom);
                    }

                } else if (!isVisible) {
                    // Runs on every insets dispatch while the IME is hidden, even if the keyboard
                    // was already hidden, so native code can get repeated hide notices.
                    sIsKeyboardVisible = false;
                    Cocos2dxHelper.getActivity().getWindow().getDecorView().requestFocus();
                    sKeyboardEditLayout.setVisibility(View.GONE);
                    Cocos2dxHelper.nativeKeyboardHide();
                }
                return insets;
            }
        });
    }

    /**
     * Hides the IME through the decor view's window token, moves focus off the box, hides the
     * layout and notifies native code.
     */
    public static void closeIMEKeyboard() {
        InputMethodManager imm = (InputMethodManager) Cocos2dxHelper.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = Cocos2dxHelper.getActivity().getWindow().getDecorView();

        boolean result = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        Cocos2dxHelper.getActivity().getWindow().getDecorView().requestFocus();
        sKeyboardEditLayout.setVisibility(View.GONE);

        Cocos2dxHelper.nativeKeyboardHide();
    }

    /**
     * JNI entry points; the edit box sends every edit to native code only through the delete and
     * insert calls.
     */
    private static native void nativeDeleteBackward();
    private static native String nativeGetContentText();
    private static native void nativeInsertText(String text);
    private static native void nativeGameScenePosition( int width , int height, int value , int ratio );
    public static native void nativeChatSend();
    private static native int[] nativeGetRendererBoundsRect();

}
