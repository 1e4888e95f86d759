package app;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.ads.AdSdk;

/**
 * Starts the app as Android does, after putting every static of the app and its stand-ins back to
 * its first value (Robolectric keeps statics from one test to the next), and reads what the game
 * heard through AdSdk.notifyGame.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Filled once, on the first reset. Class init values from then are restored before every later
     * test.
     */
    private static Map<Field, Object> firstValues;

    protected AppActivity activity;

    @Before
    public void startApp() throws Exception {
        // Reset before the launch, so the activity starts from first values rather than those of
        // the previous test.
        resetStatics();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(getMainLooper()).idleFor(ms, MILLISECONDS);
    }

    /** Passes the game's config to AdSdk.initSdk and lets the networks answer. */
    protected static void initSdk(String json) {
        AdSdk.initSdk(json);
        idle();
    }

    /** Every json the game heard for the key, oldest first. */
    protected static List<JSONObject> heardAll(String key) throws Exception {
        // A matching line looks like cc && cc.game && cc.game.emit("k",{"a":1}). The substring
        // drops the prefix and the final character, leaving {"a":1}.
        String prefix = "cc && cc.game && cc.game.emit(\"" + key + "\",";
        List<JSONObject> all = new ArrayList<>();
        // Log order gives oldest first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            if (item.msg.startsWith(prefix)) {
                all.add(new JSONObject(item.msg.substring(prefix.length(), item.msg.length() - 1)));
            }
        }
        return all;
    }

    /** The last json the game heard for the key, or null. */
    protected static JSONObject heard(String key) throws Exception {
        List<JSONObject> all = heardAll(key);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static void resetStatics() throws Exception {
        if (firstValues == null) {
            // Keeps the order the fields were found in for every reset.
            firstValues = new LinkedHashMap<>();
            // Relative to the working directory. If the folder is missing, listFiles gives null,
            // no class is found and nothing is reset.
            for (String name : classNames(new File("target/classes"), "")) {
                // true runs static initializers, so the values read are the ones each class starts
                // with.
                for (Field f : Class.forName(name, true, GameTestBase.class.getClassLoader()).getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !f.isEnumConstant()) {
                        f.setAccessible(true);
                        firstValues.put(f, f.get(null));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> e : firstValues.entrySet()) {
            Field f = e.getKey();
            // Final fields cannot be reassigned, so only their contents can be put back.
            if (!Modifier.isFinal(f.getModifiers())) {
                f.set(null, e.getValue());
            }
            // Restoring the reference is not enough, because the first object itself was filled.
            // It is emptied, so it is reused empty. Arrays and other objects keep what tests put
            // in them.
            if (e.getValue() instanceof Collection) {
                ((Collection<?>) e.getValue()).clear();
            } else if (e.getValue() instanceof Map) {
                ((Map<?, ?>) e.getValue()).clear();
            }
        }
    }

    /** The app's and the stand-ins' classes (androidx and R left out). */
    private static List<String> classNames(File dir, String pkg) {
        List<String> names = new ArrayList<>();
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            String name = pkg + f.getName();
            // The name equals "androidx" only at the top level.
            if (f.isDirectory() && !name.equals("androidx")) {
                names.addAll(classNames(f, name + "."));
            } else if (name.endsWith(".class") && !name.matches(".*\\.R(\\$.*)?\\.class")) {
                // app.ads.AdSdk.class gives app.ads.AdSdk. Inner classes keep the $ form that
                // Class.forName expects.
                names.add(name.substring(0, name.length() - ".class".length()));
            }
        }
        return names;
    }
}
