/*
 * Groups the callback interfaces that AlertDialogUtil wires to dialog buttons, one for each button
 * set: positive only, positive with negative, positive with neutral, and all three.
 */
package com.ixrorix.qcjlb.interfaces;

public interface AlertDialogBtnClickListenerInterface {

    interface OnPositiveButtonClickListener{
        void OnPositiveButtonClick();
    }

    interface OnYesNoButtonClickListener{
        void OnPositiveButtonClick();
        void OnNegativeButtonClick();
    }

    interface OnYesIgnoreButtonClickListener{
        void OnPositiveButtonClick();
        void OnNeutralButtonClick();
    }

    interface OnThreeButtonClickListener{
        void OnPositiveButtonClick();
        void OnNegativeButtonClick();
        void OnNeutralButtonClick();
    }
}
