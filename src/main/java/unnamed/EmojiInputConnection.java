package unnamed;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Wraps an InputConnection so keyboard deletions first go to EmojiCompat, which can remove a whole
 * emoji at once instead of only part of its characters.
 */
public final class EmojiInputConnection extends InputConnectionWrapper {

    public final TextView view;
    public final EmojiDelegate delegate;

    /**
     * Instantiate EmojiInputConnection
     * @param view Editable TextView instance
     * @param target input connection that receives input from method calls after wrapping
     * @param editorInfo EditorInfo from TextView.onCreateInputConnection API
     *                   that is passed to EmojiCompat
     * @param emojiDelegate EmojiDelegate instance that will delegate EmojiCompat api calls.
     */
    public EmojiInputConnection(final TextView view,
                                final InputConnection target,
                                final EditorInfo editorInfo,
                                EmojiDelegate emojiDelegate) {
        // Not mutable, so the wrapped target cannot be swapped with setTarget later.
        super(target, false);
        this.view = view;
        this.delegate = emojiDelegate;
        // Runs during construction, so the EditorInfo is updated before the connection is handed
        // back.
        delegate.initEmojiInfo(editorInfo);
    }

    /**
     * Instantiate EmojiInputConnection with default EmojiDelegate
     * @param view Editable TextView instance
     * @param target input connection that receives input from method calls after wrapping
     * @param editorInfo EditorInfo from TextView.onCreateInputConnection API
     *                   that is passed to EmojiCompat
     */
    public EmojiInputConnection(final TextView view,
                                final InputConnection target,
                                final EditorInfo editorInfo) {
        this(view, target, editorInfo, new EmojiDelegate());
    }

    public final Editable getEditable() {
        // Read on every call instead of cached, so it follows later text changes on the view.
        return view.getEditableText();
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Short-circuit: the wrapped connection deletes only when EmojiCompat did not handle it,
        // so text is never removed twice.
        return (delegate.handleDeletion(this, getEditable(), beforeLength, afterLength, false)
                || super.deleteSurroundingText(beforeLength, afterLength));
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        // Same as above, but lengths count code points.
        return (delegate.handleDeletion(this, getEditable(), beforeLength, afterLength, true)
                || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength));
    }

    public static class EmojiDelegate {
        /**
         * Method that wraps EmojiCompat logic to determine if deletion characters can be
         * removed as an emoji.
         */
        public boolean handleDeletion(InputConnection inputConnection, Editable editable, int beforeLength,
                                      int afterLength, boolean inCodePoints) {
            return EmojiCompat.handleDeleteSurroundingText(inputConnection, editable, beforeLength, afterLength,
                    inCodePoints);
        }

        /**
         * Method that wraps EmojiCompat logic to update EditorInfo in case EmojiCompat is
         * configured.
         */
        public void initEmojiInfo(EditorInfo editorInfo) {
            // Without a configured EmojiCompat the EditorInfo is left untouched.
            if (EmojiCompat.isConfigured()) {
                EmojiCompat.get().updateEditorInfo(editorInfo);
            }
        }
    }
}
