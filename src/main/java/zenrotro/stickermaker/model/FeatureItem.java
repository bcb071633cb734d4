/*
 * Plain holder of one card's icon, colour string, title and description; the public fields are set
 * by the constructor and can be changed afterwards.
 */
package zenrotro.stickermaker.model;

import android.graphics.drawable.Drawable;

// One feature card of the premium screen (PremiumAdapter).
public class FeatureItem {

    public Drawable icon;
    public String colorHex;
    public String title;
    public String description;

    public FeatureItem(Drawable icon, String colorHex, String title, String description) {
        this.icon = icon;
        this.colorHex = colorHex;
        this.title = title;
        this.description = description;
    }
}
