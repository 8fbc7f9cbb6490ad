/*
 * Binds a form's title field, note field and mode spinner to a FormViewModel in both directions.
 * Model property changes come in through onFieldChange as bits in dirtyFlags; executeBindings
 * consumes those bits in one locked step, calls only the getters they select and writes the
 * results into the views. User edits travel the other way through three InverseBindingListener
 * objects, attached on the first full pass, which call setTitle, setNote or setMode when a model
 * is present.
 */
package app.forms;

import android.view.View;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.AdapterViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import model.FormViewModel;

import com.miberen.mapapp.BindingVariables;
import com.miberen.mapapp.ViewIds;

public class TrackFormBindingImpl extends ItemFormBinding  {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps view ids to slots in the array that mapBindings fills; slot 0 (root) and slots 1 to 3
     * (title, note, spinner) are located by layout tag instead, and those tags are cleared in the
     * constructor.
     */
    private static final android.util.SparseIntArray viewsWithIds;
    static {
        viewsWithIds = new android.util.SparseIntArray();
        viewsWithIds.put(ViewIds.label, 4);
        viewsWithIds.put(ViewIds.contentLayout, 5);
        viewsWithIds.put(ViewIds.segmentsTouchIndicator, 6);
        viewsWithIds.put(ViewIds.segmentsSeekbar, 7);
        viewsWithIds.put(ViewIds.cardContainer, 8);
        viewsWithIds.put(ViewIds.fragmentContainer, 9);
    }
    private final android.widget.LinearLayout rootLayout;
    /**
     * Reads the title field on every text change and stores it through setTitle; if no view model
     * is set yet, the text is kept only in the widget.
     */
    private InverseBindingListener titleListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.title
            //         is viewModel.setTitle((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(titleInput);
            boolean viewModelJavaLangObjectNull = false;
            FormViewModel viewModel = TrackFormBindingImpl.this.viewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setTitle(((String) (callbackArg_0)));
            }
        }
    };
    /**
     * Reads the note field on every text change and stores it through setNote when a view model is
     * set.
     */
    private InverseBindingListener noteListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.note
            //         is viewModel.setNote((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(noteInput);
            boolean viewModelJavaLangObjectNull = false;
            FormViewModel viewModel = TrackFormBindingImpl.this.viewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setNote(((String) (callbackArg_0)));
            }
        }
    };
    /**
     * Stores the selected spinner position through setMode, so mode is an adapter index; -1
     * arrives when the spinner has no selection.
     */
    private InverseBindingListener modeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.mode
            //         is viewModel.setMode((int) callbackArg_0)
            int callbackArg_0 = modeSpinner.getSelectedItemPosition();
            boolean viewModelJavaLangObjectNull = false;
            FormViewModel viewModel = TrackFormBindingImpl.this.viewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setMode(((int) (callbackArg_0)));
            }
        }
    };
    // Dirty flags
    private  long dirtyFlags = 0xffffffffffffffffL;

    public TrackFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 10 sizes the bindings array to hold indices 0 through 9, all of which the private
        // constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includedLayouts, viewsWithIds));
    }
    private TrackFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Observable slot count 1 covers slot 0 used by setViewModel; indices 1, 2 and 3 give the
        // two text inputs and the spinner, 4 to 9 the remaining views.
        super(bindingComponent, root, 1
            , (com.google.android.material.textfield.TextInputEditText) bindings[1]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[8]
            , (androidx.fragment.app.FragmentContainerView) bindings[9]
            , (com.miberen.mapapp.view.SegmentsSeekbar) bindings[7]
            , (com.miberen.mapapp.view.SegmentsSeekbarTouchIndicatorView) bindings[6]
            , (android.widget.Spinner) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            );
        // Tags used to find these views during mapping are not needed afterwards.
        this.titleInput.setTag(null);
        this.noteInput.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.modeSpinner.setTag(null);
        setRootTag(root);
        // Swaps the all-ones initial flags for the single invalidateAll bit and requests the first
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment discards pending bits safely, since 0x10 alone selects every
                // update in executeBindings.
                dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, so a freshly built binding reports true until its
            // first pass.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Unknown variable ids are refused with false.
        if (BindingVariables.viewModel == variableId) {
            setViewModel((FormViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(FormViewModel ViewModel) {
        // Slot 0 must match the case handled in onFieldChange, or changes from the model would
        // never mark anything dirty.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x1 belongs to every read mask, so title, note and mode are all refreshed from the
            // new model.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingVariables.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registration; other slots are ignored and request no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((FormViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(FormViewModel ViewModel, int fieldId) {
        // _all is treated like a replaced model and marks 0x1, so every view is refreshed.
        if (fieldId == BindingVariables._all) {
            synchronized(this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.title) {
            synchronized(this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.note) {
            synchronized(this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BindingVariables.mode) {
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        // Properties the form does not display return false and leave the flags unchanged.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // Clearing under the same lock as the copy lets changes that arrive mid-pass set new
            // bits for the following pass.
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelNote = null;
        FormViewModel viewModel = this.viewModel;
        java.lang.String viewModelTitle = null;
        // When viewModel is null these values are applied unchanged, so both text fields receive
        // null and the spinner is set to position 0.
        int viewModelMode = 0;

        if ((dirtyFlags & 0x1fL) != 0) {
            // Each mask combines one property bit with 0x1 and 0x10. Example: a mode change sets
            // 0x8; only 0x8 & 0x19 is non-zero, so getMode alone is read and only the spinner is
            // touched.
            if ((dirtyFlags & 0x15L) != 0) {


                if (viewModel != null) {
                    // read viewModel.note
                    viewModelNote = viewModel.getNote();
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {


                if (viewModel != null) {
                    // read viewModel.mode
                    viewModelMode = viewModel.getMode();
                }
            }
            if ((dirtyFlags & 0x13L) != 0) {


                if (viewModel != null) {
                    // read viewModel.title
                    viewModelTitle = viewModel.getTitle();
                }
            }
        }
        // setText leaves the field unchanged when the text is equal, which stops an edit from
        // being written back to the title a second time.
        if ((dirtyFlags & 0x13L) != 0) {

            TextViewBindingAdapter.setText(this.titleInput, viewModelTitle);
        }
        // Only a full invalidation attaches the listeners, which in practice happens once from the
        // constructor; setViewModel does not repeat it.
        if ((dirtyFlags & 0x10L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.titleInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, titleListener);
            TextViewBindingAdapter.setTextWatcher(this.noteInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, noteListener);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.modeSpinner, (android.widget.AdapterView.OnItemSelectedListener)null, (AdapterViewBindingAdapter.OnItemSelected)null, modeListener);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            TextViewBindingAdapter.setText(this.noteInput, viewModelNote);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // The adapter calls setSelection only when the position differs, so an equal value
            // does not trigger modeListener again.
            AdapterViewBindingAdapter.setSelectedItemPosition(this.modeSpinner, viewModelMode);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.title
        flag 2 (0x4L): viewModel.note
        flag 3 (0x8L): viewModel.mode
        flag 4 (0x10L): invalidateAll
    flag mapping end*/
}
