// Stand-in for an outside spinner whose dialog popup is the app's TrialDialogListener.
package widget;

import android.content.Context;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import app.toast.TrialDialogListener;

public class SpinnerView extends Spinner {
    public final PopupHost popup;

    public SpinnerView(Context context) {
        super(context, Spinner.MODE_DIALOG);
        popup = new TrialDialogListener(this);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        if (popup != null) {
            popup.setAdapter(new ListSpinnerAdapter(adapter));
        }
    }

    @Override
    public void setPrompt(CharSequence prompt) {
        popup.setPromptText(prompt);
    }

    /**
     * Unlike Spinner, this skips View's click handling and re-shows an open popup.
     */
    @Override
    public boolean performClick() {
        popup.show(getTextDirection(), getTextAlignment());
        return true;
    }
}
