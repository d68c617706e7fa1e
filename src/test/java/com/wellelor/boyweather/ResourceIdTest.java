/*
 * Reads aapt's R.txt symbol list into a map from "type/name" to id, then checks that each entry
 * equals the static field of the matching nested R class. It then walks the nested holder classes
 * of two more id classes, turns each holder's simple name into a resource type, and compares every
 * field that has an aapt entry. The size check and the checked count make the test fail when R.txt
 * is nearly empty or when no holder field matched anything.
 */
package com.wellelor.boyweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The ids aapt gives (target/aapt-gen/R.txt) are the committed ones of the R classes. */
public class ResourceIdTest {

    @Test
    public void aaptIdsAreTheCommittedIds() throws Exception {
        Map<String, Integer> aapt = new HashMap<String, Integer>();
        for (String line : Files.readAllLines(Paths.get("target/aapt-gen/R.txt"), StandardCharsets.UTF_8)) {
            String[] part = line.split(" ");
            // Only rows whose first word is int and whose type is not styleable are kept, so
            // "int[] styleable" arrays and styleable index rows are skipped; Integer.decode parses
            // the 0x-prefixed hex ids.
            if ("int".equals(part[0]) && !"styleable".equals(part[1])) {
                aapt.put(part[1] + "/" + part[2], Integer.decode(part[3]));
            }
        }
        assertTrue(aapt.size() > 100);
        for (Map.Entry<String, Integer> resource : aapt.entrySet()) {
            String[] name = resource.getKey().split("/");
            Field field = Class.forName("com.wellelor.boyweather.R$" + name[0]).getField(name[1]);
            assertEquals(resource.getKey(), resource.getValue(), field.get(null));
        }
        int checked = 0;
        List<Class<?>> holders = new ArrayList<Class<?>>(Arrays.asList(com.wellelor.verify.R.class.getClasses()));
        holders.addAll(Arrays.asList(com.wellelor.lib.ResourceIds.class.getClasses()));
        for (Class<?> holder : holders) {
            // ViewIds becomes "id" and any other "…Ids" holder loses the suffix and is
            // lower-cased, so LayoutIds would become "layout"; R's own nested classes such as id
            // or string pass through unchanged.
            String type = holder.getSimpleName().replace("ViewIds", "id").replace("Ids", "").toLowerCase();
            for (Field field : holder.getFields()) {
                Integer id = aapt.get(type + "/" + field.getName());
                // Fields with no aapt entry are skipped and are not counted.
                if (id != null) {
                    assertEquals(holder.getName() + "." + field.getName(), id, field.get(null));
                    checked++;
                }
            }
        }
        assertTrue(checked > 0);
    }
}
