/*
 * Reads the aapt text symbol table, turns each plain int entry into a "type/name" key with its
 * value and each int[] styleable entry into a comma-joined hex list, then walks every nested class
 * of R by reflection and compares each static int and int[] field with the entry under the same
 * key. Entries missing from the table leave a field unchecked, while any differing value fails the
 * test.
 */
package com.meldarel.supeibao;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/**
 * Plain JUnit (no Robolectric): every resource that both the checked-in R and the compiled table
 * (aapt --output-text-symbols, BUILD_DIR/aapt/R.txt) name has the same id in both. Catches a
 * public.xml that drifted from R.java. R.java fields that nothing in res/ defines are skipped.
 */
public class RIdsMatchAaptTest {
    @Test
    public void checkedInRMatchesCompiledTable() throws Exception {
        // The build.dir system property names the build output root; without it the path falls
        // back to target/aapt/R.txt relative to the working directory.
        Path rtxt = Paths.get(System.getProperty("build.dir", "target"), "aapt", "R.txt");
        Map<String, String> table = new HashMap<>();
        // A line such as "int id tvTextToast 0x7f010000" gives key "id/tvTextToast" and value
        // "0x7f010000"; a decimal value is kept as written.
        Pattern p = Pattern.compile("^int (\\w+) (\\w+) (0x[0-9a-f]+|\\d+)$");
        for (String line : Files.readAllLines(rtxt, StandardCharsets.UTF_8)) {
            Matcher m = p.matcher(line);
            if (m.matches()) table.put(m.group(1) + "/" + m.group(2), m.group(3));
            else if (line.startsWith("int[] styleable ")) {
                // Splitting on the first three spaces leaves t[2] as the styleable name and t[3]
                // as the brace list, so "{ 0x7f010001, 0x7f010002 }" is stored as
                // "0x7f010001,0x7f010002", the form the loop below rebuilds from R.
                String[] t = line.split(" ", 4); // int[] styleable Name { 0x.., 0x.. }
                table.put("styleable[]/" + t[2], t[3].replaceAll("[{}\\s]", ""));
            }
        }
        List<String> bad = new ArrayList<>();
        int checked = 0;
        // Each nested class of R is one resource type, so its simple name (id, layout, styleable)
        // lines up with the type column of R.txt.
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) continue;
                if (f.getType() == int[].class) {
                    String got = table.get("styleable[]/" + f.getName());
                    if (got == null) continue;
                    StringBuilder sb = new StringBuilder();
                    // Rebuilds the array as zero-padded lowercase hex joined by commas, e.g.
                    // {0x7f010001, 5} becomes "0x7f010001,0x00000005", and compares it as a
                    // string.
                    for (int v : (int[]) f.get(null)) sb.append(sb.length() == 0 ? "" : ",").append(String.format("0x%08x", v));
                    if (!sb.toString().equals(got)) bad.add("styleable[] " + f.getName() + " R.java=" + sb + " aapt=" + got);
                    checked++;
                    continue;
                }
                if (f.getType() != int.class) continue;
                String key = type.getSimpleName() + "/" + f.getName();
                String got = table.get(key);
                if (got == null) continue;
                int want = f.getInt(null);
                // Integer.decode accepts both the 0x form and the plain decimal form that the
                // pattern lets through.
                if (Integer.decode(got) != want) bad.add(key + " R.java=0x" + Integer.toHexString(want) + " aapt=" + got);
                checked++;
            }
        }
        // Requiring checked > 0 stops the test from passing when R.txt is empty or none of its
        // lines match the pattern.
        assertTrue("checked " + checked + ", mismatches: " + bad, bad.isEmpty() && checked > 0);
    }
}
