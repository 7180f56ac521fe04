// Stand-in for an outside alert dialog builder: create() makes a real dialog from its params.
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import alert.AlertDialogImpl;
import alert.AlertParams;

public class AlertDialogBuilder {
    public final AlertParams params;

    public AlertDialogBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public AlertDialogImpl create() {
        AlertParams p = params;
        AlertDialogImpl dialog = new AlertDialogImpl(p.context);
        dialog.setTitle(p.title);
        if (p.message != null) {
            dialog.setMessage(p.message);
        }
        if (p.positiveButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, p.positiveButtonText, p.positiveButtonListener);
        }
        if (p.negativeButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, p.negativeButtonText, p.negativeButtonListener);
        }
        if (p.adapter != null) {
            ListView listView = new ListView(p.context);
            listView.setAdapter(p.adapter);
            if (p.isSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setItemChecked(p.checkedItem, true);
            }
            // Unlike the platform alert dialog, an item click here never dismisses the dialog,
            // even for a plain list that is not single-choice.
            listView.setOnItemClickListener((parent, view, position, id) -> p.onClickListener.onClick(dialog, position));
            dialog.controller.listView = listView;
            dialog.setView(listView);
        }
        return dialog;
    }
}
