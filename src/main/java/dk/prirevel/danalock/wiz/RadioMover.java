package dk.prirevel.danalock.wiz;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import dk.prirevel.danalock.R;

/**
 * A wizard page that shows where it is among the pages with a row of radio buttons.
 */
public class RadioMover extends Fragment {

    /**
     * Fills the page's radio group with one button a page and checks this page's
     * (argument page_position of page_count pages).
     */
    public View inflateFragment(View v) {
        RadioGroup group = (RadioGroup) v.findViewById(R.id.radioGroupPages);
        int pos = getArguments().getInt("page_position");
        int size = getArguments().getInt("page_count");
        for (int i = 0; i < size; i++) {
            RadioButton rb = new RadioButton(v.getContext());
            rb.setEnabled(false);
            group.addView(rb);
            rb.setChecked(i == pos);
        }
        return v;
    }
}
