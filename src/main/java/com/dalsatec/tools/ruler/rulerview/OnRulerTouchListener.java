package com.dalsatec.tools.ruler.rulerview;

/**
 * Told when the user touches the RulerView.
 */
public interface OnRulerTouchListener {
    void onRulerTouched();
}
