/*
 * Builds a title-less dialog from the loading layout, with a transparent window background, full
 * width and content height.
 */
package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;

public final class LoadingDialogFragment extends DialogFragment {
    Dialog dialog;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // Starts from the dialog the base fragment creates and keeps it in the field.
        this.dialog = super.onCreateDialog(bundle);
        // The feature must be requested before setContentView.
        this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Only the layout's own background shows.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.setContentView(R.layout.dialog_loading);
        // Applied after the content is set: the window fills the screen width and takes its height
        // from the layout.
        this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this.dialog;
    }
}
