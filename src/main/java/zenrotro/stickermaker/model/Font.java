package zenrotro.stickermaker.model;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import zenrotro.stickermaker.utils.AppUtils;

// A font of the text tool: a font from res/font (fontRes) or a system family; a premium font stays
// locked until a rewarded ad unlocks the fonts (AppUtils.setFontUnlocked).
public class Font {

    private final String name;
    private final String family;
    private final int fontRes;
    private final boolean premium;

    public Font(String name, String family, int fontRes, boolean premium) {
        this.name = name;
        this.family = family;
        this.fontRes = fontRes;
        this.premium = premium;
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface(Context context) {
        if (fontRes != 0) {
            return ResourcesCompat.getFont(context, fontRes);
        }
        return Typeface.create(family, Typeface.NORMAL);
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isLocked() {
        return premium && !AppUtils.isFontUnlocked();
    }
}
