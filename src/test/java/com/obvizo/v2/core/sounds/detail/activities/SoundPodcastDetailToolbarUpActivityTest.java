/*
 * Robolectric tests of the sound detail screen, opened with an intent built by
 * NavigationAndDetailsFactory.createDetailIntent from a list of sounds. With two sounds, opening
 * starts MusicService and makes the shown sound current in GBSoundPlayerManager. Paging to the
 * second sound changes the current sound, enables the toolbar's child 0 and hides its child 3.
 * With an empty list, no service starts, and clicking every toolbar child leaves the activity
 * running. find locates the toolbar by walking the window's view tree.
 */
package com.obvizo.v2.core.sounds.detail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.mygbcommerce.R;
import com.obvizo.v2.core.common.music.GBSoundPlayerManager;
import com.obvizo.v2.core.common.music.MusicService;
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.data.models.content.GBSound;
import com.obvizo.v2.core.sounds.detail.views.SoundPodcastDetailToolbarUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundPodcastDetailToolbarUpActivityTest {

    /**
     * Builds a GBSound from the Jackson tree parsed from the given JSON text.
     */
    private static GBSound sound(String json) throws Exception {
        return new GBSound(new ObjectMapper().readTree(json));
    }

    @Test
    public void theSoundShownPlaysAndItsToolbarSharesOnlyARealAddressAndSellsOnlyASoldSound() throws Exception {
        // The first sound's "url" is the text "null" and it has a purchaseUrl; the second has an
        // https url and no purchaseUrl. The toolbar follows them: child 0 is disabled then
        // enabled, and child 3 is visible then gone.
        List<GBSound> sounds = List.of(
                sound("{\"id\":\"s1\",\"title\":\"Morning birds\",\"url\":\"null\",\"purchaseUrl\":\"https://shop.example/s1\",\"sound\":{\"url\":\"http://127.0.0.1:8790/s1.mp3\"}}"),
                sound("{\"id\":\"s2\",\"title\":\"Rain on leaves\",\"url\":\"https://garden.example/s2\"}"));
        Intent intent = NavigationAndDetailsFactory.createDetailIntent(SoundPodcastDetailToolbarUpActivity.class, "5001", sounds, 0, RuntimeEnvironment.getApplication(), 0);
        SoundPodcastDetailToolbarUpActivity detail = Robolectric.buildActivity(SoundPodcastDetailToolbarUpActivity.class, intent).setup().get();

        // getNextStartedService gives the first service start the application recorded, expected
        // to be MusicService.
        assertEquals(MusicService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals("Morning birds", GBSoundPlayerManager.INSTANCE.getCurrentSound().getTitle());
        SoundPodcastDetailToolbarUp toolbar = find(detail.getWindow().getDecorView(), SoundPodcastDetailToolbarUp.class);
        assertFalse(toolbar.getChildAt(0).isEnabled());
        assertEquals(View.VISIBLE, toolbar.getChildAt(3).getVisibility());

        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolbar.getChildAt(0).isEnabled());
        assertEquals(View.GONE, toolbar.getChildAt(3).getVisibility());
        assertEquals("Rain on leaves", GBSoundPlayerManager.INSTANCE.getCurrentSound().getTitle());
    }

    @Test
    public void aScreenOpenedWithNoSoundPlaysNothingAndItsToolbarDoesNothing() {
        Intent intent = NavigationAndDetailsFactory.createDetailIntent(SoundPodcastDetailToolbarUpActivity.class, "5001", List.of(), 0, RuntimeEnvironment.getApplication(), 0);
        SoundPodcastDetailToolbarUpActivity detail = Robolectric.buildActivity(SoundPodcastDetailToolbarUpActivity.class, intent).setup().get();

        // An empty list starts no service at all.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        SoundPodcastDetailToolbarUp toolbar = find(detail.getWindow().getDecorView(), SoundPodcastDetailToolbarUp.class);
        // Clicks every toolbar child in turn. The test passes if none of them throws or finishes
        // the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            toolbar.getChildAt(i).performClick();
        }
        assertFalse(detail.isFinishing());
    }

    /**
     * Depth-first search that checks a view before its children and returns the first view of the
     * given type, or null. The tests use the result without a null check, so a missing toolbar
     * fails with a NullPointerException.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
