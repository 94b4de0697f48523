/*
 * Gives typed, non-null references to thirty child views of the start_safar layout, so callers
 * skip repeated lookups and casts. A caller either inflates the layout through an inflate overload
 * or passes an already inflated tree to bind. Both paths end in bind, which resolves each id in a
 * fixed order and hands the results to the private constructor. All fields are final and set once,
 * so a binding keeps pointing at the tree it was built from. bind stops at the first id it cannot
 * find and throws a NullPointerException naming it, and it requires the root to be a
 * ConstraintLayout.
 */
package com.example.eltaxi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.eltaxi.R;
import com.makeramen.roundedimageview.RoundedImageView;

import org.neshan.mapsdk.MapView;

/**
 * Implementing ViewBinding lets generic code reach the root through getRoot without knowing this
 * concrete class.
 */
public final class StartSafarBinding implements ViewBinding {
  /**
   * The top of the tree given to bind; it has no public field, so callers reach it only through
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout boxsettingtravel;

  @NonNull
  public final TextView btndigari;

  @NonNull
  public final Button btnpardakht;

  @NonNull
  public final ImageButton btnpm;

  @NonNull
  public final Button btntavaghof;

  @NonNull
  public final ImageButton btntel;

  @NonNull
  public final ImageButton canselsafar;

  @NonNull
  public final TextView carplak1;

  @NonNull
  public final TextView carplak3;

  @NonNull
  public final TextView carplak4;

  @NonNull
  public final ConstraintLayout constraintLayout3;

  @NonNull
  public final ConstraintLayout constraintLayout7;

  @NonNull
  public final ConstraintLayout constraintLayout8;

  @NonNull
  public final View divider3;

  @NonNull
  public final View divider9;

  @NonNull
  public final ImageButton homebtn;

  @NonNull
  public final ImageView imageView11;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final ImageView imageView9;

  /**
   * Typed as the map library's MapView, so callers can use its map API on this field without
   * casting.
   */
  @NonNull
  public final MapView map;

  @NonNull
  public final ImageView picseltakhfif;

  @NonNull
  public final ImageButton poshtibanibtn;

  @NonNull
  public final TextView seltakhfif;

  @NonNull
  public final TextView textView36;

  @NonNull
  public final TextView textprice;

  @NonNull
  public final TextView timeMasafat;

  @NonNull
  public final TextView trCar;

  @NonNull
  public final TextView trDrivername;

  @NonNull
  public final RoundedImageView trDriverpic;

  @NonNull
  public final TextView varplak2;

