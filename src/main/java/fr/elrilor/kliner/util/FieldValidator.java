/*
 * Checks form field text against simple rules and shows the result on the TextInputLayout around
 * each field. Every validate method computes an error flag and hands it to showFieldError, then
 * returns the negation of the flag, so true means valid. showFieldError either shows the message
 * and focuses the field with the keyboard forced visible, or clears any earlier error. Each call
 * therefore updates the field's error display, whether the field passes or fails.
 */
package fr.elrilor.kliner.util;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Validate fields
 */
public class FieldValidator {

    /**
     * Focus the view with error and show keyboard
     *
     * @param view EditText with error
     */
    public static void focusView(Activity activity, View view) {
        // The soft input mode changes only when focus was actually taken; if requestFocus returns
        // false, the keyboard state is left as it is.
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.
                            SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Show the errorMessage in a TextInputLayout bellow edit text
     */
    private static void showFieldError(Activity activity, EditText editText, TextInputLayout inputLayout, String errorMessage, boolean showError) {
        if (showError) {
            // Backup editText left,top,right,bottom padding values
            int left = editText.getPaddingLeft();
            int top = editText.getPaddingTop();
            int right = editText.getPaddingRight();
            int bottom = editText.getPaddingBottom();

            inputLayout.setError(errorMessage);

            FieldValidator.focusView(activity, editText);

            editText.setPadding(left, top, right, bottom);
        } else {
            // Clears the EditText's own error and turns off the layout's error area, then sets the
            // hint again to its current value.
            editText.setError(null);
            inputLayout.setErrorEnabled(false);
            inputLayout.setHint(inputLayout.getHint());
        }
    }

    /**
     * Validate simple text field
     *
     * @return boolean
     */
    public static boolean validateNotEmpty(Activity activity, EditText editText, TextInputLayout inputLayout, String errorMessage) {
        boolean error = false;
        // Trimming makes a value of only spaces count as empty.
        String value = editText.getText().toString().trim();
        if (value.isEmpty()) {
            error = true;
        }
        showFieldError(activity, editText, inputLayout, errorMessage, error);
        return !error;
    }

    /**
     * Validate confirm password field
     */
    public static boolean validatePasswordMatch(Activity activity, EditText editText, TextInputLayout inputLayout, String realPassword,String errorMessage) {
        boolean error = false;
        String value = editText.getText().toString().trim();
        // Emptiness and the six-character minimum are tested on the trimmed text, but the match
        // uses the untrimmed text. For example, "secret " against "secret" passes the length test
        // and fails the match.
        if (value.isEmpty() || value.length() < 6 || !editText.getText().toString().equals(realPassword)) {
            error = true;
        }
        showFieldError(activity, editText, inputLayout, errorMessage, error);
        return !error;
    }

    /**
     * Check if email is valid by means of pattern
     */
    public static boolean isValidEmail(String email) {
        // TextUtils.isEmpty is tested first, so null or "" returns false before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Validate email field
     */
    public static boolean validateEmail(Activity activity, EditText editText, TextInputLayout inputLayout, String errorMessage) {
        boolean error = false;
        String value = editText.getText().toString().trim();
        if (value.isEmpty() || !isValidEmail(value)) {
            error = true;
        }
        showFieldError(activity, editText, inputLayout, errorMessage, error);
        return !error;
    }

    /**
     * Validate that the field matches the given text
     */
    public static boolean validateSameText(Activity activity, EditText editText, TextInputLayout inputLayout, String realText, String errorMessage) {
        boolean error = false;

        // Exact, case-sensitive comparison of the untrimmed text; a null realText always fails.
        if(!editText.getText().toString().equals(realText))
            error=true;

        showFieldError(activity, editText, inputLayout, errorMessage, error);
        return !error;
    }

    /**
     * Validate that the field has at least 6 characters
     */
    public static boolean validateMinLength(Activity activity, EditText editText, TextInputLayout inputLayout, String errorMessage) {
        boolean error = false;
        // Counts untrimmed characters, so spaces count toward the six.
        if (editText.getText().toString().length() < 6) {
            error = true;
        }
        showFieldError(activity, editText, inputLayout, errorMessage, error);
        return !error;
    }

    /**
     * Validate credit number information
     */
    public static boolean validateCardNumber(Activity activity, EditText editText, TextInputLayout inputLayout, String errorMessage) {
        boolean error = false;
        String number = editText.getText().toString();

        // Expects four groups of four characters separated by single spaces, 19 characters in
        // total. The length test short-circuits, so charAt is never reached on a shorter string;
        // the digits themselves are not checked.
        if (number.length() != 19
                || number.charAt(4) != ' '
                || number.charAt(9) != ' '
                || number.charAt(14) != ' ') {
            error = true;
        }
        showFieldError(activity, editText, inputLayout, errorMessage, error);
        return !error;
    }

    /**
     * Validate credit card cvv information
     */
    public static boolean validateCvv(Activity activity, EditText editText, TextInputLayout inputLayout, String errorMessage) {
        boolean error = false;
        if (editText.getText().toString().length() != 3 || editText.getText().toString().equalsIgnoreCase("***")) {
            error = true;
        }
        showFieldError(activity, editText, inputLayout, errorMessage, error);
        return !error;
    }

    /**
     * Validate credit card expiry month date field
     */
    public static boolean validateExpiryDate(Activity activity, EditText editText, TextInputLayout inputLayout, String errorMessage) {
        boolean error = false;
        // Accepts seven characters with '/' at index 2, the "MM/yyyy" shape that
        // UiHelper.showMonthPicker writes; charAt(2) is reached only on text of length 7.
        if (editText.getText().toString().length() != 7
                || editText.getText().charAt(2) != '/') {
            error = true;
        }
        showFieldError(activity, editText, inputLayout, errorMessage, error);
        return !error;
    }

    /**
     * Validate mobile phone number: 10 digits starting with 06 or 07
     */
    public static boolean validateMobilePhone(Activity activity, EditText editText, TextInputLayout inputLayout, String errorMessage)
    {
        boolean error = false;
        // The length test short-circuits, so substring(0,2) runs only on 10-character text and
        // cannot throw. For example, "0612345678" passes and "0512345678" fails; only the first
        // two characters are checked.
        if (editText.getText().toString().length() != 10
                || !(editText.getText().toString().substring(0,2).equalsIgnoreCase("06")
                ||editText.getText().toString().substring(0,2).equalsIgnoreCase("07")))
            error = true;

        showFieldError(activity, editText, inputLayout, errorMessage, error);
        return !error;

    }





}
