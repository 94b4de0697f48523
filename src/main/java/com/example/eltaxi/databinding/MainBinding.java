/*
 * Inflates or wraps the main layout and looks up each of its required child views once, so callers
 * reach the buttons, images, text views, the image slider and the web view through typed final
 * fields. The inflate methods delegate to bind, and bind can also be called directly on a view
 * tree that already holds the layout. bind checks every ID in a fixed order, stops at the first
 * miss, and otherwise passes all views to the private constructor. A returned instance therefore
 * never holds a null view; if any view is absent, bind throws and no instance exists.
 */
package com.example.eltaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.denzcoskun.imageslider.ImageSlider;
import com.example.eltaxi.R;

public final class MainBinding implements ViewBinding {
  /**
   * Top of the layout, returned by getRoot; bind casts the passed view to ConstraintLayout, so the
   * layout's top element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * First of the ImageButton fields; each is resolved by its own ID in bind and none is optional,
   * so renaming or removing one of these views in the layout makes bind throw.
   */
  @NonNull
  public final ImageButton btnbkif;

  @NonNull
  public final ImageButton btnmadrese;

  @NonNull
  public final ImageButton btnmotor;

  @NonNull
  public final ImageButton btnmsg;

  @NonNull
  public final ImageButton btnprof;

  @NonNull
  public final ImageButton btntakhfif;

  @NonNull
  public final ImageButton btntaxi;

  @NonNull
  public final ImageButton btntaxi2;

  @NonNull
  public final ImageButton btnvanet;

  @NonNull
  public final CardView cardslid2;

  /**
   * Held as a plain View, so only View methods are reachable without a cast; bind accepts whatever
   * view carries this ID.
   */
  @NonNull
  public final View divider2;

  @NonNull
  public final Button exitwebapp;

  @NonNull
  public final ImageButton faalbtn;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imagebaner1;

  @NonNull
  public final ImageView imagebaner2;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final NestedScrollView nestedScrollView2;

  /**
   * Typed as ImageSlider from the imageslider library, so the layout must use that exact view
   * class for this ID.
   */
  @NonNull
  public final ImageSlider slider;

  @NonNull
  public final TextView textView49;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final TextView textmadrese;

  @NonNull
  public final TextView texttaxi2;

  /**
   * WebView found by ID like the other fields; settings and page loading are left to the caller,
   * since this holder sets nothing on any view.
   */
  @NonNull
  public final WebView webapp;

