package zenrotro.stickermaker.utils;

// App-wide state: premium, purchase token, ads, fonts and decorations.
public class AppUtils {

    private static boolean premium = false;
    private static String purchaseToken = "null";

    // Premium is only what the purchase verification set.
    public static boolean isPremium() {
        return premium;
    }

    public static void setPremium(boolean value) {
        premium = value;
    }

    public static String getPurchaseToken() {
        return purchaseToken;
    }

    public static void setPurchaseToken(String token) {
        purchaseToken = token;
    }
}
