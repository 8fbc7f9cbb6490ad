/*
 * Assigns each bindable name a fixed int id, used to say which property changed. Each id names a
 * single variable or property.
 */
package com.miberen.mapapp;

/**
 * Ids of the bindable variables and properties of the item forms: the bound view model and its
 * {@link model.FormViewModel} properties. 0 stands for all properties at once.
 */
public class BindingVariables {
  public static final int _all = 0;
  public static final int mode = 1;
  public static final int note = 2;
  public static final int title = 3;
  public static final int viewModel = 4;
}