  /**
   * Private, so instances come only from bind, which calls it after every lookup returned
   * non-null; each argument is stored unchanged in its matching field.
   */
  private MainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnbkif,
      @NonNull ImageButton btnmadrese, @NonNull ImageButton btnmotor, @NonNull ImageButton btnmsg,
      @NonNull ImageButton btnprof, @NonNull ImageButton btntakhfif, @NonNull ImageButton btntaxi,
      @NonNull ImageButton btntaxi2, @NonNull ImageButton btnvanet, @NonNull CardView cardslid2,
      @NonNull View divider2, @NonNull Button exitwebapp, @NonNull ImageButton faalbtn,
      @NonNull ImageView imageView3, @NonNull ImageView imagebaner1, @NonNull ImageView imagebaner2,
      @NonNull LinearLayout linearLayout, @NonNull NestedScrollView nestedScrollView2,
      @NonNull ImageSlider slider, @NonNull TextView textView49, @NonNull TextView textView6,
      @NonNull TextView textView7, @NonNull TextView textView8, @NonNull TextView textView9,
      @NonNull TextView textmadrese, @NonNull TextView texttaxi2, @NonNull WebView webapp) {
    this.rootView = rootView;
    this.btnbkif = btnbkif;
    this.btnmadrese = btnmadrese;
    this.btnmotor = btnmotor;
    this.btnmsg = btnmsg;
    this.btnprof = btnprof;
    this.btntakhfif = btntakhfif;
    this.btntaxi = btntaxi;
    this.btntaxi2 = btntaxi2;
    this.btnvanet = btnvanet;
    this.cardslid2 = cardslid2;
    this.divider2 = divider2;
    this.exitwebapp = exitwebapp;
    this.faalbtn = faalbtn;
    this.imageView3 = imageView3;
    this.imagebaner1 = imagebaner1;
    this.imagebaner2 = imagebaner2;
    this.linearLayout = linearLayout;
    this.nestedScrollView2 = nestedScrollView2;
    this.slider = slider;
    this.textView49 = textView49;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.textmadrese = textmadrese;
    this.texttaxi2 = texttaxi2;
    this.webapp = webapp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout parameters in the layout's top element that need a parent
   * are not applied, and the result is not attached anywhere.
   */
  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates with attachToParent false and adds the view by hand afterwards, so the
    // returned binding wraps the layout root rather than parent. Parent is still passed so the
    // root receives layout parameters that fit it.
    View root = inflater.inflate(R.layout.main, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose descendants include every required ID; a second call on the same tree
   * returns a new holder over the same views.
   */
  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the first
    // missing view. Lookups run in order of the ID names sorted by character code, uppercase
    // before lowercase, so imageView3 is checked before imagebaner1; if both were absent,
    // imageView3 would be reported.
    missingId: {
      id = R.id.btnbkif;
      // ViewBindings.findChildViewById searches the views below rootView and returns null when
      // none carries the ID, which takes the break path.
      ImageButton btnbkif = ViewBindings.findChildViewById(rootView, id);
      if (btnbkif == null) {
        break missingId;
      }

      id = R.id.btnmadrese;
      ImageButton btnmadrese = ViewBindings.findChildViewById(rootView, id);
      if (btnmadrese == null) {
        break missingId;
      }

      id = R.id.btnmotor;
      ImageButton btnmotor = ViewBindings.findChildViewById(rootView, id);
      if (btnmotor == null) {
        break missingId;
      }

      id = R.id.btnmsg;
      ImageButton btnmsg = ViewBindings.findChildViewById(rootView, id);
      if (btnmsg == null) {
        break missingId;
      }

      id = R.id.btnprof;
      ImageButton btnprof = ViewBindings.findChildViewById(rootView, id);
      if (btnprof == null) {
        break missingId;
      }

      id = R.id.btntakhfif;
      ImageButton btntakhfif = ViewBindings.findChildViewById(rootView, id);
      if (btntakhfif == null) {
        break missingId;
      }

      id = R.id.btntaxi;
      ImageButton btntaxi = ViewBindings.findChildViewById(rootView, id);
      if (btntaxi == null) {
        break missingId;
      }

      id = R.id.btntaxi2;
      ImageButton btntaxi2 = ViewBindings.findChildViewById(rootView, id);
      if (btntaxi2 == null) {
        break missingId;
      }

      id = R.id.btnvanet;
      ImageButton btnvanet = ViewBindings.findChildViewById(rootView, id);
      if (btnvanet == null) {
        break missingId;
      }

      id = R.id.cardslid2;
      CardView cardslid2 = ViewBindings.findChildViewById(rootView, id);
      if (cardslid2 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.exitwebapp;
      Button exitwebapp = ViewBindings.findChildViewById(rootView, id);
      if (exitwebapp == null) {
        break missingId;
      }

      id = R.id.faalbtn;
      ImageButton faalbtn = ViewBindings.findChildViewById(rootView, id);
      if (faalbtn == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.imagebaner1;
      ImageView imagebaner1 = ViewBindings.findChildViewById(rootView, id);
      if (imagebaner1 == null) {
        break missingId;
      }

      id = R.id.imagebaner2;
      ImageView imagebaner2 = ViewBindings.findChildViewById(rootView, id);
      if (imagebaner2 == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.nestedScrollView2;
      NestedScrollView nestedScrollView2 = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView2 == null) {
        break missingId;
      }

      id = R.id.slider;
      ImageSlider slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.textView49;
      TextView textView49 = ViewBindings.findChildViewById(rootView, id);
      if (textView49 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.textView9;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.textmadrese;
      TextView textmadrese = ViewBindings.findChildViewById(rootView, id);
      if (textmadrese == null) {
        break missingId;
      }

      id = R.id.texttaxi2;
      TextView texttaxi2 = ViewBindings.findChildViewById(rootView, id);
      if (texttaxi2 == null) {
        break missingId;
      }

      id = R.id.webapp;
      WebView webapp = ViewBindings.findChildViewById(rootView, id);
      if (webapp == null) {
        break missingId;
      }

      // Runs only after every lookup succeeded; the cast throws ClassCastException if rootView is
      // not a ConstraintLayout.
      return new MainBinding((ConstraintLayout) rootView, btnbkif, btnmadrese, btnmotor, btnmsg,
          btnprof, btntakhfif, btntaxi, btntaxi2, btnvanet, cardslid2, divider2, exitwebapp, faalbtn,
          imageView3, imagebaner1, imagebaner2, linearLayout, nestedScrollView2, slider, textView49,
          textView6, textView7, textView8, textView9, textmadrese, texttaxi2, webapp);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name,
    // so the message names the missing view, for example the first button if btnbkif is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
