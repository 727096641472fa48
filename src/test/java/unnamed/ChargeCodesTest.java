/*
 * Loads a second copy of ChargeCodes through the host's MIDlet class loader and calls it by
 * reflection. It checks the values built from the shipped file and that bad ids or amounts are
 * refused with IllegalArgumentException. load must run before any test, since it sets the static
 * loader that resource reads go through.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.Injected;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;

import app.game.Host;

/**
 * ChargeCodes runs as the host loads it: through MicroEmulator's MIDlet class loader, whose
 * instrumentation serves resources from the MIDlet's class path.
 */
public class ChargeCodesTest {
    /**
     * Held as a Class, since a type from the other loader cannot be cast to the test's own
     * ChargeCodes.
     */
    private static Class chargeCodes;

    @BeforeClass
    public static void load() throws Exception {
        Host.start();
        // The test's class loader is the parent, so platform and test classes still resolve from
        // it.
        MIDletClassLoader loader = new MIDletClassLoader(ChargeCodesTest.class.getClassLoader());
        loader.configure(new MIDletClassLoaderConfig(), true);
        loader.disableClassPreporcessing(Injected.class);
        // Adds the location ChargeCodes was loaded from, so this loader can find the class on its
        // own path.
        loader.addURL(ChargeCodes.class.getProtectionDomain().getCodeSource().getLocation());
        // The instrumented resource reads go through this static field, so it must point at the
        // new loader before ChargeCodes runs.
        MIDletResourceLoader.classLoader = loader;
        // Loading by name yields the instrumented copy, distinct from the ChargeCodes class this
        // test imports.
        chargeCodes = loader.loadClass("unnamed.ChargeCodes");
    }

    private static Object create(String cpId, String gameId, String actionId, String machineId, String source)
            throws Exception {
        try {
            return chargeCodes.getMethod("createChargeInfo", String.class, String.class, String.class, String.class,
                    String.class).invoke(null, cpId, gameId, actionId, machineId, source);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so that callers, including assertRefused, see the
            // exception createChargeInfo threw.
            throw (Exception) e.getCause();
        }
    }

    private static Object get(Object info, String getter) throws Exception {
        // Getters are looked up on the object's own class, which belongs to the other loader.
        return info.getClass().getMethod(getter).invoke(info);
    }

    @Test
    public void shippedFileGivesAFreeChargeAndItsFreeCode() throws Exception {
        // Valid digit strings of 3, 3, 2 and 3 characters with source "2"; the expected values
        // come from the file packaged with the game.
        Object info = create("123", "456", "78", "901", "2");
        assertEquals("5550100", get(info, "getDestination"));
        assertEquals("DJ01", get(info, "getContent"));
        assertEquals(Integer.valueOf(1), get(info, "getType"));
        assertEquals("测试计费", get(info, "getDescription"));
        assertEquals("FREE123456789019-2", get(info, "getFreeCode"));
        assertEquals("5550199", get(info, "getFreeDest"));
    }

    private static void assertRefused(String cpId, String gameId, String actionId, String machineId, String source)
            throws Exception {
        try {
            create(cpId, gameId, actionId, machineId, source);
            fail("accepted " + cpId + "," + gameId + "," + actionId + "," + machineId + "," + source);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void invalidIdsAndAmountsAreRefused() throws Exception {
        // Each call changes one argument from the valid set: a short or non-digit or null id, a
        // one-digit action id, a four-digit machine id, or a last argument of 3, 100 or null.
        assertRefused("12", "456", "78", "901", "2");
        assertRefused("123", "45a", "78", "901", "2");
        assertRefused(null, "456", "78", "901", "2");
        assertRefused("123", "456", "7", "901", "2");
        assertRefused("123", "456", "78", "9012", "2");
        assertRefused("123", "456", "78", "901", "3");
        assertRefused("123", "456", "78", "901", "100");
        assertRefused("123", "456", "78", "901", null);
    }
}
