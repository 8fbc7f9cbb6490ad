/*
 * Holds typed references to the views of one form layout and the FormViewModel bound to it, and
 * leaves the binding logic to subclasses. The static inflate methods build the view tree from the
 * ITEM_FORM layout through ViewDataBinding.inflateInternal, which returns the matching concrete
 * subclass. The constructor stores each view exactly once, so the public view fields stay fixed
 * for the life of the binding.
 */
package app.forms;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import model.FormViewModel;

import com.miberen.mapapp.ResourceIdsPrimary;
import com.miberen.mapapp.view.SegmentsSeekbar;
import com.miberen.mapapp.view.SegmentsSeekbarTouchIndicatorView;
import com.google.android.material.textfield.TextInputEditText;

public abstract class ItemFormBinding extends ViewDataBinding {
  public final CardView cardContainer;
  public final Spinner modeSpinner;
  public final TextInputEditText noteInput;
  public final TextInputEditText titleInput;
  public final FragmentContainerView fragmentContainer;
  public final LinearLayout contentLayout;
  public final TextView label;
  public final SegmentsSeekbar segmentsSeekbar;
  public final SegmentsSeekbarTouchIndicatorView segmentsTouchIndicator;
  /**
   * Subclasses read this in their refresh pass and in their write-back listeners; it stays null
   * until setViewModel is called.
   */
  protected FormViewModel viewModel;

  /**
   * _localFieldCount goes to ViewDataBinding and sets how many observable slots a subclass may
   * register for change events.
   */
  protected ItemFormBinding(Object _bindingComponent, View _root, 
      int _localFieldCount, TextInputEditText titleInput, TextInputEditText noteInput, 
      CardView cardContainer, FragmentContainerView fragmentContainer, SegmentsSeekbar segmentsSeekbar, 
      SegmentsSeekbarTouchIndicatorView segmentsTouchIndicator, Spinner modeSpinner, TextView label,
      LinearLayout contentLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleInput = titleInput;
    this.noteInput = noteInput;
    this.cardContainer = cardContainer;
    this.fragmentContainer = fragmentContainer;
    this.segmentsSeekbar = segmentsSeekbar;
    this.segmentsTouchIndicator = segmentsTouchIndicator;
    this.modeSpinner = modeSpinner;
    this.label = label;
    this.contentLayout = contentLayout;
  }

  /**
   * Implementations must store the model, register for its change events and schedule a rebind.
   */
  public abstract void setViewModel(FormViewModel viewModel);

  public static ItemFormBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with whatever default component DataBindingUtil
    // currently holds.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ItemFormBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // With attachToRoot false, root only supplies layout parameters and the new tree is not added
    // to it.
    return ViewDataBinding.<ItemFormBinding>inflateInternal(inflater, ResourceIdsPrimary.ITEM_FORM, root, attachToRoot, component);
  }
}
