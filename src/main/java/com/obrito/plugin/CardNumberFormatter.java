package com.obrito.plugin;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.GetChars;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.TransformationMethod;
import android.text.style.UpdateLayout;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Formats card numbers with spaces at fixed positions and masks the digits,
 * briefly revealing the most recently typed one.
 * The end icon of the attached layout toggles the masking.
 */
public class CardNumberFormatter
        implements TextWatcher, InputFilter, TransformationMethod, View.OnClickListener,
        TextInputLayout.OnEditTextAttachedListener
{
    /**
     * Stores the max length in digits allowed as input without typed spaces
     */
    public final int maxLength;
    /**
     * Positions at which spaces are inserted, kept in ascending order.
     */
    public final Set<Integer> spacePositions;
    /**
     * Set while the text is being reformatted so the watcher and filter
     * don't react to their own changes.
     */
    public boolean updating;
    public TextInputLayout layout;

    /**
     * Creates a formatter with spaces after the standard 4-4-4-4 groups.
     * @param maxLength the maximum length of a complete card number
     */
    public CardNumberFormatter(int maxLength) {
        // Indexes count the spaces before them: 4 digits give index 4, 8 digits plus 1 space give
        // 9, and 12 plus 2 give 14. The result is "1234 5678 9012 3456".
        this(maxLength, 4, 9, 14);
    }

    /**
     * Creates a formatter for any number of digits
     * and specifies the positions for automatic space insertion.
     * @param maxLength the maximum length of a complete card number
     * @param positions the indexes in the formatted text where spaces are inserted
     */
    public CardNumberFormatter(int maxLength, Integer ... positions) {
        this.maxLength = maxLength;
        // use a tree set instead of a list to eliminate duplicate space positions
        spacePositions = new TreeSet<>();
        // The TreeSet also keeps positions ascending. insertSpaces and filter depend on this,
        // because each insert shifts every later character by one.
        Collections.addAll(spacePositions, positions);
    }

    public void attachLayout(TextInputLayout layout) {
        this.layout = layout;
        layout.setEndIconDrawable(AppCompatResources.getDrawable(layout.getContext(), R.drawable.sypi_login_password_toggle_selector));
        this.layout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        this.layout.setEndIconOnClickListener(CardNumberFormatter.this);
        this.layout.setEndIconTintMode(PorterDuff.Mode.SRC_ATOP);
        this.layout.setEndIconTintList(ColorStateList.valueOf(this.layout.getResources().getColor(android.R.color.black)));
        // install runs through onEditTextAttached once the layout has its edit text.
        this.layout.addOnEditTextAttachedListener(this);
    }

    @Override
    public void onEditTextAttached(TextInputLayout textInputLayout) {
        install(layout.getEditText());
    }

    /**
     * Installs this class as a formatter and filter to the given edit text.
     * Since transformation methods are single use, this can be used to refresh the state
     * of the current text as well.
     * @param view the edit text to install an instance of this class into
     */
    public void install(EditText view) {
        // the easiest way to always get a phone keypad is to set the number type
        view.setInputType(InputType.TYPE_CLASS_PHONE);
        view.addTextChangedListener(this);
        // restrict input to digits, then apply the spacing filter
        view.setFilters(new InputFilter[] {
                new DigitsKeyListener(),
                this
        });
        // isMasked treats the field as masked exactly while this object is its transformation
        // method.
        view.setTransformationMethod(this);
    }

    /**
     * Toggle the masking for the edit text of the layout.
     * The view passed in should be the end icon of the input.
     * @param view the view that should be selected when the state is updated
     */
    public void toggleMask(View view) {
        final EditText editText = layout.getEditText();
        if (null != editText) {
            int usedToBe = editText.getSelectionEnd();
            // isMasked() being true means the text is currently hidden, so it is passed as reveal
            // to flip the state. Changing the transformation can move the cursor, so the selection
            // end is restored afterwards.
            applyMask(editText, (Checkable) view, isMasked());
            editText.setSelection(usedToBe);
        }
    }

    /**
     * Applies the card number masking to a text field including the change listener
     * and the selected state of the end icon.
     * @param editText the text input field to mutate
     * @param checkable the selection state related to masking
     * @param reveal whether the masking should be removed
     */
    public void applyMask(EditText editText, Checkable checkable, boolean reveal) {
        // The watcher is detached while the transformation changes. Otherwise that update could
        // reformat the text or add a reveal span.
        editText.removeTextChangedListener(CardNumberFormatter.this);
        if (reveal) {
            editText.setTransformationMethod(null);
        }
        else {
            // Reveal spans are dropped before masking resumes so no digit stays visible.
            clearReveals(editText.getText());
            editText.setTransformationMethod(CardNumberFormatter.this);
        }
        editText.addTextChangedListener(CardNumberFormatter.this);
        checkable.setChecked(reveal);
    }

    /**
     * Reformat a String that's already been inserted into an Editable
     * at the given offset.
     * The reformatting removes spaces and reinserts them as needed.
     * @param editable content to update text in
     * @param p position in the string to start reformatting from
     */
    public final void reformatFrom(Editable editable, int p) {
        updating = true;
        // This replace passes through filter with updating set, where insertSpaces re-adds spaces
        // relative to p. Text before p must already be spaced. Example: "1234 5678" with p = 3
        // turns the tail "4 5678" into "45678", and spacing it from 3 gives "4 5678".
        editable.replace(p, editable.length(), digitsOnly(editable.subSequence(p, editable.length()).toString()));
        updating = false;
    }

    /**
     * Applies the space positions to a CharSequence while the text is being reformatted.
     * @param digits the digits to space
     * @param start where the current digits start in the full string
     * @return a new string containing the given digits with spaces at correct dividers
     */
    public final String insertSpaces(CharSequence digits, int start) {
        StringBuilder reformatted = new StringBuilder(digits);
        // pos < length means no trailing space is added. For example, ("12345678", 0) gives "1234
        // 5678": index 9 equals the new length, so it is skipped.
        for (int i : spacePositions) {
            int pos = i - start;
            if (pos >= 0 && pos < reformatted.length()) {
                reformatted.insert(pos, ' ');
            }
        }
        return reformatted.toString();
    }

    /**
     * Shows the final digit of a complete sequence and sets a timer to hide it.
     * @param text the source of the text to mutate with the span
     * @param start index within text of where the new input starts
     * @param replacing the length of input range being altered
     */
    public void revealLastDigit(Spannable text, int start, int replacing) {
        // only reveal text that the editor is adding
        // but not on autocomplete selections longer than one character
        // skew the indexing by one if the character before was a space
        if (replacing == 1 || (replacing == 2 && text.charAt(start + 1) == ' ')) {
            // The span removes itself 1.5 seconds after it is created. EXCLUSIVE_EXCLUSIVE keeps
            // text typed at its edges from being revealed.
            text.setSpan(new RevealSpan(text, CardNumberFormatter.this), start, start + replacing, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Clears out any reveal spans on any text we're no longer interacting with.
     * @param text the text to clear any reveal spans from
     */
    public final void clearReveals(Spannable text) {
        for (RevealSpan span : text.getSpans(0, text.length(), RevealSpan.class)) {
            text.removeSpan(span);
        }
    }

    /**
     * Enforces a boundary before applying any spacing insertions.
     * @param source text to insert
     * @param start position in the source sequence to start consuming from
     * @param end the index to stop consuming at
     * @param dest text preceding insertion point (excludes source text)
     * @param dstart offset into dest where insertion will occur
     * @param dend last character before change would occur
     * @return either the filtered sequence or an empty string to prevent the change
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (updating) {
            // Only reformatFrom's own replace gets here. Its source is already digits, so the
            // length check is skipped.
            return insertSpaces(source, dstart);
        }
        else if (source.length() == 0) {
            // any deletion allowed at any time
            return source;
        }
        // length(replace text in range) -> length(digitsOnly)
        String replacementDigits = digitsOnly(new SpannableStringBuilder(dest).replace(dstart, dend, source, start, end).toString());
        if (replacementDigits.length() > maxLength) {
            // Returning an empty string rejects the whole change, so a paste that only partly fits
            // inserts nothing.
            return "";
        }
        SpannableStringBuilder replacementDigitsAndSpaces = new SpannableStringBuilder(source);
        // take from the front since insertion always comes before any existing spaces
        int remove = dend - dstart;
        // note how the positions should already have the 0-indexed space requirements
        for (int i : spacePositions) {
            // Each position that falls within the replaced window gets a space inside the source,
            // unless one is already there. A position right at its end gets a trailing space.
            // end++ keeps end equal to the builder length. Example: pasting "12345678" into empty
            // text gives "1234 5678 ". Position 9 equals end, so a space is appended; position 14
            // is out of range.
            if (dstart - remove <= i && dstart + end - remove >= i) {
                int p = i - dstart;
                if (p == end || (p >= 0 && p < end && replacementDigitsAndSpaces.charAt(p) != ' ')) {
                    replacementDigitsAndSpaces.insert(p, " ");
                    end++;
                }
            }
        }
        return replacementDigitsAndSpaces;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int replaced, int adding) {
        if (updating) {
            return;
        }
        if (text instanceof Spannable) {
            Spannable formatted = (Spannable) text;
            // Old reveals are cleared first, so at most the latest typed digit is shown.
            clearReveals(formatted);
            revealLastDigit(formatted, start, adding);
        }
    }

    @Override
    public void afterTextChanged(Editable text) {
        if (updating) {
            return;
        }
        final EditText editText = layout.getEditText();
        if (null != editText) {
            int position = editText.getSelectionStart();
            // Only text after the cursor is rebuilt, and text ending at the cursor is left alone.
            // Example: deleting '2' from "1234 5678" leaves "134 5678" with the cursor at 1.
            // Respacing "345678" from 1 gives "1345 678".
            if (text.length() > position) {
                reformatFrom(text, position);
            }
        }
    }

    public boolean isMasked() {
        final EditText editText = layout.getEditText();
        return null != editText && editText.getTransformationMethod() instanceof CardNumberFormatter;
    }

    /**
     * This is where the masking happens.  Creates a special CharSequence
     * that hides every digit not currently revealed.
     * @param source the raw text
     * @param view the view that the source came from
     * @return a live reference to source that masks the sequence
     * @see EditText
     */
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        // The wrapper reads source on every call, so later edits and span changes show without a
        // new transformation.
        return new MaskedCharSequence(source);
    }

    /**
     * Hides any revealed digit once the view loses focus.
     */
    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        if (!focused && sourceText instanceof Spannable) {
            clearReveals((Spannable) sourceText);
        }
    }

    /**
     * Converts a full formatted string using spaces into the digits only
     * @return the raw digits without the card number spaces
     */
    public String getDigits() {
        final EditText editText = layout.getEditText();
        if (null != editText) {
            return digitsOnly(editText.getText().toString());
        }
        return "";
    }

    /**
     * Removes all characters from a String except digits (0-9)
     * @param text any string possibly containing non-digit characters
     * @return only the digits from the given string in the same order
     */
    public static String digitsOnly(String text) {
        StringBuilder digits = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Character.isDigit also accepts non-ASCII Unicode decimal digits.
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    @Override
    public void onClick(View view) {
        toggleMask(view);
    }

    /**
     * Marks a section of a formatted value to reveal.  The section is determined by
     * the start and end points of this span in its owner.
     * The revealed portion is only active for a brief time (1.5 seconds)
     * so the entire sequence should remain obscured (by default)
     */
    public static class RevealSpan extends Handler implements UpdateLayout, Runnable {

        public Spannable text;
        public CardNumberFormatter owner;

        /**
         * The no-argument Handler posts to the looper of the thread creating the span, so run()
         * executes on that thread. UpdateLayout makes the text layout refresh when this span is
         * added or removed.
         */
        public RevealSpan(Spannable text, CardNumberFormatter owner) {
            this.text = text;
            this.owner = owner;
            postAtTime(RevealSpan.this, SystemClock.uptimeMillis() + 1500L);
        }

        @Override
        public void run() {
            // hide the revealed digit again
            text.removeSpan(RevealSpan.this);
        }
    }

    /**
     * Masks a CharSequence by applying obscuring characters at display time,
     * leaving spaces and any range covered by a {@link RevealSpan} visible.
     * The CharSequence here is a live view of the source.
     */
    public static class MaskedCharSequence implements CharSequence, GetChars {

        public CharSequence source;

        public MaskedCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public char charAt(int index) {
            // don't need to check source bounds since we're just following suit
            // (same rules for obscuring text apply to not-obscuring text)
            if (source instanceof Spanned) {
                Spanned formatted = (Spanned) source;
                int n = formatted.length();
                for (RevealSpan span : formatted.getSpans(0, n, RevealSpan.class)) {
                    // A reveal counts only while its owner is itself a span of this text.
                    // getSpanStart returns -1 otherwise.
                    if (formatted.getSpanStart(span.owner) >= 0) {
                        int a = formatted.getSpanStart(span);
                        int b = formatted.getSpanEnd(span);
                        if (index >= a && index < b) {
                            return source.charAt(index);
                        }
                    }
                }
            }
            // Spaces always stay visible; every other character becomes a bullet.
            return source.charAt(index) == ' ' ? ' ' : '\u2022';
        }

        @Override
        public void getChars(int start, int end, char[] dest, int destOffset) {
            // The raw characters are copied first, then every position not covered by a reveal is
            // overwritten.
            TextUtils.getChars(source, start, end, dest, destOffset);
            // replace everything that isn't revealed
            int n = 0;
            int[] revealed = null;
            int[] to = null;
            if (source instanceof Spanned) {
                Spanned formatted = (Spanned) source;
                RevealSpan[] reveals = formatted.getSpans(0, formatted.length(), RevealSpan.class);
                n = reveals.length;
                revealed = new int[n];
                to = new int[n];
                for (int i = 0; i < n; ++i) {
                    // Skipped entries keep the range [0, 0), which matches no index.
                    if (formatted.getSpanStart(reveals[i].owner) >= 0) {
                        revealed[i] = formatted.getSpanStart(reveals[i]);
                        to[i] = formatted.getSpanEnd(reveals[i]);
                    }
                }
            }
            for (int i = start; i < end; ++i) {
                boolean hide = true;
                for (int j = 0; j < n; ++j) {
                    if (i >= revealed[j] && i < to[j]) {
                        hide = false;
                        break;
                    }
                }
                if (hide) {
                    char c = dest[i - start + destOffset];
                    // keep the digit count correct but don't obscure spaces
                    if (c != ' ') {
                        dest[i - start + destOffset] = '\u2022';
                    }
                }
            }
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Copies out of this sequence are masked too. toString therefore returns bullets, not
            // digits.
            char[] sub = new char[end - start];
            getChars(start, end, sub, 0);
            return new String(sub);
        }

        @Override
        public String toString() {
            // this pretty much generates the entire string masked
            return subSequence(0, length()).toString();
        }
    }

}
