/*
 * Inflates or wraps the login layout and looks up each of its required child views once, so
 * callers get typed fields instead of repeated lookups. Both inflate methods end in bind, and bind
 * can also be called on a view tree that already holds this layout. bind checks each ID in a fixed
 * order and builds the holder through the private constructor. The fields are final and set only
 * there, so a returned instance never holds a null view; if any lookup fails, no instance is made
 * and bind throws.
 */
package com.example.eltaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.eltaxi.R;

public final class LoginBinding implements ViewBinding {
  /**
   * Top of the layout, returned by getRoot; bind casts the passed view to ConstraintLayout, so the
   * layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView appDescription;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final ConstraintLayout codeBox;

  /**
   * First of five separate code fields; like every other field, each of the five is looked up on
   * its own in bind, and none of them is optional.
   */
  @NonNull
  public final EditText codeInput1;

  @NonNull
  public final EditText codeInput2;

  @NonNull
  public final EditText codeInput3;

  @NonNull
  public final EditText codeInput4;

  @NonNull
  public final EditText codeInput5;

  @NonNull
  public final EditText fullnameInput;

  @NonNull
  public final ConstraintLayout infoBox;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ConstraintLayout phoneBox;

  @NonNull
  public final EditText phoneInput;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final EditText referralInput;

  @NonNull
  public final CheckBox termsCheckbox;

  @NonNull
  public final TextView termsText;

  /**
   * Private, so the only way to get an instance is through bind, which passes a view here only
   * after its lookup returned non-null.
   */
  private LoginBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
      @NonNull TextView appDescription, @NonNull TextView appTitle,
      @NonNull ConstraintLayout codeBox, @NonNull EditText codeInput1,
      @NonNull EditText codeInput2, @NonNull EditText codeInput3, @NonNull EditText codeInput4,
      @NonNull EditText codeInput5, @NonNull EditText fullnameInput,
      @NonNull ConstraintLayout infoBox, @NonNull ImageView logo,
      @NonNull ConstraintLayout phoneBox, @NonNull EditText phoneInput,
      @NonNull ProgressBar progressBar, @NonNull EditText referralInput,
      @NonNull CheckBox termsCheckbox, @NonNull TextView termsText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.appDescription = appDescription;
    this.appTitle = appTitle;
    this.codeBox = codeBox;
    this.codeInput1 = codeInput1;
    this.codeInput2 = codeInput2;
    this.codeInput3 = codeInput3;
    this.codeInput4 = codeInput4;
    this.codeInput5 = codeInput5;
    this.fullnameInput = fullnameInput;
    this.infoBox = infoBox;
    this.logo = logo;
    this.phoneBox = phoneBox;
    this.phoneInput = phoneInput;
    this.progressBar = progressBar;
    this.referralInput = referralInput;
    this.termsCheckbox = termsCheckbox;
    this.termsText = termsText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout parameters in the layout's top element that need a parent
   * to resolve are not applied; the result is not attached anywhere.
   */
  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates with attachToParent false and adds the view by hand afterwards, so the
    // returned binding wraps the layout root and not parent. Parent is still passed so the root
    // gets layout parameters that fit it.
    View root = inflater.inflate(R.layout.login, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose descendants include all the required IDs; calling it again on the same
   * tree gives a new holder over the same views.
   */
  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the view that
    // was not found. Lookups stop at the first miss: if appTitle is absent, id holds R.id.appTitle
    // and the lookups from codeBox onward never run. The order follows the ID names sorted by
    // character code (appDescription before appTitle), and that order decides which ID is reported
    // when several are missing.
    missingId: {
      id = R.id.actionButton;
      // ViewBindings.findChildViewById searches the views below rootView and returns null when
      // none carries the ID.
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.appDescription;
      TextView appDescription = ViewBindings.findChildViewById(rootView, id);
      if (appDescription == null) {
        break missingId;
      }

      id = R.id.appTitle;
      TextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.codeBox;
      ConstraintLayout codeBox = ViewBindings.findChildViewById(rootView, id);
      if (codeBox == null) {
        break missingId;
      }

      id = R.id.codeInput1;
      EditText codeInput1 = ViewBindings.findChildViewById(rootView, id);
      if (codeInput1 == null) {
        break missingId;
      }

      id = R.id.codeInput2;
      EditText codeInput2 = ViewBindings.findChildViewById(rootView, id);
      if (codeInput2 == null) {
        break missingId;
      }

      id = R.id.codeInput3;
      EditText codeInput3 = ViewBindings.findChildViewById(rootView, id);
      if (codeInput3 == null) {
        break missingId;
      }

      id = R.id.codeInput4;
      EditText codeInput4 = ViewBindings.findChildViewById(rootView, id);
      if (codeInput4 == null) {
        break missingId;
      }

      id = R.id.codeInput5;
      EditText codeInput5 = ViewBindings.findChildViewById(rootView, id);
      if (codeInput5 == null) {
        break missingId;
      }

      id = R.id.fullnameInput;
      EditText fullnameInput = ViewBindings.findChildViewById(rootView, id);
      if (fullnameInput == null) {
        break missingId;
      }

      id = R.id.infoBox;
      ConstraintLayout infoBox = ViewBindings.findChildViewById(rootView, id);
      if (infoBox == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.phoneBox;
      ConstraintLayout phoneBox = ViewBindings.findChildViewById(rootView, id);
      if (phoneBox == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      EditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.referralInput;
      EditText referralInput = ViewBindings.findChildViewById(rootView, id);
      if (referralInput == null) {
        break missingId;
      }

      id = R.id.termsCheckbox;
      CheckBox termsCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (termsCheckbox == null) {
        break missingId;
      }

      id = R.id.termsText;
      TextView termsText = ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      // Runs only after every lookup succeeded; the cast throws ClassCastException if rootView is
      // not a ConstraintLayout.
      return new LoginBinding((ConstraintLayout) rootView, actionButton, appDescription, appTitle,
          codeBox, codeInput1, codeInput2, codeInput3, codeInput4, codeInput5, fullnameInput,
          infoBox, logo, phoneBox, phoneInput, progressBar, referralInput, termsCheckbox,
          termsText);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name,
    // so the message names the missing view rather than printing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
