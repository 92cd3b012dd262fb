/*
 * Concrete binding that fills the three view fields by id lookup on the root; an id absent from
 * the layout leaves its field null.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.galdador.up2m.R;

public class ActivityLanguageFirstOpenBindingImpl extends ActivityLanguageFirstOpenBinding {
    public ActivityLanguageFirstOpenBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.adContainer), root.findViewById(R.id.continue_button), root.findViewById(R.id.language_list));
    }
}
