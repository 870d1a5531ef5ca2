// Stand-in for androidx.viewbinding:viewbinding, which no registry here serves: the members that the
// committed databinding classes call.
package androidx.viewbinding;

import android.view.View;

/** A class that holds the views of one inflated layout. */
public interface ViewBinding {
  /** The root view of the bound layout. */
  View getRoot();
}
