// Stand-in for the outside IonAlert dialog library (id.ionbit.ionalert), which no registry serves: a small working alert dialog with the members the app calls.
package id.ionbit.ionalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * An alert with a type mark, a title, a content text and a confirm and a cancel button. Without a
 * listener a button dismisses the alert; with one, the listener decides.
 */
public class IonAlert extends Dialog {

    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface ClickListener {
        void onClick(IonAlert ionAlert);
    }

    private final TextView markView;
    private final ProgressBar progressBar;
    private final TextView titleView;
    private final TextView contentView;
    private final Button confirmButton;
    private final Button cancelButton;

    private int alertType;
    private boolean cancelShown;
    private ClickListener confirmListener;
    private ClickListener cancelListener;

    public IonAlert(Context context, int alertType) {
        super(context);
        int pad = dp(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        markView = new TextView(context);
        markView.setTextSize(32);
        markView.setGravity(Gravity.CENTER);
        root.addView(markView);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        root.addView(progressBar);

        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, pad / 2, 0, pad / 2);
        contentView.setVisibility(View.GONE);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(v -> onButton(cancelListener));
        buttons.addView(cancelButton);
        confirmButton = new Button(context);
        confirmButton.setText("OK");
        confirmButton.setOnClickListener(v -> onButton(confirmListener));
        buttons.addView(confirmButton);
        root.addView(buttons);

        setContentView(root);
        if (getWindow() != null)
            getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        changeAlertType(alertType);
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private void onButton(ClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismissWithAnimation();
        }
    }

    /**
     * Restyles the alert for the type, also while it shows. A progress alert shows a spinner in
     * place of the mark and no confirm button.
     */
    public void changeAlertType(int alertType) {
        this.alertType = alertType;
        switch (alertType) {
            case ERROR_TYPE:
                markView.setText("\u2715");
                markView.setTextColor(Color.rgb(0xF2, 0x74, 0x74));
                break;
            case SUCCESS_TYPE:
                markView.setText("\u2713");
                markView.setTextColor(Color.rgb(0xA5, 0xDC, 0x86));
                break;
            case WARNING_TYPE:
                markView.setText("!");
                markView.setTextColor(Color.rgb(0xF8, 0xBB, 0x86));
                break;
            default:
                markView.setText("");
                break;
        }
        boolean progress = alertType == PROGRESS_TYPE;
        markView.setVisibility(progress || markView.getText().length() == 0 ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        confirmButton.setVisibility(progress ? View.GONE : View.VISIBLE);
        cancelButton.setVisibility(cancelShown ? View.VISIBLE : View.GONE);
    }

    public IonAlert setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public IonAlert setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public IonAlert setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    /**
     * Giving the cancel button a text also shows it.
     */
    public IonAlert setCancelText(String text) {
        cancelButton.setText(text);
        return text == null ? this : showCancelButton(true);
    }

    public IonAlert showCancelButton(boolean show) {
        cancelShown = show;
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public IonAlert setConfirmClickListener(ClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public IonAlert setCancelClickListener(ClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * Names the spinner style of a progress alert; this alert has one plain spinner, so the name
     * only sets its description.
     */
    public IonAlert setSpinKit(String spinKit) {
        progressBar.setContentDescription(spinKit);
        return this;
    }

    /**
     * Dismisses the alert; its window leaves with the dialog exit animation.
     */
    public void dismissWithAnimation() {
        dismiss();
    }
}
