/*
 * Adds a separator while the user types into an EditText and removes one on deletion.
 * beforeTextChanged records the length before each edit. afterTextChanged compares that length
 * with the new one whenever the new length equals one of the given positions.
 */
package fr.elrilor.kliner.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class InputMaskWatcher implements TextWatcher {

    String separator;
    int[] positions;
    int previousLength = 0;
    EditText editText;

    public InputMaskWatcher(EditText editText,String separator,int[] positions)
    {
        this.separator=  separator;
        this.positions=positions;
        this.editText=editText;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

        previousLength = editText.getText().toString().length();
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = editText.getText().toString();
        int charLength = text.length();
        boolean charFound = false;

        for (int pos : positions) {

            if (pos == charLength) {

                charFound = true;
                break;
            }
        }


        if (charFound) {

            // Example with positions {4, 9, 14} and separator " ": typing a fourth character turns
            // "1234" into "1234 ". Deleting that space leaves length 4 after a longer text, so the
            // character before it is also removed, leaving "123". The resulting lengths, 5 and 3,
            // are not listed positions, so a re-entered call changes nothing more.
            if (previousLength < text.length()) {
                editText.setText(text + separator);

            } else {
                editText.setText(text.substring(0, text.length() - 1));

            }

            editText.setSelection(editText.getText().length());

        }

    }

}
