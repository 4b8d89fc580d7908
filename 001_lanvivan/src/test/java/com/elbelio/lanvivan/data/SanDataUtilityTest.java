/*
 * Exercises SanDataUtility end to end on JSON files written to a temporary folder. It covers
 * reading a definition into a SanData class tree, reading an interface into request and response
 * trees, loading values into a tree, writing values and reading them back, reading both files at
 * once, and translating numbers to meanings. Each rejection case expects a SanDataException with
 * INVALID_DATA_FILE, checked through invalidFile. The definition and value texts come from
 * TestFiles, and several cases change them with string replacement to introduce one defect at a
 * time.
 */
package com.elbelio.lanvivan.data;

import static com.elbelio.lanvivan.data.TestFiles.DISK;
import static com.elbelio.lanvivan.data.TestFiles.VALUES;
import static com.elbelio.lanvivan.data.TestFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;

import com.elbelio.lanvivan.rmi.SanInterface;

public class SanDataUtilityTest
{
    /**
     * Gives each test a fresh folder that is deleted afterwards, so files with the same name do
     * not clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One interface, GetDisk, whose "@" entries are its attributes. RequestData holds an int
     * DiskId, and ResponseData holds an Object Disk with a String Name. The unit value has spaces
     * around it, and the test expects them to be trimmed to "10 MB".
     */
    private static final String INTERFACE = "{\"GetDisk\":{\"@\":{\"type\":\"Interface\",\"version\":\"2\"},\n"
            + " \"RequestData\":{\"@\":{\"type\":\"Data\"},\n"
            + "  \"DiskId\":{\"@\":{\"type\":\"int\"}}},\n"
            + " \"ResponseData\":{\"@\":{\"type\":\"Data\"},\n"
            + "  \"Disk\":{\"@\":{\"type\":\"Object\"},\n"
            + "   \"Name\":{\"@\":{\"type\":\"String\",\"unit\":\" 10 MB \"}}}}}}\n";

    /**
     * Collects the keys of the classes in list order, so the order can be checked with plain list
     * equality.
     */
    private static List<String> keys(List<SanClass> classes)
    {
        List<String> keys = new ArrayList<String>();
        for (SanClass sc : classes) {
            keys.add(sc.key());
        }
        return keys;
    }

    private static SanDataException invalidFile(ThrowingRunnable reading)
    {
        // Returns the exception so that a caller can also inspect its cause.
        SanDataException e = assertThrows(SanDataException.class, reading);
        assertSame(SanDataErrorCode.INVALID_DATA_FILE, e.errorCode());
        return e;
    }

    @Test
    public void readDataFromJSONBuildsTheClassTree() throws Exception
    {
        SanData sd = SanDataUtility.readDataFromJSON(write(tmp.getRoot(), "Disk.json", DISK));

        assertEquals("Disk", sd.key());
        assertEquals("Data", sd.type());
        assertEquals("1", sd.attrs().get("version"));
        // The expected list also fixes the definition order of the members.
        assertEquals(Arrays.asList("Name", "Size", "Owner", "Parts"), keys(sd.memberClassList()));
        assertEquals("MB", sd.memberClass("Size").attrs().get("unit"));
        SanClass parts = sd.memberClass("Parts");
        SanClass ratio = parts.memberClass("Ratio");
        assertEquals("double", ratio.type());
        assertEquals("Disk.Parts.Ratio", ratio.path());
        assertSame(parts, ratio.parentClass());
        // the root class climbs back to the SanData itself
        assertSame(sd, parts.parentClass().parentClass());

        // The stream overload takes the file name as a separate argument and must build the same
        // tree as reading the file.
        SanData fromStream = SanDataUtility.readDataFromJSON(
                new ByteArrayInputStream(DISK.getBytes(StandardCharsets.UTF_8)), "Disk.json");
        assertEquals(keys(sd.memberClassList()), keys(fromStream.memberClassList()));
        assertEquals(Arrays.asList("Label", "Ratio"), keys(fromStream.memberClass("Parts").memberClassList()));
    }

    @Test
    public void readDataFromJSONRejectsABadDefinition() throws Exception
    {
        // The same content under another name is rejected; the file name is the only thing that
        // differs from the accepted case.
        final File otherName = write(tmp.getRoot(), "Other.json", DISK);
        invalidFile(() -> SanDataUtility.readDataFromJSON(otherName));

        // A new folder lets the changed file keep the name Disk.json, so the failure comes from
        // the content alone. Here the root type is no longer Data.
        final File notData = write(tmp.newFolder(), "Disk.json", DISK.replace("\"Data\"", "\"Object\""));
        invalidFile(() -> SanDataUtility.readDataFromJSON(notData));

        // The long member's type attribute is renamed, which leaves that member without a type.
        final File noType = write(tmp.newFolder(), "Disk.json", DISK.replace("{\"type\":\"long\"", "{\"kind\":\"long\""));
        invalidFile(() -> SanDataUtility.readDataFromJSON(noType));
    }

