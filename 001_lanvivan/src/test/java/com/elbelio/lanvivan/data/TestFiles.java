/*
 * Writes a Disk definition and a matching values document as UTF-8 JSON into a test's folder and
 * reads them back as one SanData for the GUI tests. The write and read helpers also serve for any
 * other text file.
 */
package com.elbelio.lanvivan.data;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The definition and values that the tests write into their own folders. */
public class TestFiles
{
    /**
     * Each member has an "@" object that gives its type. Owner is an Object holding an int Id, and
     * Parts is a List whose entries hold a String Label and a double Ratio.
     */
    public static final String DISK = "{\"Disk\":{\"@\":{\"type\":\"Data\",\"version\":\"1\"},\n"
            + " \"Name\":{\"@\":{\"type\":\"String\"}},\n"
            + " \"Size\":{\"@\":{\"type\":\"long\",\"unit\":\"MB\"}},\n"
            + " \"Owner\":{\"@\":{\"type\":\"Object\"},\n"
            + "  \"Id\":{\"@\":{\"type\":\"int\"}}},\n"
            + " \"Parts\":{\"@\":{\"type\":\"List\"},\n"
            + "  \"Label\":{\"@\":{\"type\":\"String\"}},\n"
            + "  \"Ratio\":{\"@\":{\"type\":\"double\"}}}}}\n";

    /**
     * Every value is a JSON string, and list entries are keyed "[0]" and "[1]". The GUI test still
     * finds Id as the int 7 and Ratio as the double 0.75.
     */
    public static final String VALUES = "{\n\t\"Disk\":{\n\t\t\"Name\":\"d1\",\n\t\t\"Size\":\"1024\",\n"
            + "\t\t\"Owner\":{\n\t\t\t\"Id\":\"7\"\n\t\t},\n"
            + "\t\t\"Parts\":{\n\t\t\t\"[0]\":{\n\t\t\t\t\"Label\":\"boot\",\n\t\t\t\t\"Ratio\":\"0.25\"\n\t\t\t},\n"
            + "\t\t\t\"[1]\":{\n\t\t\t\t\"Label\":\"data\",\n\t\t\t\t\"Ratio\":\"0.75\"\n\t\t\t}\n\t\t}\n\t}\n}";

    public static File write(File dir, String name, String text) throws IOException
    {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Disk.json and Disk_value.json in dir, read together. */
    public static SanData diskWithValues(File dir) throws IOException, SanDataException
    {
        write(dir, "Disk.json", DISK);
        write(dir, "Disk_value.json", VALUES);
        // The path without an extension names both files: dir/Disk pairs Disk.json with
        // Disk_value.json.
        return SanDataUtility.readDataAndValue(new File(dir, "Disk").getPath());
    }
}