  /**
   * Private, so bind is the only way to build an instance, and every instance has therefore passed
   * all thirty null checks.
   */
  private StartSafarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout boxsettingtravel, @NonNull TextView btndigari,
      @NonNull Button btnpardakht, @NonNull ImageButton btnpm, @NonNull Button btntavaghof,
      @NonNull ImageButton btntel, @NonNull ImageButton canselsafar, @NonNull TextView carplak1,
      @NonNull TextView carplak3, @NonNull TextView carplak4,
      @NonNull ConstraintLayout constraintLayout3, @NonNull ConstraintLayout constraintLayout7,
      @NonNull ConstraintLayout constraintLayout8, @NonNull View divider3, @NonNull View divider9,
      @NonNull ImageButton homebtn, @NonNull ImageView imageView11, @NonNull ImageView imageView7,
      @NonNull ImageView imageView9, @NonNull MapView map, @NonNull ImageView picseltakhfif,
      @NonNull ImageButton poshtibanibtn, @NonNull TextView seltakhfif,
      @NonNull TextView textView36, @NonNull TextView textprice, @NonNull TextView timeMasafat,
      @NonNull TextView trCar, @NonNull TextView trDrivername, @NonNull RoundedImageView trDriverpic,
      @NonNull TextView varplak2) {
    // Plain assignments with no checks; the non-null annotations hold only because bind rejects
    // every null before it calls here.
    this.rootView = rootView;
    this.boxsettingtravel = boxsettingtravel;
    this.btndigari = btndigari;
    this.btnpardakht = btnpardakht;
    this.btnpm = btnpm;
    this.btntavaghof = btntavaghof;
    this.btntel = btntel;
    this.canselsafar = canselsafar;
    this.carplak1 = carplak1;
    this.carplak3 = carplak3;
    this.carplak4 = carplak4;
    this.constraintLayout3 = constraintLayout3;
    this.constraintLayout7 = constraintLayout7;
    this.constraintLayout8 = constraintLayout8;
    this.divider3 = divider3;
    this.divider9 = divider9;
    this.homebtn = homebtn;
    this.imageView11 = imageView11;
    this.imageView7 = imageView7;
    this.imageView9 = imageView9;
    this.map = map;
    this.picseltakhfif = picseltakhfif;
    this.poshtibanibtn = poshtibanibtn;
    this.seltakhfif = seltakhfif;
    this.textView36 = textView36;
    this.textprice = textprice;
    this.timeMasafat = timeMasafat;
    this.trCar = trCar;
    this.trDrivername = trDrivername;
    this.trDriverpic = trDriverpic;
    this.varplak2 = varplak2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root stored at construction; on the inflate path this is the freshly inflated
    // view, not the parent.
    return rootView;
  }

  @NonNull
  public static StartSafarBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root gets no layout params from a parent and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartSafarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes inflate return the new root itself rather than the
    // parent, which bind needs; a non-null parent still supplies the layout params.
    View root = inflater.inflate(R.layout.start_safar, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartSafarBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up; after a break it still names the failing view, which
    // the error message below uses.
    int id;
    // Labeled block: any failed lookup breaks straight past the return to the throw, so reaching
    // the return means all thirty views were found.
    missingId: {
      id = R.id.boxsettingtravel;
      // Lookups search beneath rootView, and each assignment casts to the declared type, so a view
      // of another type under this id throws ClassCastException instead of the missing-id error.
      ConstraintLayout boxsettingtravel = ViewBindings.findChildViewById(rootView, id);
      if (boxsettingtravel == null) {
        break missingId;
      }

      id = R.id.btndigari;
      TextView btndigari = ViewBindings.findChildViewById(rootView, id);
      if (btndigari == null) {
        break missingId;
      }

      id = R.id.btnpardakht;
      Button btnpardakht = ViewBindings.findChildViewById(rootView, id);
      if (btnpardakht == null) {
        break missingId;
      }

      id = R.id.btnpm;
      ImageButton btnpm = ViewBindings.findChildViewById(rootView, id);
      if (btnpm == null) {
        break missingId;
      }

      id = R.id.btntavaghof;
      Button btntavaghof = ViewBindings.findChildViewById(rootView, id);
      if (btntavaghof == null) {
        break missingId;
      }

      id = R.id.btntel;
      ImageButton btntel = ViewBindings.findChildViewById(rootView, id);
      if (btntel == null) {
        break missingId;
      }

      id = R.id.canselsafar;
      ImageButton canselsafar = ViewBindings.findChildViewById(rootView, id);
      if (canselsafar == null) {
        break missingId;
      }

      id = R.id.carplak1;
      TextView carplak1 = ViewBindings.findChildViewById(rootView, id);
      if (carplak1 == null) {
        break missingId;
      }

      id = R.id.carplak3;
      TextView carplak3 = ViewBindings.findChildViewById(rootView, id);
      if (carplak3 == null) {
        break missingId;
      }

      id = R.id.carplak4;
      TextView carplak4 = ViewBindings.findChildViewById(rootView, id);
      if (carplak4 == null) {
        break missingId;
      }

      id = R.id.constraintLayout3;
      ConstraintLayout constraintLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout3 == null) {
        break missingId;
      }

      id = R.id.constraintLayout7;
      ConstraintLayout constraintLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout7 == null) {
        break missingId;
      }

      id = R.id.constraintLayout8;
      ConstraintLayout constraintLayout8 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout8 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.divider9;
      View divider9 = ViewBindings.findChildViewById(rootView, id);
      if (divider9 == null) {
        break missingId;
      }

      id = R.id.homebtn;
      ImageButton homebtn = ViewBindings.findChildViewById(rootView, id);
      if (homebtn == null) {
        break missingId;
      }

      id = R.id.imageView11;
      ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
      if (imageView11 == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.imageView9;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      // Lookups run in this fixed order and stop at the first miss, so if both map and textprice
      // were absent, the error would name map only.
      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.picseltakhfif;
      ImageView picseltakhfif = ViewBindings.findChildViewById(rootView, id);
      if (picseltakhfif == null) {
        break missingId;
      }

      id = R.id.poshtibanibtn;
      ImageButton poshtibanibtn = ViewBindings.findChildViewById(rootView, id);
      if (poshtibanibtn == null) {
        break missingId;
      }

      id = R.id.seltakhfif;
      TextView seltakhfif = ViewBindings.findChildViewById(rootView, id);
      if (seltakhfif == null) {
        break missingId;
      }

      id = R.id.textView36;
      TextView textView36 = ViewBindings.findChildViewById(rootView, id);
      if (textView36 == null) {
        break missingId;
      }

      id = R.id.textprice;
      TextView textprice = ViewBindings.findChildViewById(rootView, id);
      if (textprice == null) {
        break missingId;
      }

      // The resource id uses underscores while the field is camelCase, so the two names differ and
      // must be matched by hand when either changes.
      id = R.id.time_masafat;
      TextView timeMasafat = ViewBindings.findChildViewById(rootView, id);
      if (timeMasafat == null) {
        break missingId;
      }

      id = R.id.tr_car;
      TextView trCar = ViewBindings.findChildViewById(rootView, id);
      if (trCar == null) {
        break missingId;
      }

      id = R.id.tr_drivername;
      TextView trDrivername = ViewBindings.findChildViewById(rootView, id);
      if (trDrivername == null) {
        break missingId;
      }

      id = R.id.tr_driverpic;
      RoundedImageView trDriverpic = ViewBindings.findChildViewById(rootView, id);
      if (trDriverpic == null) {
        break missingId;
      }

      id = R.id.varplak2;
      TextView varplak2 = ViewBindings.findChildViewById(rootView, id);
      if (varplak2 == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, even after every lookup succeeded.
      return new StartSafarBinding((ConstraintLayout) rootView, boxsettingtravel, btndigari,
          btnpardakht, btnpm, btntavaghof, btntel, canselsafar, carplak1, carplak3, carplak4,
          constraintLayout3, constraintLayout7, constraintLayout8, divider3, divider9, homebtn,
          imageView11, imageView7, imageView9, map, picseltakhfif, poshtibanibtn, seltakhfif,
          textView36, textprice, timeMasafat, trCar, trDrivername, trDriverpic, varplak2);
    }
    // getResourceName returns the full package:type/entry name, so a missing map view yields a
    // message ending in id/map; an id unknown to the resources would make this call throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
