// Stands in for the data-binding runtime's ViewDataBinding: holds the bound layout's root view.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View mRoot;

    /**
     * Stores only the root here. Androidx also keeps the binding component and sets up observers
     * for each local field.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
