/*
 * Shows an on-screen numeric keypad that edits a number held in a StringBuilder and returns it to
 * the caller as an activity result. The caller builds the launching intent with IntentBuilder,
 * whose extras set the starting text and the limits. onCreate reads those extras, starts a
 * blinking cursor and, after layout, inflates the keypad and wires its buttons. Digit, point, sign
 * and delete keys change the buffer. Enter runs checkInputIsValid and returns the parsed double
 * under "result", while Cancel returns "dataIsValid" false. A failed check shows a message, which
 * clearMessage hides two seconds later.
 */
package tech.i4m.tacho;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.text.DecimalFormat;

// Activity allowing the user to edit a number
// The number is passed in as a string and returned as a double
public class KeyboardNumbers extends BaseActivity {

    /**
     * Text being edited; every key handler changes it and then redraws editingTextView, and the
     * cursor loop redraws it with or without a trailing "|".
     */
    private StringBuilder stringBuilder;
    private EditText editingTextView;
    /**
     * Flipped on each cursor tick; true means the last draw appended "|".
     */
    private boolean cursorVisible;

    // Status messages
    private final Handler messageDelayHandler = new Handler();
    /**
     * Used only by the cursor loop, so onPause and onResume can cancel it without touching the
     * message timer.
     */
    private final Handler cursorDelayHandler = new Handler();

    // Buttons
    private Button numbersBtn1;
    private Button numbersBtn2;
    private Button numbersBtn3;
    private Button numbersBtn4;
    private Button numbersBtn5;
    private Button numbersBtn6;
    private Button numbersBtn7;
    private Button numbersBtn8;
    private Button numbersBtn9;
    private Button numbersBtn0;
    private Button numbersBtnDelete;
    private Button numbersBtnNegative;
    private Button numbersBtnPoint;
    private Button numbersBtnCancel;
    private Button numbersBtnEnter;

