/*
 * Tests the in-game text entry dialog that the activity's ShowEditBox opens with initial text,
 * input type, hint and a maximum length of 5. Edits are trimmed and cut to the length before being
 * sent to native code as ChangedEditText, and text set from the game goes through the same cut.
 * The dialog can be closed four ways: the OK button, onBackPressed, a back key seen before the
 * IME, and the Done editor action.
 */
package com.soltelix.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDKActivity.class)
public class KeyboardTest {
    // Keyboard's view ids
    private static final int TEXT_ID = 1057292289;
    private static final int OK_ID = 1057292290;

    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity.
     */
    private final DKActivity activity = Robolectric.buildActivity(DKActivity.class).setup().get();

    private Keyboard open() {
        activity.ShowEditBox("Hi", InputType.TYPE_CLASS_TEXT, "Name", 5);
        // The dialog is reached as the latest one Robolectric saw, and its views by the fixed ids
        // above.
        Keyboard keyboard = (Keyboard) ShadowDialog.getLatestDialog();
        assertTrue(keyboard.isShowing());
        return keyboard;
    }

    @Test
    public void showsTextAndHintSendsTrimmedEditsAndClosesOnOkBackAndDone() {
        // calls is static and shared with other tests, so it is cleared before the first edit.
        ShadowDKActivity.calls.clear();
        Keyboard keyboard = open();
        EditText edit = keyboard.findViewById(TEXT_ID);
        assertEquals("Hi", edit.getText().toString());
        assertEquals("Name", edit.getHint().toString());
        // "  abc " is reported as "abc", trimmed before being sent.
        edit.setText("  abc ");
        // Seven digits are cut to five by the length filter, and the cut text is what is reported.
        edit.setText("1234567");
        assertEquals("12345", edit.getText().toString());
        assertEquals(Arrays.asList("Native_ChangedEditText(abc)", "Native_ChangedEditText(12345)"),
                ShadowDKActivity.calls);
        // text set from the game is cut by the same filter, with the caret at its end
        keyboard.setEditText("abcdefg");
        assertEquals("abcde", edit.getText().toString());
        // The caret sits at 5, the end of the cut text.
        assertEquals(5, edit.getSelectionStart());

        keyboard.findViewById(OK_ID).performClick();
        assertFalse(keyboard.isShowing());
        // Each way of closing ends the dialog, so a new one is opened before trying the next.
        keyboard = open();
        keyboard.onBackPressed();
        assertFalse(keyboard.isShowing());
        keyboard = open();
        // The back key is sent through dispatchKeyEventPreIme, so the dialog sees it before the
        // IME does.
        keyboard.findViewById(TEXT_ID).dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(keyboard.isShowing());
        keyboard = open();
        ((EditText) keyboard.findViewById(TEXT_ID)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(keyboard.isShowing());
    }
}