    @Test
    public void readInterfaceFromJSONReadsRequestAndResponse() throws Exception
    {
        SanInterface si = SanDataUtility.readInterfaceFromJSON(write(tmp.getRoot(), "GetDisk.json", INTERFACE));

        assertEquals("GetDisk", si.id());
        assertEquals("2", si.attr("version"));
        assertEquals("RequestData", si.request().key());
        assertEquals("int", si.request().memberClass("DiskId").type());
        SanClass name = si.response().memberClass("Disk").memberClass("Name");
        assertEquals("ResponseData.Disk.Name", name.path());
        assertEquals("10 MB", name.attrs().get("unit"));

        // Swapping through the placeholder Swap exchanges the two names; replacing one directly by
        // the other would leave both with the same name. The result lists ResponseData before
        // RequestData and must be rejected.
        final String responseFirst = INTERFACE.replace("RequestData", "Swap").replace("ResponseData", "RequestData")
                .replace("Swap", "ResponseData");
        invalidFile(() -> SanDataUtility.readInterfaceFromJSON(
                new ByteArrayInputStream(responseFirst.getBytes(StandardCharsets.UTF_8)), "GetDisk.json"));
    }

    @Test
    public void readValueFromJSONParsesMembersByType() throws Exception
    {
        SanData sd = SanDataUtility.readDataFromJSON(write(tmp.getRoot(), "Disk.json", DISK));
        SanDataUtility.readValueFromJSON(write(tmp.getRoot(), "Disk_value.json", VALUES), sd);

        assertEquals("d1", sd.getMember("Name"));
        // assertEquals compares boxed objects, so a long member must come back as Long 1024L and
        // an int member as Integer 7; an Integer 1024 would not be equal.
        assertEquals(1024L, sd.getMember("Size"));
        assertEquals(7, sd.getObj("Owner").getMember("Id"));
        SanList parts = sd.getList("Parts");
        assertEquals(2, parts.size());
        assertEquals("boot", parts.getObj(0).getMember("Label"));
        assertEquals(0.75, parts.getObj(1).getMember("Ratio"));
        assertEquals("Disk.Parts[1]", parts.getObj(1).objPath());
    }

    @Test
    public void readValueFromJSONRejectsBadValues() throws Exception
    {
        final SanData sd = SanDataUtility.readDataFromJSON(write(tmp.getRoot(), "Disk.json", DISK));

        final File badInt = write(tmp.getRoot(), "bad.json", VALUES.replace("\"7\"", "\"seven\""));
        SanDataException e = invalidFile(() -> SanDataUtility.readValueFromJSON(badInt, sd));
        // A value that fails to parse surfaces as INVALID_DATA_FILE, with INVALID_VALUE carried by
        // its cause.
        assertSame(SanDataErrorCode.INVALID_VALUE, ((SanDataException) e.getCause()).errorCode());

        // The value text is cut just before its "[1]" key, which leaves the JSON incomplete.
        final File cutShort = write(tmp.getRoot(), "short.json", VALUES.substring(0, VALUES.indexOf("\"[1]\"")));
        invalidFile(() -> SanDataUtility.readValueFromJSON(cutShort, sd));
    }

    @Test
    public void writeValueToJSONWritesWhatReadValueFromJSONReadsBack() throws Exception
    {
        File definition = write(tmp.getRoot(), "Disk.json", DISK);
        SanData sd = SanDataUtility.readDataFromJSON(definition);
        sd.parseAndPutMember("Name", "d 2");
        SanList parts = sd.newList("Parts");
        // The first element sets only Ratio, so its Label stays unset.
        parts.addObj().parseAndPutMember("Ratio", "0.5");
        // The quotes and backslashes check that written values are escaped and read back
        // unchanged.
        parts.addObj().parseAndPutMember("Label", "say \"hi\" C:\\tmp\\");

        File values = new File(tmp.getRoot(), "out.json");
        SanDataUtility.writeValueToJSON(values, sd);
        String text = TestFiles.read(values);
        // unset members and the null Owner are left out
        assertFalse(text.contains("Size"));
        assertFalse(text.contains("Owner"));
        // Members are written two tabs deep with no space after the colon.
        assertTrue(text.contains("\t\t\"Name\":\"d 2\""));

        // Reading into a fresh tree built from the same definition shows that the written file
        // alone carries the values.
        SanData back = SanDataUtility.readValueFromJSON(values, SanDataUtility.readDataFromJSON(definition));
        assertEquals("d 2", back.getMember("Name"));
        assertNull(back.getMember("Size"));
        assertNull(back.getObj("Owner"));
        assertEquals(2, back.getList("Parts").size());
        assertEquals(0.5, back.getList("Parts").getObj(0).getMember("Ratio"));
        assertEquals("say \"hi\" C:\\tmp\\", back.getList("Parts").getObj(1).getMember("Label"));
    }

    @Test
    public void readDataAndValueReadsBothFiles() throws Exception
    {
        SanData sd = TestFiles.diskWithValues(tmp.getRoot());
        assertEquals("d1", sd.getMember("Name"));
        assertEquals(2, sd.getList("Parts").size());

        // The path without ".json" names the pair of files. This folder has only the definition,
        // so reading fails.
        final String noValues = write(tmp.newFolder(), "Disk.json", DISK).getPath().replace(".json", "");
        invalidFile(() -> SanDataUtility.readDataAndValue(noValues));
    }

    @Test
    public void convertTranslatesBetweenNumbersAndMeanings()
    {
        // values and meanings are parallel arrays: 8 is at index 2, giving Failed, and Ready is at
        // index 1, giving 1. A value or meaning that is not present gives null.
        int[] values = {0, 1, 8};
        String[] meanings = {"Stopped", "Ready", "Failed"};
        assertEquals("Failed", SanDataUtility.convertToMeaning(8, values, meanings));
        assertNull(SanDataUtility.convertToMeaning(5, values, meanings));
        assertEquals(Integer.valueOf(1), SanDataUtility.convertToValue("Ready", values, meanings));
        assertNull(SanDataUtility.convertToValue("Warning", values, meanings));
    }
}
