package com.vivo.mobilead.listener;

/**
 * The two buttons of the dialog shown after the rewarded video completes.
 */
public interface DialogButtonListener {
    void continueButton();

    void closeButton();
}
