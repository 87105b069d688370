/*
 * Inflates or binds every generated view binding on a themed activity, then lays out and draws
 * each root at 1080 by 1920. Building the list already runs every inflate and bind call, so a
 * binding that cannot find a view or cast it fails before the loop. The loop then catches layouts
 * that fail to measure or draw.
 */
package app.ui.binding;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.sytenia.glitter.live.wallpaper.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valsaVio.customs.Views;

/** Each binding inflates (or binds) its layout: a missing view, a wrong view class or a control without its attributes fails. */
@RunWith(RobolectricTestRunner.class)
public class BindingsInflateTest {
    @Test
    public void everyBindingFindsItsViewsAndDraws() {
        // setup() brings the activity to the resumed state, so its inflater carries the activity's
        // theme when the layouts resolve their attributes.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater in = activity.getLayoutInflater();
        // Dialog bindings inflate their own layout. The others are bound onto a view inflated
        // separately with a null parent, so their roots are attached nowhere.
        List<ViewBinding> bindings = List.of(
                AnrErrorDialogBinding.inflate(in),
                FeedbackAskDialogBinding.inflate(in),
                FeedbackSendDialogBinding.inflate(in),
                HomeAdsDialogBinding.inflate(in),
                MoreToastDialogBinding.inflate(in),
                RateAppDialogBinding.inflate(in),
                SharedLibLoaderDialogBinding.inflate(in),
                UnlockPremiumDialogBinding.inflate(in),
                UpdateAppDialogBinding.inflate(in),
                WallpaperCardBinding.bind(in.inflate(R.layout.item_basic, null)),
                CardItemActionsBinding.bind(in.inflate(R.layout.item_photo_full, null)),
                CardItemBinding.bind(in.inflate(R.layout.card_item, null)),
                LinearLayoutBinding.bind(in.inflate(R.layout.linear_layout, null)),
                // these two bind the include layouts FingerHint, Menu, NavScroll, FilterRadioGroup,
                // Preview and GlitterSettings through their own bind
                NavDrawerBinding.bind(in.inflate(R.layout.screen_pics_screen, null)),
                PreviewScreenBinding.bind(in.inflate(R.layout.screen_show_preview, null)));
        for (ViewBinding binding : bindings) {
            // A width above zero shows the root went through measure and layout at the given size,
            // not just through inflation.
            Views.layoutAndDraw(binding.getRoot(), 1080, 1920);
            assertTrue(binding.getRoot().getWidth() > 0);
        }
    }
}
