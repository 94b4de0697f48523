/*
 * Wraps single calls on Material components whose platform methods appeared in newer Android
 * releases, so callers can guard each call by API level and keep the reference out of their own
 * code. @DoNotInline keeps R8 from inlining these bodies into callers. The newer method reference
 * therefore stays in this class and is resolved only when the guarded branch runs.
 */
package compat;

import android.content.res.loader.ResourcesLoader;
import android.graphics.drawable.Drawable;
import android.view.ViewStructure;
import android.view.WindowInsets;
import android.view.autofill.AutofillId;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.search.SearchBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

/*
 * Static wrappers around platform calls that only exist on newer API levels.
 */
public final class ViewApiHelper {
  @Nullable
  @DoNotInline
  public static Drawable foreground(@NonNull AppBarLayout layout) {
    // View.getForeground needs API 23. It returns null when no foreground is set.
    return layout.getForeground();
  }

  @Nullable
  @DoNotInline
  public static AutofillId autofillId(@NonNull TextInputLayout layout) {
    // Autofill IDs exist only from API 26.
    return layout.getAutofillId();
  }

  @Nullable
  @DoNotInline
  public static WindowInsets rootWindowInsets(
    @NonNull Snackbar.SnackbarLayout layout) {
    // getRootWindowInsets needs API 23 and returns null while the view is not attached to a
    // window.
    return layout.getRootWindowInsets();
  }

  /**
   * ResourcesLoader exists only from API 30.
   */
  @NonNull
  @DoNotInline
  public static ResourcesLoader newResourcesLoader() {
    return new ResourcesLoader();
  }

  @DoNotInline
  public static void onProvideAutofillStructure(@NonNull TextInputLayout layout,
      @NonNull ViewStructure structure, int flags) {
    // Both autofill structure calls need API 26 and fill the given structure from the layout.
    layout.onProvideAutofillStructure(structure, flags);
  }

  @DoNotInline
  public static void onProvideAutofillVirtualStructure(@NonNull TextInputLayout layout,
      @NonNull ViewStructure structure, int flags) {
    layout.onProvideAutofillVirtualStructure(structure, flags);
  }

  @DoNotInline
  public static void noOp() {
  }

  /**
   * The handwriting calls here and below need API 34.
   */
  @DoNotInline
  public static void setHandwritingBoundsOffsets(@NonNull SearchBar bar, float offsetLeft,
      float offsetTop, float offsetRight, float offsetBottom) {
    bar.setHandwritingBoundsOffsets(offsetLeft, offsetTop, offsetRight, offsetBottom);
  }

  @DoNotInline
  public static void setDefaultFocusHighlightEnabled(@NonNull NavigationBarItemView view, boolean enabled) {
    // setDefaultFocusHighlightEnabled needs API 26.
    view.setDefaultFocusHighlightEnabled(enabled);
  }

  /**
   * The outline shadow color setters need API 28.
   */
  @DoNotInline
  public static void setOutlineAmbientShadowColor(@NonNull BottomAppBar bar, int color) {
    bar.setOutlineAmbientShadowColor(color);
  }

  @DoNotInline
  public static void setOutlineSpotShadowColor(@NonNull BottomAppBar bar, int color) {
    // Shares the API 28 requirement of the ambient shadow setter above.
    bar.setOutlineSpotShadowColor(color);
  }

  @DoNotInline
  public static void setHandwritingDelegatorCallback(@NonNull SearchBar bar,
      @Nullable Runnable callback) {
    bar.setHandwritingDelegatorCallback(callback);
  }
}
