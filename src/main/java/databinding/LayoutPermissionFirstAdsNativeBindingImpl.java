/*
 * Binding for the permission first screen's native ad layout; it passes zero local fields to
 * ViewDataBinding, so nothing is observed for rebinding.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** The native ad's views are found by AdManager; this binding holds the root only. */
public class LayoutPermissionFirstAdsNativeBindingImpl extends ViewDataBinding {
    public LayoutPermissionFirstAdsNativeBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
