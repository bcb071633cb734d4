package zenrotro.stickermaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.navigation.NavigationView;
import com.zenrotro.stickermaker.R;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does what Android does when the app starts: installs the manifest's content providers, then
 * starts the launcher activity and follows the activities it starts.
 */
public final class AppStart {

    private AppStart() {
    }

    public static void installProviders() throws Exception {
        resetGmsStatics();
        resetLibraryStatics();
        frescoWithJavaMemory(RuntimeEnvironment.getApplication());
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
            Class<? extends ContentProvider> type = Class.forName(info.name).asSubclass(ContentProvider.class);
            Robolectric.buildContentProvider(type).create(info);
        }
    }

    /**
     * Google Play services caches the first Application it sees in statics; Robolectric gives each
     * test a new one, so a start after the first would fail to read the manifest's meta-data.
     */
    private static void resetGmsStatics() throws Exception {
        Class<?> wrappers = Class.forName("com.google.android.gms.common.wrappers.Wrappers");
        for (Field field : wrappers.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == wrappers) {
                field.setAccessible(true);
                field.set(null, wrappers.getDeclaredConstructor().newInstance());
            }
        }
        Class<?> metadata = Class.forName("com.google.android.gms.common.internal.zzp");
        for (Field field : metadata.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == boolean.class) {
                field.setAccessible(true);
                field.setBoolean(null, false);
            }
        }
    }

    /**
     * What a new process starts with: FileProvider's cached paths (each test has its own files dir)
     * and AppCompat's night mode and list of live activities, which a new night mode recreates.
     */
    private static void resetLibraryStatics() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    /**
     * Fresco keeps encoded images in native memory through a library built for Android only; on the
     * host it is set up again to keep them in Java buffers, so that its images show.
     */
    private static void frescoWithJavaMemory(Context context) {
        Fresco.shutDown();
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }

    /** Installs the providers and starts the launcher activity. */
    public static Activity launch() throws Exception {
        installProviders();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle(Duration.ZERO);
        return controller.get();
    }

    /** Starts the next activity the given one started, or returns null. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : start(next);
    }

    /** Follows the activities started from the given one (waiting out the splash) to one of the given type. */
    public static <T extends Activity> T followTo(Activity from, Class<T> type) throws Exception {
        Activity activity = from;
        while (!type.isInstance(activity)) {
            idle(Duration.ofMillis(3500));
            activity = follow(activity);
        }
        return type.cast(activity);
    }

    /** Picks an item of the dashboard's drawer menu, as a tap on it does. */
    public static void drawerItem(Activity dashboard, int item) {
        ((NavigationView) dashboard.findViewById(R.id.drawerNavigationBar)).getMenu().performIdentifierAction(item, 0);
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Writes a PNG of the activity's window into target/screens. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
