/*
 * Reads public.xml from the source tree and, for every public entry, compares its hex id with the
 * field of the same name in the nested R class for its type. For types listed in TABLES it also
 * compares the id with a hand-written constants class, so moving an id on either side fails the
 * test. The path is relative, so the test must run with the module directory as its working
 * directory. At least one entry must match, so a file the pattern no longer matches can't pass
 * with nothing checked.
 */
package com.taldevio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Each name that res/values/public.xml pins keeps, in the generated R, the number its hand-written id class fixes. */
public class ResourceIdsTest {

    /**
     * Maps a resource type, as written in public.xml, to the class that holds the same names;
     * types missing here are checked against R only.
     */
    private static final Map<String, Class<?>> TABLES = Map.of(
            "id", ViewIds.class, "drawable", DrawableIds.class, "integer", IntegerValues.class,
            "plurals", QuantityStrings.class, "xml", XmlResources.class, "string", StringResources.class,
            "menu", MenuIds.class);

    @Test
    public void pinnedNamesKeepTheirNumbers() throws Exception {
        String xml = new String(java.nio.file.Files.readAllBytes(new File("src/main/res/values/public.xml").toPath()));
        // Attributes must come in type, name, id order, with lowercase hex; an entry written any
        // other way isn't matched and goes unchecked.
        Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x([0-9a-f]+)\"").matcher(xml);
        int checked = 0;
        while (m.find()) {
            String type = m.group(1), name = m.group(2);
            // Parsed as a long and then cast, so an id up to 0xffffffff fits an int without a
            // parse error; for example 0x7f0a0001 gives 2131361793.
            int pinned = (int) Long.parseLong(m.group(3), 16);
            // Nested R classes are named after the type, such as R$id; an unknown type throws
            // ClassNotFoundException and fails the test.
            Class<?> r = Class.forName("com.taldevio.lib.R$" + type);
            assertEquals(type + "/" + name + " in R", pinned, r.getField(name).getInt(null));
            if (TABLES.containsKey(type)) {
                assertEquals(type + "/" + name + " in " + TABLES.get(type).getSimpleName(),
                        pinned, TABLES.get(type).getField(name).getInt(null));
            }
            checked++;
        }
        assertTrue(checked > 0);
    }
}
