// Stand-in for androidx.viewbinding:viewbinding, which no registry here serves: the members that the
// committed databinding classes call.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** Lookups that the generated bindings use. */
public final class ViewBindings {
  private ViewBindings() {}

  /** The first descendant of {@code rootView} (not the root itself) with the given id, or null. */
  @SuppressWarnings("unchecked")
  public static <T extends View> T findChildViewById(View rootView, int id) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup group = (ViewGroup) rootView;
    for (int i = 0; i < group.getChildCount(); i++) {
      View found = group.getChildAt(i).findViewById(id);
      if (found != null) {
        return (T) found;
      }
    }
    return null;
  }
}
