package garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.setAppList;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import garsania.videomeseringtone.photoframe.musicplayer.gallery.duplicatefilefinder.R;

public final class LoadingDialogFragment extends DialogFragment {
    Dialog dialog;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        this.dialog = super.onCreateDialog(bundle);
        // 1 is FEATURE_NO_TITLE. It must be requested before setContentView.
        this.dialog.getWindow().requestFeature(1);
        // Color 0 is fully transparent, so only the layout's own background shows.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.dialog.setContentView(R.layout.dialog_loading);
        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
        this.dialog.getWindow().setLayout(-1, -2);
        return this.dialog;
    }
}
