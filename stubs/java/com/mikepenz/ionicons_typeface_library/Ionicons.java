// Stand-in for the Ionicons typeface of Android-Iconics: its font is a copy of DejaVu Sans
// (assets/fonts/ionicons-stand-in.ttf), and each icon the app names maps to a symbol glyph of that font.
package com.mikepenz.ionicons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;

/**
 * Serves a small fixed set of Ionicons names, each mapped to one character of a font that is read
 * from the app's assets on the first successful getTypeface call and then kept in a static field;
 * the name-to-character map and the ITypeface each Icon returns are also built lazily and shared.
 */
public class Ionicons implements ITypeface {

    private static final String TTF_FILE = "fonts/ionicons-stand-in.ttf";
    private static Typeface typeface;
    private static HashMap<String, Character> chars;

    @Override
    public IIcon getIcon(String key) {
        // Only the names declared in the Icon enum below resolve, so an Ionicons name that the
        // real library knows but this enum lacks makes valueOf throw IllegalArgumentException.
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (chars == null) {
            HashMap<String, Character> map = new HashMap<>();
            for (Icon icon : Icon.values()) map.put(icon.name(), icon.character);
            chars = map;
        }
        return chars;
    }

    @Override
    public String getMappingPrefix() {
        return "ion";
    }

    @Override
    public String getFontName() {
        return "Ionicons";
    }

    @Override
    public String getVersion() {
        // Returns this fixed text, where the real library reports its own version string.
        return "stand-in";
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        return getCharacters().keySet();
    }

    @Override
    public String getAuthor() {
        return "DejaVu fonts";
    }

    @Override
    public String getUrl() {
        return "https://dejavu-fonts.github.io/";
    }

    @Override
    public String getDescription() {
        return "Stand-in: the app's Ionicons names mapped to symbol glyphs of DejaVu Sans";
    }

    @Override
    public String getLicense() {
        return "DejaVu Fonts License";
    }

    @Override
    public String getLicenseUrl() {
        return "https://dejavu-fonts.github.io/License.html";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }

    public enum Icon implements IIcon {
        ion_android_arrow_dropdown('\u25BE'),  // small down triangle
        ion_android_bar('\u2615'),             // hot beverage
        ion_android_cancel('\u2297'),          // circled times
        ion_android_refresh('\u21BB'),         // clockwise open circle arrow
        ion_arrow_left_c('\u2190'),
        ion_arrow_right_c('\u2192'),
        ion_checkmark('\u2713'),
        ion_checkmark_circled('\u2611'),       // ballot box with check
        ion_checkmark_round('\u2714'),         // heavy check
        ion_chevron_left('\u276E'),
        ion_ios_arrow_down('\u2304'),
        ion_ios_arrow_right('\u203A'),
        ion_ios_arrow_up('\u2303'),
        ion_ios_camera('\u25D9'),              // inverse white circle
        ion_ios_camera_outline('\u25CE'),      // bullseye
        ion_ios_chatbubble_outline('\u2709'),  // envelope
        ion_ios_checkmark('\u25C9'),           // fisheye
        ion_ios_checkmark_outline('\u221A'),
        ion_ios_circle_outline('\u25CB'),
        ion_ios_close_empty('\u2715'),
        ion_ios_compose('\u270E'),             // pencil
        ion_ios_heart('\u2665'),
        ion_ios_heart_outline('\u2661'),
        ion_ios_locked('\u25D8'),              // inverse bullet
        ion_ios_locked_outline('\u26B7'),      // key-like chiron
        ion_ios_person('\u263B'),
        ion_ios_personadd_outline('\u2295'),   // circled plus
        ion_ios_photos_outline('\u2750'),
        ion_ios_play('\u25B6'),
        ion_ios_plus('\u271A'),
        ion_ios_settings_strong('\u2699'),     // gear
        ion_ios_time_outline('\u25F7'),        // circle with a quadrant, clock-like
        ion_star('\u2605'),
        ion_trash_b('\u232B');                 // erase to the left

        private static ITypeface typeface;
        final char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            if (typeface == null) typeface = new Ionicons();
            return typeface;
        }
    }
}
