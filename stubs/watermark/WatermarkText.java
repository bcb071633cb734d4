// Stand-in for the watermark library's text description (the app's share path stamps the app
// name onto a sticker). Written from the app's calls; only the members the app uses.
package watermark;

/**
 * What to write and how: position as fractions of the picture's width and height (of the text's
 * left edge and baseline), size in pixels on a 256-pixel-wide picture (scaled with the picture),
 * alpha 0-255, colour and font as resource ids, and a shadow (radius and offsets in pixels).
 */
public class WatermarkText {

    final String text;
    double positionX;
    double positionY;
    int textAlpha = 255;
    int textColorRes;
    int textFontRes;
    float shadowRadius;
    float shadowDx;
    float shadowDy;
    int shadowColor;
    double textSize = 20;

    public WatermarkText(String text) {
        this.text = text;
    }

    public WatermarkText setPositionX(double x) {
        this.positionX = x;
        return this;
    }

    public WatermarkText setPositionY(double y) {
        this.positionY = y;
        return this;
    }

    public WatermarkText setTextAlpha(int alpha) {
        this.textAlpha = alpha;
        return this;
    }

    public WatermarkText setTextColor(int colorResId) {
        this.textColorRes = colorResId;
        return this;
    }

    public WatermarkText setTextFont(int fontResId) {
        this.textFontRes = fontResId;
        return this;
    }

    public WatermarkText setTextShadow(float radius, float dx, float dy, int color) {
        this.shadowRadius = radius;
        this.shadowDx = dx;
        this.shadowDy = dy;
        this.shadowColor = color;
        return this;
    }

    public WatermarkText setTextSize(double size) {
        this.textSize = size;
        return this;
    }
}
