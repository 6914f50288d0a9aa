// Stand-in for the Flipboard bottom sheet's dismissal callback.
package com.flipboard.bottomsheet;

public interface OnSheetDismissedListener {

    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
