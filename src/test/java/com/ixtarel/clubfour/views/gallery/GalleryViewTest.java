/*
 * Checks the gallery tab of the home screen: which members' photos appear as tiles, that a tile's
 * heart records a like, that a non-payer tapping a tile reaches the pay page, and that tiles are
 * rebuilt when the tab is shown again. Both tests launch home as member 1, switch to tab 3 and
 * wait for owner names to appear. The second keeps the gallery instance from
 * home.getActivity("camera") and moves between tabs 0 and 3 to replay leaving and returning.
 */
package com.ixtarel.clubfour.views.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixtarel.clubfour.ClubTestBase;
import com.ixtarel.clubfour.classes.subclasses.FCImageView;
import com.ixtarel.clubfour.services.payer.FCPayer;
import com.ixtarel.clubfour.services.profile.FCProfileService;
import com.ixtarel.clubfour.views.tabbar.FCTabBarManager;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class GalleryViewTest extends ClubTestBase {

    @Test
    public void tilesShowOthersPublicPhotosAndHeartsLike() {
        Store s = backend.store();
        storeMember(1);
        FCTabBarManager home = launch(FCTabBarManager.class);
        home.tabBar.tabClick(3);
        waitFor(() -> find(home, "lukasberlin") != null && find(home, "giuliaroma") != null);
        // Neither of these members may have a tile.
        assertNull(find(home, "claireparis"));
        assertNull(find(home, "annaundpaul"));
        // Each name's parent is a tile's container, whose last child is tapped below as the heart.
        ViewGroup lukas = (ViewGroup) find(home, "lukasberlin").getParent(), giulia = (ViewGroup) find(home, "giuliaroma").getParent();
        ViewGroup columns = (ViewGroup) lukas.getParent().getParent().getParent(); // anonymous 17, 15, 13: not mine, private or unapproved
        // The two columns together hold three tiles.
        assertEquals(3, ((ViewGroup) columns.getChildAt(0)).getChildCount() + ((ViewGroup) columns.getChildAt(1)).getChildCount());

        lukas.getChildAt(lukas.getChildCount() - 1).performClick();
        giulia.getChildAt(giulia.getChildCount() - 1).performClick();
        // After both taps, member 1 must be among photo 15's likes and not among photo 13's.
        waitFor(() -> s.photo(15).likedBy.contains(1) && !s.photo(13).likedBy.contains(1));
        // The like is written as the second notification in the store's list.
        assertEquals("marcomilano liked your photo", s.notifications.get(1).text);

        // Waits until member 1 no longer counts as a payer, so the tile tap that follows goes to
        // the pay page.
        waitFor(() -> !FCPayer.isPayer());
        ((View) lukas.getParent()).performClick();
        assertEquals("paypage", home.actualViewName);
    }

    @Test
    public void tilesComeBackWhenTheTabIsShownAgain() {
        storeMember(1);
        FCTabBarManager home = launch(FCTabBarManager.class);
        // Held directly so its profiles list can be checked while another tab is in front.
        GalleryView gallery = (GalleryView) home.getActivity("camera");
        home.tabBar.tabClick(3);
        home.tabBar.tabClick(0); // left before the gallery answered
        // The answer still fills the gallery's profiles though tab 0 is shown.
        waitFor(() -> gallery.profiles.size() > 0);
        home.tabBar.tabClick(3);
        waitFor(() -> find(home, "lukasberlin") != null);

        backend.store().photos.removeIf(p -> p.owner == 4); // meanwhile lukasberlin's photo went
        FCProfileService.profileEditedGallery = true; // as a saved profile edit sets it
        home.tabBar.tabClick(0);
        home.tabBar.tabClick(3);
        // The flag makes the next showing reload: member 4's tile is gone and member 2's remains.
        waitFor(() -> find(home, "lukasberlin") == null && find(home, "giuliaroma") != null);
        home.tabBar.tabClick(0);
        home.tabBar.tabClick(3);
        // Tiles are image views two levels below a LinearLayout; after one more switch, with no
        // reload, exactly two remain and each still has its image.
        List<FCImageView> tiles = views(gallery, FCImageView.class).stream().filter(v -> v.getParent().getParent() instanceof LinearLayout).collect(Collectors.toList());
        assertEquals(2, tiles.size());
        for (FCImageView tile : tiles) assertNotNull(tile.getDrawable());
    }
}
