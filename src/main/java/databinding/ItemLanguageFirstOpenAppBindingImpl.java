/*
 * Concrete row binding that fills the four view fields by id lookup on the row's root and observes
 * no variables, its local field count being 0.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galdador.up2m.R;

public class ItemLanguageFirstOpenAppBindingImpl extends ItemLanguageFirstOpenAppBinding {
    public ItemLanguageFirstOpenAppBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.flag_image), root.findViewById(R.id.item_container), root.findViewById(R.id.language_name), root.findViewById(R.id.selection_icon));
    }
}
