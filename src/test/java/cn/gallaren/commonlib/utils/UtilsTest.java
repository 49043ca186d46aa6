/*
 * Checks three helpers against the test app from AppTestBase. SpUtils.get must return a stored
 * value typed by its default. FileUtil.copyFromAssets must leave an existing file alone unless
 * told to overwrite it. JsonHelperUtil must answer malformed or mismatched JSON with null or a
 * filtered list instead of throwing.
 */
package cn.gallaren.commonlib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.gallaren.commonlib.AppTestBase;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class UtilsTest extends AppTestBase {
    @Test
    public void spUtilsReadsByTheDefaultsType() {
        app().getSharedPreferences("f", Context.MODE_PRIVATE).edit()
                .putString("s", "x").putInt("i", 7).putBoolean("b", true).putFloat("f", 1.5f).putLong("l", 8L).commit();
        assertEquals("x", SpUtils.get(app(), "s", "d", "f"));
        assertEquals(7, SpUtils.get(app(), "i", 0, "f"));
        assertEquals(true, SpUtils.get(app(), "b", false, "f"));
        assertEquals(1.5f, SpUtils.get(app(), "f", 0f, "f"));
        assertEquals(8L, SpUtils.get(app(), "l", 0L, "f"));
        // The key "s" exists only in file "f", so asking the file "other" gives back the default
        // "d".
        assertEquals("d", SpUtils.get(app(), "s", "d", "other"));
    }

    @Test
    public void copyFromAssetsKeepsAnExistingCopyUnlessCovering() throws Exception {
        File dest = new File(FileUtil.createTmpDir(app()), "text.dat");
        try (FileWriter writer = new FileWriter(dest)) {
            writer.write("old");
        }
        // Passing false while dest already holds "old" must leave that content untouched.
        FileUtil.copyFromAssets(app().getAssets(), "bd_etts_text.dat", dest.getPath(), false);
        assertEquals("old", new String(Files.readAllBytes(dest.toPath())));
        FileUtil.copyFromAssets(app().getAssets(), "bd_etts_text.dat", dest.getPath(), true);
        // With true the asset overwrites dest; the test asset's text begins with "placeholder".
        assertTrue(new String(Files.readAllBytes(dest.toPath())).startsWith("placeholder"));
    }

    @Test
    public void jsonHelperGivesNullOrEmptyOnBadInput() {
        assertNull(JsonHelperUtil.getJsonObject("{bad"));
        // A single object where an array is expected gives an empty list, not null.
        assertEquals(0, JsonHelperUtil.getJsonObjects("{\"a\":1}").size());
        // The bare number 2 is not an object and is skipped, so only one element is counted.
        assertEquals(1, JsonHelperUtil.getJsonObjects("[{\"a\":1}, 2]").size());
    }
}
