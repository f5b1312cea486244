/*
 * Uses Robolectric to check that DataBindingUtil inflates a layout the app binds into the app's
 * generated binding class, and gives null for a layout it does not bind.
 */
package android.databinding;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import com.coloringgame.artdesgin.R;
import com.minovex.databinding.SquareImageItemBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The runtime's mapper hands inflation on to the app's mapper, which picks the binding by tag. */
@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperTest {

    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void inflatesTheAppBindingOfATaggedLayout() {
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_self, null, false);
        assertTrue(binding instanceof SquareImageItemBindingImpl);
        // The root view must lead back to the same binding object, and the binding's ivImage field
        // must be the view with that id in the inflated tree.
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
        assertSame(binding.getRoot().findViewById(R.id.ivImage), ((SquareImageItemBindingImpl) binding).ivImage);
    }

    @Test
    public void givesNoBindingForALayoutTheAppDoesNotBind() {
        // view_try_again has no binding, so inflating it through DataBindingUtil yields null.
        assertNull(DataBindingUtil.inflate(inflater, R.layout.view_try_again, null, false));
    }
}