    // Validating
    private boolean numberAllowDecimal;
    private boolean numberAllowNegative;
    private Double numberMaxValue;
    private Double numberMinValue;
    private int numberMaxDecimals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_numbers);

        cursorVisible = false;
        stringBuilder = new StringBuilder();
        editingTextView = findViewById(R.id.inputTextView);

        // Defaults used when the intent has no extras: no point, no minus, the whole double range
        // and up to 10 decimals.
        numberAllowDecimal = false;
        numberAllowNegative = false;
        numberMaxValue = Double.MAX_VALUE;
        numberMinValue = -Double.MAX_VALUE;
        numberMaxDecimals = 10;

        // Get data from intent
        Bundle extras = getIntent().getExtras();
        String stringToEdit;
        if (extras != null) {
            stringToEdit = extras.getString("stringToEdit");
            stringBuilder.append(stringToEdit);
            // Options
            numberAllowDecimal = extras.getBoolean("numberAllowDecimal");
            numberAllowNegative = extras.getBoolean("numberAllowNegative");
            // Bundle getters return false, 0.0 or 0 for a missing key, so these values rely on the
            // intent carrying every key, as IntentBuilder.build does.
            numberMaxValue = extras.getDouble("numberMaxValue");
            numberMinValue = extras.getDouble("numberMinValue");
            numberMaxDecimals = extras.getInt("numberMaxDecimals");
        }

        // Start the blinking cursor
        updateCursor();

        // Insert the keyboard once the layout has been laid out
        ConstraintLayout view = findViewById(R.id.main);
        // Defers inflation past the current layout pass; the button fields stay null until
        // insertKeyboard runs, so nothing may touch them before then.
        view.post(() -> {
            Handler handler = new Handler();
            handler.postDelayed(this::insertKeyboard, 1);
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels pending message hiding and the cursor loop while the activity is not in front;
        // onResume restarts only the cursor.
        messageDelayHandler.removeCallbacksAndMessages(null);
        cursorDelayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the cursor loop that onPause stops; on the first resume this replaces the tick
        // that onCreate posted, so only one loop runs.
        cursorDelayHandler.removeCallbacksAndMessages(null);
        cursorDelayHandler.postDelayed(this::updateCursor, 600);
    }

    /**
     * Each call toggles the cursor, redraws the text and schedules the next call 600 ms later, so
     * the cursor blinks with a 1.2 s period for as long as ticks stay scheduled.
     */
    private void updateCursor() {
        // Toggle the cursor on or off
        cursorVisible = !cursorVisible;
        // Show the cursor at the end of the text
        if (cursorVisible) {
            editingTextView.setText(stringBuilder.toString() + "|");
        } else {
            editingTextView.setText(stringBuilder.toString());
        }
        // Wait 600ms and call again
        cursorDelayHandler.postDelayed(this::updateCursor, 600);
    }

    private void insertKeyboard() {
        // Add keyboard controls to the empty container
        LayoutInflater inflater = LayoutInflater.from(KeyboardNumbers.this);
        // The keypad must be attached before initButtonsNumbers looks the buttons up by id, and
        // those fields must be filled before greying and listener setup use them.
        inflater.inflate(R.layout.layout_keyboard_numbers, findViewById(R.id.keyboardContainer), true);

        initButtonsNumbers();
        greyOutButtonsNumbers();
        setOnclickBasicButtonsNumbers();
        setOnclickSpecialButtonsNumbers();
    }

    private void initButtonsNumbers() {
        numbersBtn1 = findViewById(R.id.numbersBtn1);
        numbersBtn2 = findViewById(R.id.numbersBtn2);
        numbersBtn3 = findViewById(R.id.numbersBtn3);
        numbersBtn4 = findViewById(R.id.numbersBtn4);
        numbersBtn5 = findViewById(R.id.numbersBtn5);
        numbersBtn6 = findViewById(R.id.numbersBtn6);
        numbersBtn7 = findViewById(R.id.numbersBtn7);
        numbersBtn8 = findViewById(R.id.numbersBtn8);
        numbersBtn9 = findViewById(R.id.numbersBtn9);
        numbersBtn0 = findViewById(R.id.numbersBtn0);
        numbersBtnDelete = findViewById(R.id.numbersBtnDelete);
        numbersBtnNegative = findViewById(R.id.numbersBtnNegative);
        numbersBtnPoint = findViewById(R.id.numbersBtnPoint);
        numbersBtnCancel = findViewById(R.id.numbersBtnCancel);
        numbersBtnEnter = findViewById(R.id.numbersBtnEnter);
    }

    private void greyOutButtonsNumbers() {
        if (!numberAllowDecimal) {
            // Disabled keys are also left without a click listener in
            // setOnclickSpecialButtonsNumbers.
            greyOutButton(numbersBtnPoint);
        }
        if (!numberAllowNegative) {
            greyOutButton(numbersBtnNegative);
        }
    }

    private void greyOutButton(Button button) {
        button.setBackgroundColor(getResources().getColor(R.color.grey2));
        button.setClickable(false);
        button.setAlpha(.5f);
    }

    private void setOnclickBasicButtonsNumbers() {
        // Each digit key appends its own label, so the label text is the digit that gets entered.
        numbersBtn1.setOnClickListener(v -> handleBasicButtonPress(numbersBtn1.getText().toString()));
        numbersBtn2.setOnClickListener(v -> handleBasicButtonPress(numbersBtn2.getText().toString()));
        numbersBtn3.setOnClickListener(v -> handleBasicButtonPress(numbersBtn3.getText().toString()));
        numbersBtn4.setOnClickListener(v -> handleBasicButtonPress(numbersBtn4.getText().toString()));
        numbersBtn5.setOnClickListener(v -> handleBasicButtonPress(numbersBtn5.getText().toString()));
        numbersBtn6.setOnClickListener(v -> handleBasicButtonPress(numbersBtn6.getText().toString()));
        numbersBtn7.setOnClickListener(v -> handleBasicButtonPress(numbersBtn7.getText().toString()));
        numbersBtn8.setOnClickListener(v -> handleBasicButtonPress(numbersBtn8.getText().toString()));
        numbersBtn9.setOnClickListener(v -> handleBasicButtonPress(numbersBtn9.getText().toString()));
        numbersBtn0.setOnClickListener(v -> handleBasicButtonPress(numbersBtn0.getText().toString()));
    }

    private void setOnclickSpecialButtonsNumbers() {

        numbersBtnCancel.setOnClickListener(v -> {
            // Return to previous activity and operation aborted
            Intent data = new Intent();
            data.putExtra("dataIsValid", false);
            // Cancel also reports RESULT_OK, so the caller must tell Cancel from Enter by the
            // "dataIsValid" extra, not by the result code.
            setResult(Activity.RESULT_OK, data);
            finish();
            // Disable slide transition
            overridePendingTransition(0, 0);
        });
        numbersBtnDelete.setOnClickListener(v -> {
            // Remove the last character from the array
            if (stringBuilder.length() != 0) {
                // Does nothing on an empty buffer; the removed character may be a digit, the "."
                // or the leading "-".
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                editingTextView.setText(stringBuilder.toString());
            }
        });
        if (numberAllowDecimal) {
            findViewById(R.id.numbersBtnPoint).setOnClickListener(v -> {
                // Check to see if there is already a decimal point
                int indexOf = stringBuilder.indexOf(".");
                // Only allow one .
                if (indexOf == -1) {
                    // If user has pressed . without entering a number first, prepend a 0
                    if (stringBuilder.length() == 0) {
                        // On empty input the key yields "0."; a second press adds nothing because
                        // indexOf then finds the point.
                        stringBuilder.append(0 + ".");
                    } else {
                        stringBuilder.append(".");
                    }
                }
                editingTextView.setText(stringBuilder.toString());
            });
        }
        if (numberAllowNegative) {
            findViewById(R.id.numbersBtnNegative).setOnClickListener(v -> {
                // Add the character to the array
                if (stringBuilder.length() == 0) {
                    // The sign key toggles a leading minus: "12" becomes "-12", and pressing again
                    // gives "12"; on empty input it starts the text with "-".
                    stringBuilder.append("-");
                } else if (stringBuilder.charAt(0) == '-') {
                    // Remove first character, which is only ever (-)
                    stringBuilder.deleteCharAt(0);
                } else {
                    // Add negative symbol at position 0
                    stringBuilder.insert(0, "-");
                }
                editingTextView.setText(stringBuilder.toString());
            });
        }
        numbersBtnEnter.setOnClickListener(v -> {
            // Check input, then submit
            if (checkInputIsValid()) {
                Intent data = new Intent();
                data.putExtra("dataIsValid", true);
                // Convert stringBuilder to a Double
                double inputVal = Double.parseDouble(stringBuilder.toString());
                data.putExtra("result", inputVal);
                setResult(Activity.RESULT_OK, data);
                finish();
                // Disable slide transition
                overridePendingTransition(0, 0);
            } else {
                // Leaves the message that checkInputIsValid set visible and schedules its hiding.
                clearMessage();
            }
        });
    }

    /**
     * Digits are appended with no checks; range and decimal places are judged only when Enter is
     * pressed, and leading zeros such as "007" parse as 7.
     */
    private void handleBasicButtonPress(String character) {
        // Add the character to the array
        stringBuilder.append(character);
        editingTextView.setText(stringBuilder.toString());
    }

    /**
     * Checks run in the order empty, parse, maximum, minimum, decimal count, and the first failure
     * writes its message to messageTextView and returns false. On success it may also shorten
     * stringBuilder, which the Enter handler then parses.
     */
    private boolean checkInputIsValid() {
        TextView messageView = findViewById(R.id.messageTextView);

        // Empty input is rejected
        if (stringBuilder.length() == 0) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("Enter a number, or Cancel");
            return false;
        }
        // Convert the String to a Double. Input such as a lone "-" is rejected.
        String inputStr = stringBuilder.toString();
        double inputVal;
        try {
            inputVal = Double.parseDouble(inputStr);
        } catch (NumberFormatException e) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("Enter a number, or Cancel");
            return false;
        }
        // "#.###" shows limits with at most three decimals and no trailing zeros, e.g. 0.01 gives
        // "0.01" and 100.0 gives "100".
        DecimalFormat decimalFormat = new DecimalFormat("#.###");

        // Check against our rules and return feedback if necessary
        if (inputVal > numberMaxValue) {
            String limitStr = decimalFormat.format(numberMaxValue);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("Maximum is " + limitStr);
            return false;
        }
        if (inputVal < numberMinValue) {
            String limitStr = decimalFormat.format(numberMinValue);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("Minimum is " + limitStr);
            return false;
        }
        // Counts the digits after the point: "12.345" splits into "12" and "345", giving 3, which
        // numberMaxDecimals 2 rejects.
        int numOfDecimals = 0;
        if (inputStr.contains(".")) {
            String[] arr = inputStr.split("\\.");
            // split drops trailing empty strings, so "12." yields one element and counts as 0
            // decimals.
            if (arr.length == 2) {
                numOfDecimals = arr[1].length();
            }
        }
        if (numOfDecimals > numberMaxDecimals) {
            String limitStr = decimalFormat.format(numberMaxDecimals);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("Maximum decimal places " + limitStr);
            return false;
        }
        // If number ends in ".", then strip it off and consider the number valid ie 12. => 12
        int lastPos = stringBuilder.length() - 1;
        char lastChar = stringBuilder.charAt(lastPos);
        if (lastChar == '.') {
            stringBuilder.deleteCharAt(lastPos);
        }
        return true;
    }

    /**
     * Each call restarts the 2 s timer, so repeated failed Enters keep the message visible until 2
     * s after the last one.
     */
    private void clearMessage() {
        // Cancel any previously running messageDelayHandlers
        messageDelayHandler.removeCallbacksAndMessages(null);
        final TextView messageView = findViewById(R.id.messageTextView);
        // Wait for 2 seconds before removing messages
        messageDelayHandler.postDelayed(() -> {
            messageView.setVisibility(View.INVISIBLE);
        }, 2000);
    }


    // Builder for the intent that launches this keyboard
    public static class IntentBuilder {
        /**
         * Sent as "stringToEdit"; onCreate appends it to the buffer as the starting text.
         */
        private final String stringToEdit;
        /**
         * These defaults equal the activity's own defaults, so an option left unset behaves as if
         * no extras were sent.
         */
        private boolean numberAllowDecimal = false;
        private boolean numberAllowNegative = false;
        private double numberMaxValue = Double.MAX_VALUE;
        private double numberMinValue = -Double.MAX_VALUE;
        private int numberMaxDecimals = 10;

        public IntentBuilder(String stringToEdit) {
            this.stringToEdit = stringToEdit;
        }

        public IntentBuilder numberAllowDecimal(boolean numberAllowDecimal) {
            this.numberAllowDecimal = numberAllowDecimal;
            return this;
        }

        public IntentBuilder numberAllowNegative(boolean numberAllowNegative) {
            this.numberAllowNegative = numberAllowNegative;
            return this;
        }

        public IntentBuilder numberMaxValue(double numberMaxValue) {
            this.numberMaxValue = numberMaxValue;
            return this;
        }

        public IntentBuilder numberMinValue(double numberMinValue) {
            this.numberMinValue = numberMinValue;
            return this;
        }

        public IntentBuilder numberMaxDecimals(int numberMaxDecimals) {
            this.numberMaxDecimals = numberMaxDecimals;
            return this;
        }

        /**
         * Always writes all six extras, which onCreate reads without checking that they are
         * present.
         */
        public Intent build(Context context) {
            return new Intent(context, KeyboardNumbers.class)
                    .putExtra("stringToEdit", stringToEdit)
                    .putExtra("numberAllowDecimal", numberAllowDecimal)
                    .putExtra("numberAllowNegative", numberAllowNegative)
                    .putExtra("numberMaxValue", numberMaxValue)
                    .putExtra("numberMinValue", numberMinValue)
                    .putExtra("numberMaxDecimals", numberMaxDecimals);
        }
    }
}
