/*
 * Keeps a title field, a note field and a mode spinner in two-way sync with a FormViewModel.
 * Changes reported by the model arrive in onFieldChange, which sets bits in dirtyFlags and lets
 * the framework request a rebind. executeBindings then takes and clears those bits under a lock,
 * calls only the getters the bits select, and pushes the values into the views. In the other
 * direction, three InverseBindingListener objects are attached on the first full pass and copy
 * widget text or the spinner position back into the model setters.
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

public class RouteFormBindingImpl extends ItemFormBinding  {

    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps view ids to slots in the bindings array that mapBindings fills; the root in slot 0 and
     * the inputs in slots 1 to 3 are found by their layout tags instead, which the constructor
     * clears afterwards.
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
     * Runs when the title text changes and passes the current text to setTitle; with no view model
     * set, the typed text is not stored anywhere.
     */
    private InverseBindingListener titleListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.title
            //         is viewModel.setTitle((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(titleInput);
            boolean viewModelJavaLangObjectNull = false;
            FormViewModel viewModel = RouteFormBindingImpl.this.viewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setTitle(((String) (callbackArg_0)));
            }
        }
    };
    /**
     * Same write-back as the title listener, but for the note field and setNote.
     */
    private InverseBindingListener noteListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.note
            //         is viewModel.setNote((String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(noteInput);
            boolean viewModelJavaLangObjectNull = false;
            FormViewModel viewModel = RouteFormBindingImpl.this.viewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setNote(((String) (callbackArg_0)));
            }
        }
    };
    /**
     * Passes the spinner's selected position to setMode, so mode is an index into the spinner's
     * adapter; -1 is passed when nothing is selected.
     */
    private InverseBindingListener modeListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.mode
            //         is viewModel.setMode((int) callbackArg_0)
            int callbackArg_0 = modeSpinner.getSelectedItemPosition();
            boolean viewModelJavaLangObjectNull = false;
            FormViewModel viewModel = RouteFormBindingImpl.this.viewModel;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.setMode(((int) (callbackArg_0)));
            }
        }
    };
    // Dirty flags
    private  long dirtyFlags = 0xffffffffffffffffL;

    public RouteFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 10 is the size of the bindings array, one slot for each index from 0 to 9 read below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includedLayouts, viewsWithIds));
    }
    private RouteFormBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves observable slot 0, which setViewModel uses; the array indices map to the
        // title (1), note (2), spinner (3), label (4), content (5), indicator (6), seekbar (7),
        // card (8) and fragment container (9).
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
        // The mapping tags have served their purpose once the views are found, so they are
        // removed.
        this.titleInput.setTag(null);
        this.noteInput.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.modeSpinner.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting value with just the invalidateAll bit and schedules the
        // first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR drops any pending bits, which loses nothing because
                // every mask in executeBindings includes 0x10.
                dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True whenever any bit is set, including from construction until the first
            // executeBindings runs.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Any other id returns false, which tells the caller the variable does not belong to this
        // layout.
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
        // Registering at slot 0 routes the new model's property changes to onFieldChange with
        // localFieldId 0.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is part of every read mask, so all three values are re-read from the new
            // model on the next pass.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingVariables.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is ever registered, so other slots return false and cause no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((FormViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(FormViewModel ViewModel, int fieldId) {
        // _all means any property may have changed, so it marks the same 0x1 bit as a new model;
        // returning true asks for a rebind.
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
        // Properties this form does not show leave dirtyFlags alone and return false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing in one locked step means changes reported during the pass set
            // fresh bits for the next pass and are not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String viewModelNote = null;
        FormViewModel viewModel = this.viewModel;
        java.lang.String viewModelTitle = null;
        // These defaults remain when viewModel is null: both text fields receive null and the
        // spinner position 0.
        int viewModelMode = 0;

        if ((dirtyFlags & 0x1fL) != 0) {
            // Each mask is one property bit plus 0x1 and 0x10. A title change sets 0x2: 0x2 & 0x13
            // is non-zero while 0x2 & 0x15 and 0x2 & 0x19 are zero, so only getTitle is called and
            // only titleInput is updated.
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
        // setText compares against the current text and leaves the field alone when they are
        // equal, so the title listener does not echo the same value back.
        if ((dirtyFlags & 0x13L) != 0) {

            TextViewBindingAdapter.setText(this.titleInput, viewModelTitle);
        }
        // The listeners are attached only on a full invalidation, normally once from the
        // constructor; a later setViewModel does not attach them again.
        if ((dirtyFlags & 0x10L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.titleInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, titleListener);
            TextViewBindingAdapter.setTextWatcher(this.noteInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, noteListener);
            AdapterViewBindingAdapter.setOnItemSelectedListener(this.modeSpinner, (android.widget.AdapterView.OnItemSelectedListener)null, (AdapterViewBindingAdapter.OnItemSelected)null, modeListener);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            TextViewBindingAdapter.setText(this.noteInput, viewModelNote);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // The adapter changes the selection only when it differs from the current position,
            // which avoids a needless round trip through modeListener.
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
