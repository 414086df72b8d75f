/*
 * Shows an AlertDialog that either asks a yes or no question through caller-supplied buttons and
 * listeners, or offers a single-choice list of qualities. All setup is held in fields set by the
 * constructor or setters before showing, and onCreateDialog reads it when the dialog is built. In
 * list mode, taps record the chosen row and the default OK listener hands that index to the
 * Callback. Cancel, back-press dismissal and the Cancel button all route to the negative listener.
 */
package com.galrotia.animeboya.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galrotia.animeboya.models.Quality;

import java.util.ArrayList;

public class CustomDialog extends DialogFragment {
    private Callback callback;
    private String message, negativeButton= "Cancel", positiveButton="OK",title;
    private ArrayList<Quality> qualities;
    private boolean isSingleSelectList;
    private int selectedIndex;
    private DialogInterface.OnClickListener negativeListener, positiveListener;


    {
        positiveListener= this::notifyItemSelected;
        negativeListener= CustomDialog::ignoreClick;
    }

    /**
     * Built this way the dialog shows no list, and OK calls the given listener rather than the
     * Callback.
     */
    public CustomDialog(String message, String positiveButton, String negativeButton,
                        OnClickListener positiveListener, OnClickListener negativeListener) {
        this.message = message;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        this.isSingleSelectList =false;
    }

    public CustomDialog() {
        super();
    }

    static void ignoreClick(DialogInterface dialogInterface, int i) {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false); // the fragment applies its own flag to the dialog it shows
        AlertDialog.Builder builder= new AlertDialog.Builder(getActivity()).setTitle(title).
                setMessage(message).setPositiveButton(positiveButton,positiveListener)
                .setNegativeButton(negativeButton,negativeListener).setOnDismissListener(this::dispatchNegativeDismiss)
                .setOnCancelListener(this::dispatchNegativeCancel)
                .setCancelable(false);
        // List mode needs setQualities first; each quality's label becomes one row, and the row at
        // selectedIndex starts checked.
        if(isSingleSelectList){
            String[] items= new String[qualities.size()];
            for(int i=0;i<qualities.size();i++){
                items[i]=qualities.get(i).getQuality();
            }
            builder.setSingleChoiceItems(items,selectedIndex,this::toggleSelection);
        }
        return builder.create();
    }
    /**
     * Reports the last tapped row, or the preset index if none was tapped; with three rows, preset
     * 1 and a tap on row 2, OK reports 2.
     */
    void notifyItemSelected(DialogInterface dialog, int which){
        if(callback !=null){
            callback.onItemSelected(selectedIndex);
        }
    }
    /**
     * Cancel and dismissal reuse the negative listener with a which value of 0 rather than the
     * negative-button constant, so that listener cannot tell these cases apart by it.
     */
    void dispatchNegativeCancel(DialogInterface dialogInterface){
        negativeListener.onClick(dialogInterface,0);
    }
    void dispatchNegativeDismiss(DialogInterface dialogInterface){
        negativeListener.onClick(dialogInterface,0);
    }
    void toggleSelection(DialogInterface dialog, int which){
        // A single-choice row stays checked when tapped again, so the index follows the tap.
        selectedIndex=which;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
    }

    public void setNegativeListener(OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    public void setPositiveListener(OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setQualities(ArrayList<Quality> qualities) {
        this.qualities = qualities;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setSingleSelectList(boolean singleSelectList) {
        isSingleSelectList = singleSelectList;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public interface Callback{
        void onItemSelected(int itemPosition);
    }
}
