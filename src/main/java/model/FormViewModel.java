/*
 * Keeps an item form's title, note and mode for data binding: the getters are @Bindable, and each
 * setter stores the value and signals that property's BindingVariables id so the bound views read
 * it again.
 */
package model;

import androidx.databinding.Bindable;
import androidx.databinding.BaseObservable;

import com.miberen.mapapp.BindingVariables;

/**
 * What an item form edits: the item's title, its note and its mode (the position in the form's
 * mode list). Each change is told to the bound form.
 */
public class FormViewModel extends BaseObservable {
  private String title;
  private String note;
  private int mode;

  @Bindable
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
    // Signals on every call, even when the value is unchanged.
    notifyPropertyChanged(BindingVariables.title);
  }

  @Bindable
  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
    notifyPropertyChanged(BindingVariables.note);
  }

  @Bindable
  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
    notifyPropertyChanged(BindingVariables.mode);
  }
}
