/*
 * Wraps an inflated dialog layout in a non-cancelable bottom sheet with a header item, a message
 * and up to two buttons. The constructor builds everything at once, so the setters and show may be
 * called straight after it. By default only the positive button is visible, and it dismisses the
 * sheet.
 */
package com.galrotia.animeboya.models.bottomsheet;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galrotia.animeboya.R;
import com.galrotia.animeboya.fragments.BottomSheet;

public class DialogBox {
    @SuppressWarnings("FieldCanBeLocal")
    private final String message;
    private final BottomSheetItem header;
    private final AppCompatActivity activity;
    private BottomSheet bottomSheet;
    private Button positiveBtn;
    private Button negativeBtn;

    public DialogBox(AppCompatActivity activity, BottomSheetItem header, String message) {
        this.activity = activity;
        this.header = header;
        this.message = message;
        init();
    }

    public void dismiss() {
        bottomSheet.dismiss();
    }

    public void init() {
        // initiate
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_box_layout, null);
        ((TextView) view.findViewById(R.id.descriptionText)).setText(message);

        positiveBtn = view.findViewById(R.id.positiveBtn);
        negativeBtn = view.findViewById(R.id.negativeBtn);

        // Default action. setBtnClickListener replaces it, so a caller that sets its own listener
        // must call dismiss itself, as AnnouncementHelper does for the negative button.
        positiveBtn.setOnClickListener(v -> dismiss());
        // The negative button starts hidden; callers reveal it with setButtonVisibility(false,
        // false).
        setButtonVisibility(false, true);

        // model/dialog/BottomSheet box
        bottomSheet = new BottomSheet.Builder(view)
                .setHeader(header)
                .build();
        // With cancel disabled, the sheet closes only through dismiss, so a button or the owner
        // must call it.
        bottomSheet.setCancelable(false);

    }

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    public void setBtnClickListener(View.OnClickListener onClickListener) {
        positiveBtn.setOnClickListener(onClickListener);
        negativeBtn.setOnClickListener(onClickListener);
    }

    /**
     * @param isPositive true for the positive button, false for the negative one
     * @param hide       true hides the button, false shows it
     */
    public void setButtonVisibility(boolean isPositive, boolean hide) {
        Button btn = (isPositive) ? positiveBtn : negativeBtn;
        btn.setVisibility((hide) ? View.GONE : View.VISIBLE);
    }

    public void setNegativeBtnText(String negative) {
        negativeBtn.setText(negative);
    }

    public void setPositiveBtnText(String positive) {
        positiveBtn.setText(positive);
    }

    public void show() {
        bottomSheet.show(activity.getSupportFragmentManager(), "dialog");
    }
}
