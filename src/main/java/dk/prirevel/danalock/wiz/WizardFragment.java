package dk.prirevel.danalock.wiz;

import android.support.v4.app.Fragment;

/**
 * A page of a wizard.
 */
public interface WizardFragment {

    Fragment newFragmentInstance(int pos, int size);

    void updateView();

    void onClickNext(ToNextWizardPage callback);

    /**
     * Moves the wizard on to its next page.
     */
    interface ToNextWizardPage {
        void toNextPage();
    }
}
