/*
 * Reacts to a dialog button by dismissing or canceling the dialog, doing nothing, or ending the
 * process, based on an id set at construction.
 */
package app.web;

import android.content.DialogInterface;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final int actionId;

    public ExitDialogListener(int actionId) {
        this.actionId = actionId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Ids 0, 2 and 5 dismiss; 3 and 7 cancel; 1 and 4 do nothing; 6 and any unlisted id, such
        // as 9, call System.exit(0).
        switch (this.actionId) {
            case 0:
            case 2:
                dialog.dismiss();
                return;
            case 1:
                return;
            case 3:
                dialog.cancel();
                return;
            case 5:
                // No break here, so case 5 dismisses and then runs into case 4's return.
                dialog.dismiss();
            case 4:
                return;
            case 6:
                System.exit(0);
                return;
            case 7:
                dialog.cancel();
                return;
        }
        System.exit(0);
    }

    private void cancelNoOp(DialogInterface dialogInterface, int noticeCard) {
    }

    private void dismissNoOp(DialogInterface dialogInterface, int noticeCard) {
    }
}
