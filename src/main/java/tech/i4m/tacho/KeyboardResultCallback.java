package tech.i4m.tacho;

// Callback receiving the value entered on the keyboard
public interface KeyboardResultCallback {
    /**
     * Takes a Double, so a setter such as MutableLiveData<Double>::setValue fits as a method
     * reference.
     */
    void onKeyboardResult(Double result);
}
