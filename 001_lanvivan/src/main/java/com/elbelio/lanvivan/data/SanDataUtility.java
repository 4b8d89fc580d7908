/*
 * Reads two JSON-like text formats and writes one of them back, using character-by-character
 * scanners and regular expressions. Definition files, where each entry has an "@" object giving
 * its type and attributes, become a SanData tree or, with a RequestData and a ResponseData
 * section, a SanInterface. Value files then fill an already built SanData: each key is looked up
 * among the member classes of its parent, and its type sends it to the object, list or plain-value
 * reader. The writers produce the value format from a SanData and share one StringBuilder of tabs
 * as indentation, which each level extends and shrinks. readDataAndValue joins the two reads, so a
 * definition must be read before its values.
 */
package com.elbelio.lanvivan.data;

import com.elbelio.lanvivan.rmi.SanInterface;
import com.elbelio.lanvivan.rmi.SanRequest;
import com.elbelio.lanvivan.rmi.SanResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SanDataUtility
{
    /**
     * Only the initial capacity of each StringBuilder the scanners create; a builder grows past
     * it, so it does not limit the length of a key or value.
     */
    public static final int STRING_BUFFER_SIZE = 128;

    /**
     * Finds the start of one definition entry: a quoted key, a colon and a brace, then the quoted
     * key "@" with its own brace, then "type" with a quoted value. Names are runs of characters
     * that are neither whitespace nor quotes. The trailing ",*" swallows commas so that end()
     * lands on the first attribute. Example: for "Root":{"@":{"type":"Data","desc":"x" group 1 is
     * Root, group 2 is Data, and the text after end() is "desc":"x". A key containing a space
     * cannot match.
     */
    protected static final Pattern KEY_TYPE_PATTERN =
        Pattern.compile("\\s*\"([\\S&&[^\"]]+)\"\\s*:\\s*\\{\\s*\"@\"\\s*:\\s*\\{\\s*\"type\"\\s*:\\s*\"([\\S&&[^\"]]+)\"\\s*,*");
    /**
     * Finds one "name":"value" pair. The name has no whitespace or quotes. The value loses the
     * blanks just inside its quotes and is either a single non-blank, non-quote character or
     * starts and ends with one, with spaces allowed between. Example: "desc": " hello world "
     * gives desc and hello world. A value that is empty or holds a quote is not captured.
     */
    protected static final Pattern ATTRIBUTE_PATTERN =
        Pattern.compile("\\s*\"([\\S&&[^\"]]+)\"\\s*:\\s*\"\\s*([\\S&&[^\"]]|[\\S&&[^\"]][ \\S&&[^\"]]*[\\S&&[^\"]])\\s*\"\\s*,*");

    /**
     * Opens the file and passes it to readDataFromJSONCmn with the bare file name, which that
     * method checks against the root key. No charset is given to InputStreamReader, so text is
     * decoded with the platform default charset.
     */
    public static SanData readDataFromJSON(File inFile) throws SanDataException
    {
        FileInputStream inStream = null;
        InputStreamReader inReader = null;

        try {
            inStream = new FileInputStream(inFile);
            inReader = new InputStreamReader(inStream);
            return readDataFromJSONCmn(inReader, inFile.getName());
        } catch (IOException e) {
            // Only FileInputStream's constructor throws an IOException here, for example for a
            // missing file; it is reported as INVALID_DATA_FILE with the file name.
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                String.format("file=%s", inFile.getName()), e);
        } finally {
            try {
                // Closing the reader also closes the stream beneath it, so the stream is closed on
                // its own only when the reader was never created. Close failures are printed and
                // ignored so they do not replace the result or the original exception.
                if (inReader != null) {
                    inReader.close();
                } else if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                // ignore
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Works like the File variant, but the caller's stream is closed here through the reader.
     * streamName takes the place of the file name, so it must contain <root key>.json or parsing
     * fails.
     */
    public static SanData readDataFromJSON(InputStream inStream, String streamName) throws SanDataException
    {
        InputStreamReader inReader = null;
    
        inReader = new InputStreamReader(inStream);
    
        try {
            return readDataFromJSONCmn(inReader, streamName);
        } finally {
            try {
                if (inReader != null) {
                    inReader.close();
                }
            } catch (IOException e) {
                // ignore
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Single-pass scanner over the definition format. A ',' or '{' seen outside an entry opens a
     * buffer, and everything up to the next '}' forms one entry, which normally ends at the brace
     * closing its "@" object. Each entry creates the root or a member class under the current
     * class sc and becomes the new sc. A '}' seen with no buffer open closes the current class and
     * moves sc to its parent.
     */
    public static SanData readDataFromJSONCmn(InputStreamReader inReader, String srcName) throws SanDataException {
        SanData sd = null;
        SanClass sc = null;
        BufferedReader br = null;
    
        try {
            br = new BufferedReader(inReader);
    
            StringBuilder sb = null;
            boolean finish = false;
            for (int rc; (rc = br.read()) != -1; ) {
                char c = (char) rc;
                switch (c) {
                    // Outside an entry the delimiter itself is dropped and a new buffer starts.
                    // Inside an entry, commas and braces are ordinary text, so an entry with
                    // several attributes stays whole.
                    case ',':
                    case '{':
                        if (sb == null) {
                            sb = new StringBuilder(STRING_BUFFER_SIZE);
                        } else {
                            // 解析中の文字列に追加する
                            sb.append(c);
                        }
                        break;
                    // Trace for
                    // {"Root":{"@":{"type":"Data","desc":"x"},"C":{"@":{"type":"Object"}}}}: the
                    // first '}' ends the entry for Root. The ',' after it opens the entry for C,
                    // whose '}' creates C under Root. The next '}' finds no buffer and steps back
                    // up from C to Root's class.
                    case '}':
                        if (sb != null) {
                            String str = sb.toString();
                            sb = null;
                            // The raw text of each entry, then its key, type and attributes, are
                            // printed to standard output as parsing goes.
                            System.out.println(str);
    
                            // 項目のJsonの解析
                            String key = null;
                            String type = null;
                            Matcher m = KEY_TYPE_PATTERN.matcher(str);
                            // A do-while(false) serves as a block that the break after creating
                            // the root can leave early, skipping the member creation below.
                            do {
                                // find() is unanchored, so text before the entry start, such as
                                // line breaks and tabs, is skipped. An entry with no match
                                // anywhere rejects the file.
                                if (m.find()) {
                                    key = m.group(1);
                                    type = m.group(2);
    
                                    System.out.println("key=" + key);
                                    System.out.println("type=" + type);
                                } else {
                                    throw SanDataErrorCode.newException(
                                            SanDataErrorCode.INVALID_DATA_FILE,
                                            String.format("file=%s, str=%s", srcName, str));
                                }
    
                                // RootデータをこのJSONファイルから生成する
                                if (sd == null) {
                                    // ファイル名は「<ルート要素名>.json」でないといけない
                                    if (srcName.toLowerCase().contains(key.toLowerCase() + ".json") == false) {
                                        // Reached when the lower-cased source name does not
                                        // contain the lower-cased root key plus ".json". Example:
                                        // key Root passes for Root.JSON, and also for MyRoot.json
                                        // because contains() is used, but fails for Base.json.
                                        throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                                                String.format("file=%s, id=%s", srcName, key));
                                    }
    
                                    // JSONファイルの先頭項目のtypeがDataはSanData
                                    if (type.equals("Data") == false) {
                                        // Only the first entry is checked for type Data; later
                                        // entries may have any type string, and newMemberClass
                                        // receives it unchanged.
                                        throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                                                String.format("file=%s, id=%s, type=%s",
                                                        srcName, key, type));
                                    }
                                    // The root's class becomes the current class, so the following
                                    // entries are created as its members. The root's own
                                    // attributes are read by the shared block below.
                                    sd = new SanData(key);
                                    sc = sd.clazz;
                                    break;
                                }
    
                                // メンバークラス生成
                                ((SanClassImpl) sc).newMemberClass(key, type);
                                // The new member becomes the current class, so the next entry
                                // nests inside it unless a bare '}' has stepped back up first.
                                sc = sc.memberClass(key);
    
                            } while (false);
    
                            // 属性読み込み
                            if (sc != null) {
                                // 属性生成
                                SanAttrs a = sc.attrs();
                                // Attributes start where the key/type match ended, so the key and
                                // type are not read again as attributes. Each find consumes one
                                // pair and the text is cut after it. The loop stops when no
                                // further pair can be found in what remains.
                                String attrJson = str.substring(m.end());
                                String attrKey = null;
                                String attrValue = null;
                                while (attrJson != null) {
                                    Matcher am = ATTRIBUTE_PATTERN.matcher(attrJson);
                                    if (am.find()) {
                                        attrKey = am.group(1);
                                        attrValue = am.group(2);
    
                                        System.out.println("attrKey=" + attrKey);
                                        System.out.println("attrValue=" + attrValue);
    
                                        // Values are stored as the trimmed strings that
                                        // ATTRIBUTE_PATTERN captured; no conversion to other types
                                        // happens here.
                                        a.put(attrKey, attrValue);
    
                                        attrJson = attrJson.substring(am.end());
                                    } else {
                                        attrJson = null;
                                    }
                                }
                            }
                        } else {
                            // A '}' with no buffer open closes the current class. It is ignored
                            // while sc is null, as for a '}' that comes before the first entry.
                            if (sc != null) {
    
                                // JSONの区切り
                                sc = sc.parentClass();
    
                                System.out.println("parentClass=" + sc.path());
    
                                // Reading stops once stepping up reaches a SanData.
                                if (sc instanceof SanData) {
                                    finish = true;
                                }
                            }
                        }
                        break;
                    // Characters outside any entry are dropped, such as whitespace between a
                    // closing brace and the next comma.
                    default:
                        if (sb != null) {
                            sb.append(c);
                        }
                        break;
                }
    
                // Any text left in the stream is not read; the stream is still closed in the
                // finally block.
                if (finish) {
                    System.out.println("JSON End");
                    break;
                }
            }
    
        } catch (IOException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", srcName), e);
        } catch (NullPointerException e) {
            // A NullPointerException raised while building the tree is reported as
            // INVALID_DATA_FILE. The message includes the path of the class being built when one
            // exists.
            if (sc == null) {
                throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                        String.format("file=%s", srcName), e);
            } else {
                throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                        String.format("file=%s, analyzeingKey=%s", srcName, sc.path()), e);
            }
        } catch (ClassCastException e) {
            // The cast to SanClassImpl fails when the current class is some other SanClass type.
            // The message then names the class that was being extended.
            if (sc == null) {
                throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                        String.format("file=%s", srcName), e);
            } else {
                throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                        String.format("file=%s, analyzeingKey=%s", srcName, sc.path()), e);
            }
        } finally {
            // The reader is closed before initialize runs, so initialization works only on the
            // finished tree.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException isd) {
                // 処理なし.
                isd.printStackTrace();
            }
        }
    
        // Input with no entry, such as an empty file or one holding only whitespace, leaves sd
        // null, and null is returned instead of an exception.
        if (sd != null) {
            // rootデータの初期化
            sd.initialize();
            return sd;
        }
        return null;
    }
    
    /**
     * 他のJavaプログラムとの接口を記述した、
     * JSONファイルから、SanInterfaceを生成します。
     *
     * @param inFile JSONファイル
     * @return SanInterface
     * @throws SanDataException
     */
    public static SanInterface readInterfaceFromJSON(File inFile) throws SanDataException {
        FileInputStream inStrem = null;
        InputStreamReader inReader = null;
    
        try {
            inStrem = new FileInputStream(inFile);
            inReader = new InputStreamReader(inStrem);
    
            return readInterfaceFromJSONCmn(inReader, inFile.getName());
        } catch (IOException e) {
            // Only FileInputStream's constructor throws IOException here, so a missing or
            // unreadable file becomes INVALID_DATA_FILE with the file name.
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", inFile.getName()), e);
        } finally {
            try {
                if (inReader != null) {
                    inReader.close();
                } else if (inStrem != null) {
                    inStrem.close();
                }
            } catch (IOException e) {
                // ignore
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 他のJavaプログラムとの接口を記述した
     * JSONデータを、SanInterfaceを生成します。
     *
     * @param inStream
     * @param streamName
     * @return SanInterface
     * @throws SanDataException
     */
    public static SanInterface readInterfaceFromJSON(InputStream inStream,
                                                     String streamName) throws SanDataException {
        InputStreamReader inReader = null;
    
        // The caller's stream is closed through this reader when parsing ends, whether or not
        // parsing succeeded.
        inReader = new InputStreamReader(inStream);
    
        try {
            return readInterfaceFromJSONCmn(inReader, streamName);
        } finally {
            try {
                if (inReader != null) {
                    inReader.close();
                }
            } catch (IOException e) {
                // ignore
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Uses the same scanner as readDataFromJSONCmn, run in three phases that the entries must
     * follow in order. The first entry must be of type Interface and only sets attributes on si.
     * The next must be RequestData of type Data. After the request section closes, the next must
     * be ResponseData of type Data. sc is null between phases, which is how the branches below
     * tell which entry is expected.
     */
    public static SanInterface readInterfaceFromJSONCmn(InputStreamReader inReader, String inName) throws SanDataException {
        SanInterface si = null;
        SanClass sc = null;
        SanRequest req = null;
        SanResponse res = null;
        BufferedReader br = null;
    
        try {
            br = new BufferedReader(inReader);
    
            StringBuilder sb = null;
            boolean finish = false;
            for (int rc; (rc = br.read()) != -1; ) {
                char c = (char) rc;
                switch (c) {
                    case ',':
                    case '{':
                        if (sb == null) {
                            sb = new StringBuilder(STRING_BUFFER_SIZE);
                        } else {
                            // 解析中の文字列に追加する
                            sb.append(c);
                        }
                        break;
                    case '}':
                        if (sb != null) {
                            String str = sb.toString();
                            sb = null;
                            System.out.println(str);
    
                            // 項目のJsonの解析
                            String key = null;
                            String type = null;
                            Matcher m = KEY_TYPE_PATTERN.matcher(str);
                            do {
                                if (m.find()) {
                                    key = m.group(1);
                                    type = m.group(2);
    
                                    System.out.println("key=" + key);
                                    System.out.println("type=" + type);
                                } else {
                                    throw SanDataErrorCode.newException(
                                            SanDataErrorCode.INVALID_DATA_FILE,
                                            String.format("file=%s, str=%s", inName, str));
                                }
    
                                // RootデータをこのJSONファイルから生成する
                                if (si == null) {
                                    // ファイル名は「<ルート要素名>.json」でないといけない
                                    if (inName.toLowerCase().contains(key.toLowerCase() + ".json") == false) {
                                        // Follows the same naming rule as data files: the
                                        // lower-cased name must contain the lower-cased root key
                                        // plus ".json".
                                        throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                                                String.format("file=%s, id=%s", inName, key));
                                    }
    
                                    // JSONファイルの先頭項目のtypeはInterface
                                    if (type.equals("Interface") == false) {
                                        throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                                                String.format("file=%s, id=%s, type=%s",
                                                        inName, key, type));
                                    }
                                    // sc stays null after this, so the shared attribute block
                                    // further down is skipped and the root's attributes are stored
                                    // only through putAttr.
                                    si = new SanInterface(key);
    
                                    // 属性読み込み
                                    // 属性生成
                                    String attrJson = str.substring(m.end());
                                    String attrKey = null;
                                    String attrValue = null;
                                    while (attrJson != null) {
                                        Matcher am = ATTRIBUTE_PATTERN.matcher(attrJson);
                                        if (am.find()) {
                                            attrKey = am.group(1);
                                            attrValue = am.group(2);
    
                                            System.out.println("attrKey=" + attrKey);
                                            System.out.println("attrValue=" + attrValue);
    
                                            si.putAttr(attrKey, attrValue);
    
                                            attrJson = attrJson.substring(am.end());
                                        } else {
                                            attrJson = null;
                                        }
                                    }
                                    // Leaves the block with sc still null, so the next entry is
                                    // taken as the start of the request section.
                                    break;
                                } else if (sc == null && req == null) {
                                    //メンバークラス生成
                                    // RequestDataの先頭項目であることの確認
                                    // キーの名前とタイプの確認
                                    if (key.equals("RequestData") == false ||
                                            type.equals("Data") == false) {
                                        // Any other entry directly after the root is rejected,
                                        // including ResponseData, so RequestData must come first.
                                        throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                                                String.format("id=%s.RequestData, key=%s, type=%s",
                                                        si.id(), key, type));
                                    }
                                    // The request's class becomes the current class. Its own
                                    // attributes are read by the shared block, and later entries
                                    // become its members.
                                    req = si.newRequest();
                                    sc = req.clazz;
                                    break;
                                } else if (sc == null && req != null) {
                                    //メンバークラス生成
                                    // ResponseDataの先頭項目であることの確認
                                    // キーの名前とタイプの確認
                                    if (key.equals("ResponseData") == false ||
                                            type.equals("Data") == false) {
                                        // Reached only after the request section has closed and
                                        // set sc back to null.
                                        throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                                                String.format("id=%s.ResponseData, key=%s, type=%s",
                                                        si.id(), key, type));
                                    }
                                    res = si.newResponse();
                                    sc = res.clazz;
                                    break;
                                }
    
                                // メンバークラス生成
                                ((SanClassImpl) sc).newMemberClass(key, type);
                                // Members inside either section are created the same way as in
                                // readDataFromJSONCmn.
                                sc = sc.memberClass(key);
                            } while (false);
    
                            // 属性読み込み
                            if (sc != null) {
                                // 属性生成
                                SanAttrs a = sc.attrs();
                                String attrJson = str.substring(m.end());
                                String attrKey = null;
                                String attrValue = null;
                                while (attrJson != null) {
                                    Matcher am = ATTRIBUTE_PATTERN.matcher(attrJson);
                                    if (am.find()) {
                                        attrKey = am.group(1);
                                        attrValue = am.group(2);
    
                                        System.out.println("attrKey=" + attrKey);
                                        System.out.println("attrValue=" + attrValue);
    
                                        a.put(attrKey, attrValue);
    
                                        attrJson = attrJson.substring(am.end());
                                    } else {
                                        attrJson = null;
                                    }
                                }
                            }
                        } else {
                            if (sc != null) {
    
                                // JSONの区切り
                                sc = sc.parentClass();
    
                                System.out.println("parentClass=" + sc.path());
    
                                // A bare '}' that climbs to a SanData closes a section. After the
                                // request, it clears sc so the next entry must be ResponseData;
                                // after the response, it ends reading.
                                if (sc instanceof SanData) {
                                    if (res != null) {
                                        finish = true;
                                    } else {
                                        System.out.println("RequestData End");
                                        // リクエストデータ読み込みの終わり
                                        sc = null;
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        if (sb != null) {
                            sb.append(c);
                        }
                        break;
                }
    
                if (finish) {
                    System.out.println("JSON End");
                    break;
                }
            }
    
        } catch (IOException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", inName), e);
        } catch (NullPointerException e) {
            if (sc == null) {
                throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                        String.format("file=%s", inName), e);
            } else {
                throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                        String.format("file=%s, analyzeingKey=%s", inName, sc.path()), e);
            }
        } catch (ClassCastException e) {
            if (sc == null) {
                throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                        String.format("file=%s", inName), e);
            } else {
                throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                        String.format("file=%s, analyzeingKey=%s", inName, sc.path()), e);
            }
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException isd) {
                // 処理なし.
                isd.printStackTrace();
            }
        }
    
        if (si != null) {
            // RequestDataとResponseDataのどちらかが無いファイルは不正
            if (req == null || res == null) {
                // A file with no ResponseData, or with only the Interface entry, is rejected here
                // even though scanning finished without error.
                throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                        String.format("file=%s, id=%s", inName, si.id()));
            }
            // rootデータの初期化
            req.initialize();
            res.initialize();
            return si;
        }
        // Returned only when no entry was found at all, as with empty input.
        return null;
    }

    /**
     * JSONファイルから値を読み込み、rootDataに格納します。
     *
     * @param valueFile
     * @param rootData
     * @return rootData
     * @throws SanDataException
     */
    public static SanData readValueFromJSON(File valueFile, SanData rootData) throws SanDataException {
        // Fills rootData in place from a value file and returns that same instance. rootData must
        // already hold the member classes from its definition file, because each key found is
        // resolved against them.
        FileInputStream inStream = null;
        InputStreamReader inReader = null;
        BufferedReader br = null;

        try {
            inStream = new FileInputStream(valueFile);
            inReader = new InputStreamReader(inStream);

            br = new BufferedReader(inReader);
            // readData consumes the stream from the outer brace up to the brace that closes the
            // root.
            SanDataUtility.readData(valueFile, br, rootData);

        } catch (IOException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", valueFile.getName()), e);
        } catch (NullPointerException e) {
            // Null and cast errors from the readers are reported as INVALID_DATA_FILE with the
            // file name. Examples are a ':' met before any quoted key, or a null rootData once its
            // key is needed.
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", valueFile.getName()), e);
        } catch (ClassCastException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", valueFile.getName()), e);
        } finally {
            try {
                // Closing the outermost wrapper that was created also closes the ones beneath it.
                if (br != null) {
                    br.close();
                } else if (inReader != null) {
                    inReader.close();
                } else if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException isd) {
                // 処理なし.
                isd.printStackTrace();
            }
        }

        return rootData;
    }

    // dataの要素を再帰的に読み込み
    protected static void readData(File valueFile, BufferedReader br, SanData rootData) throws SanDataException {
        // Expects {"<root key>":{ members } }. The first '{' opens a buffer, and the second ends
        // the root key, which must match rootData.key(). Members are then read one at a time until
        // readMemberKey meets the brace closing the root, and the next '}' returns. Reaching the
        // end of input before that '}' is an error.
        StringBuilder sb = null;
        try {
            for (int rc; (rc = br.read()) != -1; ) {
                char c = (char) rc;

                switch (c) {
                    case '{':
                        if (sb == null) {
                            sb = new StringBuilder(STRING_BUFFER_SIZE);
                        } else {
                            // データ名取得
                            do {
                                String keyString = sb.toString();
                                // The root key is quoted in the regular expression, so it
                                // matches literally.
                                String datKey = "\\s*\"" + Pattern.quote(rootData.key()) + "\"\\s*:\\s*";
                                Pattern p = Pattern.compile(datKey);
                                Matcher m = p.matcher(keyString);

                                // find() is unanchored, so text before the quoted key, such as a
                                // newline, is accepted, but a different key is rejected.
                                if (m.find()) {
                                    readMem:
                                    do {
                                        // Each pass reads one key, resolves its member class from
                                        // the definition and dispatches on that class's type. A
                                        // null result means the root's closing brace was read.
                                        SanClass sc = readMemberKey(valueFile, br, rootData);
                                        if (sc == null) {
                                            // メンバー終了
                                            break readMem;
                                        }
                                        // The type string decides which reader consumes the value.
                                        // "Object" and "List" first create a child container;
                                        // every other type is read as one quoted value.
                                        if (sc.type().equals("Object")) {
                                            SanObject obj = rootData.newObj(sc.key());
                                            // オブジェクト資源詰め込み処理へ
                                            readObj(valueFile, br, obj);
                                        } else if (sc.type().equals("List")) {
                                            SanList list = rootData.newList(sc.key());
                                            // リスト資源詰め込み処理へ
                                            readList(valueFile, br, list);
                                        } else {
                                            readMemberValue(valueFile, br, rootData, sc.key());
                                        }
                                    } while (true);
                                } else {
                                    throw SanDataErrorCode.newException(
                                            SanDataErrorCode.INVALID_DATA_FILE,
                                            String.format("file=%s, str=%s", valueFile.getName(), keyString));
                                }
                                // With the buffer cleared, only a '}' or the end of input is
                                // expected next. Other characters are dropped until a '{' opens a
                                // buffer again.
                                sb = null;
                            } while (false);
                        }
                        break;
                    // A '}' at this level closes the outer object. It also returns at once if it
                    // is met before the root key.
                    case '}':
                        // オブジェクト終了
                        return;
                    default:
                        if (sb != null) {
                            sb.append(c);
                        }
                        break;
                }
            }
        } catch (IOException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", valueFile.getName()), e);
        }

        // The input ended without the closing outer brace.
        throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                String.format("file=%s", valueFile.getName()));
    }

    // valueからdata Keyを読み込む
    protected static SanClass readMemberKey(File valueFile, BufferedReader br, SanObject obj) throws SanDataException {
        // Reads the next key among obj's members. Characters before the first quote, such as a
        // separating comma or whitespace, are ignored. From that quote up to ':' everything is
        // kept, and the text between the quotes names a member class of obj. A '}' before ':'
        // returns null, meaning obj has no more members. Example: ,\n\t\t"name": yields the member
        // class for name.
        StringBuilder sb = null;
        try {
            for (int rc; (rc = br.read()) != -1; ) {
                char c = (char) rc;

                switch (c) {
                    case '"':
                        if (sb == null) {
                            sb = new StringBuilder(STRING_BUFFER_SIZE);
                        }
                        sb.append(c);
                        break;
                    // sb is non-null here only if a quote came first. A ':' before any quote makes
                    // sb.toString() throw NullPointerException, which readValueFromJSON reports as
                    // INVALID_DATA_FILE.
                    case ':': {
                        // Jsonのキー名読み込み終了
                        String keyString = sb.toString();
                        String noKey = "\"(\\S+)\"\\s*";
                        Pattern p = Pattern.compile(noKey);
                        Matcher m = p.matcher(keyString);
                        if (m.find()) {
                            // The member class is returned, not a value; the caller uses its key
                            // and type to choose how to read what follows.
                            return obj.memberClass(m.group(1));
                        }
                        throw SanDataErrorCode.newException(
                                SanDataErrorCode.INVALID_DATA_FILE,
                                String.format("file=%s, str=%s", valueFile.getName(), keyString));
                    }
                    case '}':
                        // メンバーのjson構造の終了
                        return null;
                    default:
                        if (sb != null) {
                            sb.append(c);
                        }
                        break;
                }
            }
        } catch (IOException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", valueFile.getName()), e);
        }

        throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                String.format("file=%s", valueFile.getName()));
    }

    // valueからメンバーの値を読み込む
    protected static void readMemberValue(File valueFile, BufferedReader br, SanObject obj, String key) throws SanDataException {
        // Reads one quoted value for key. The first '"' opens it, the next unescaped '"' closes
        // it, and the text between goes to parseAndPutMember. Characters before the opening quote,
        // such as spaces after the colon, are ignored. Reading stops right after the closing
        // quote, leaving any comma for readMemberKey to skip.
        StringBuilder sb = null;
        // Counts stored values. Only the break after a stored value sets it to 1, so reaching the
        // end of input first leaves 0 and triggers the error below.
        int nextKeyCount = 0;
        try {
            readKey:
            for (int rc; (rc = br.read()) != -1; ) {
                char c = (char) rc;

                switch (c) {
                    case '"':
                        // Jsonの値の前
                        if (sb == null) {
                            sb = new StringBuilder(STRING_BUFFER_SIZE);
                        } else {
                            String str = sb.toString();
                            System.out.println("objPath=" + obj.objPath() + ", key=" + key + ", value=" + str);

                            obj.parseAndPutMember(key, str);
                            nextKeyCount++;
                            break readKey;
                        }
                        break;
                    // Example: the file text a\"b\\c\nd is stored as a"b\c\nd. The pairs \" and \\
                    // lose their backslash, while \n keeps both characters. A backslash before the
                    // opening quote is dropped on its own, without reading the character after it.
                    case '\\':
                        // 「\"」と「\\」は値の「"」と「\」(その他の「\」はそのまま残す)
                        if (sb != null && (rc = br.read()) != -1) {
                            if (rc != '"' && rc != '\\') {
                                sb.append(c);
                            }
                            sb.append((char) rc);
                        }
                        break;
                    default:
                        if (sb != null) {
                            sb.append(c);
                        }
                        break;
                }
            }
        } catch (IOException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", valueFile.getName()), e);
        } catch (SanDataException sde) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", valueFile.getName()), sde);
        }

        if (nextKeyCount != 1) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", valueFile.getName()));
        }
    }

    // valueからObject値を読み込む
    protected static void readObj(File valueFile, BufferedReader br, SanObject obj) throws SanDataException {
        try {
            // Reads a child object. Characters up to its '{' are skipped, then members are read
            // with the same key-and-dispatch loop as readData until readMemberKey reads the
            // object's closing brace. Nested objects and lists recurse, and each consumes exactly
            // its own braces, so the stream position stays aligned for the caller.
            for (int rc; (rc = br.read()) != -1; ) {
                char c = (char) rc;

                switch (c) {
                    case '{':
                        // Objectの始まり.
                        // members読み込み開始.
                        do {
                            SanClass sc = readMemberKey(valueFile, br, obj);
                            if (sc == null) {
                                // メンバー終了
                                return;
                            }
                            if (sc.type().equals("Object")) {
                                SanObject object = obj.newObj(sc.key());
                                // オブジェクト資源詰め込み処理へ
                                readObj(valueFile, br, object);
                            } else if (sc.type().equals("List")) {
                                SanList list = obj.newList(sc.key());
                                // リスト資源詰め込み処理へ
                                readList(valueFile, br, list);
                            } else {
                                readMemberValue(valueFile, br, obj, sc.key());
                            }
                        } while (true);
                }
            }
        } catch (IOException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", valueFile.getName()), e);
        }
        // Reached only when the input ends before the object's opening brace.
        throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                String.format("file=%s", valueFile.getName()));
    }

    // valueからList値を読み込む
    protected static void readList(File valueFile, BufferedReader br, SanList list) throws SanDataException {
        try {
            // Reads a list written as an object whose keys are "[n]" entries. After its '{', each
            // entry adds one element and readObj fills it. The list ends when readElementObj
            // returns null at the list's '}'.
            for (int rc; (rc = br.read()) != -1; ) {
                char c = (char) rc;

                switch (c) {
                    case '{':
                        // Objectの始まり.
                        // 要素読み込み開始.
                        for (; ; ) {
                            SanObject obj = readElementObj(valueFile, br, list);
                            if (obj == null) {
                                // リスト読み込み終了
                                return;
                            }
                            // オブジェクト資源詰め込み処理へ
                            readObj(valueFile, br, obj);
                        }
                }
            }
        } catch (IOException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", valueFile.getName()), e);
        }
        // Reached only when the input ends before the list's opening brace.
        throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                String.format("file=%s", valueFile.getName()));
    }

    // listから一つの要素のObjを読み込み
    protected static SanObject readElementObj(File valueFile, BufferedReader br, SanList list) throws SanDataException {
        // Works like readMemberKey, but the key must be a bracketed number such as "[0]" or " [ 12
        // ] ". The digits are checked, never used: each match appends one element through
        // list.addObj() in file order. So "[5]" followed by "[2]" still yields two elements, added
        // in that order.
        StringBuilder sb = null;
        try {
            for (int rc; (rc = br.read()) != -1; ) {
                char c = (char) rc;

                switch (c) {
                    case '"':
                        if (sb == null) {
                            sb = new StringBuilder(STRING_BUFFER_SIZE);
                        }
                        sb.append(c);
                        break;
                    case ':': {
                        // Jsonのキー名読み込み終了
                        String str = sb.toString();
                        String noKey = "\"\\s*\\[\\s*\\d+\\s*\\]\\s*\"\\s*";
                        Pattern p = Pattern.compile(noKey);
                        Matcher m = p.matcher(str);
                        if (m.find()) {
                            return list.addObj();
                        }
                        throw SanDataErrorCode.newException(
                                SanDataErrorCode.INVALID_DATA_FILE,
                                String.format("file=%s, str=%s", valueFile.getName(), str));
                    }
                    // A '}' before any key closes the list.
                    case '}':
                        // リストのjson構造の終了
                        return null;
                    default:
                        if (sb != null) {
                            sb.append(c);
                        }
                        break;
                }
            }
        } catch (IOException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", valueFile.getName()), e);
        }

        throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                String.format("file=%s", valueFile.getName()));
    }

    /**
     * SanData とそのデータを、Jsonファイルに書き込みます。
     *
     * @param dataFile  このファイルに書き込まれます。
     * @param rootData  書き込まれるデータです。
     *
     * @throws SanDataException
     */
    // JSONにSan資源を書き込み
    public static void writeValueToJSON(File dataFile, SanData rootData) throws SanDataException {
        // Writes rootData in the value format that readValueFromJSON reads, wrapped in an outer
        // pair of braces with the root line at one tab. Example for a root Root with member
        // name=x: the lines are {, then a tab and "Root":{, then two tabs and "name":"x", then a
        // tab and }, then }.
        FileOutputStream outStream = null;
        OutputStreamWriter oswriter = null;
        BufferedWriter bswriter = null;

        // Returning before the stream is opened leaves any existing file untouched when there is
        // nothing to write.
        if (rootData == null) return;

        // 第一段落(rootDataKey)の記述.
        try {
            // FileOutputStream creates the file or truncates an existing one. Text is encoded with
            // the platform default charset because the writer is given none.
            outStream = new FileOutputStream(dataFile);
            oswriter = new OutputStreamWriter(outStream);
            bswriter = new BufferedWriter(oswriter);

            // sb holds the current indentation as tabs and is shared by every writer method. Each
            // level appends one tab on entry and deletes one on exit, so all paths through the
            // writers must stay balanced or later lines shift.
            StringBuilder sb = new StringBuilder(16);

            bswriter.write("{");
            bswriter.newLine();
            sb.append('\t');
            writeDataValue(dataFile, bswriter, rootData, sb);

            //書き終わりの処理
            sb.deleteCharAt(sb.length() - 1);
            bswriter.newLine();
            bswriter.write("}");
            bswriter.close();

        } catch (IOException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", dataFile.getName()), e);
        } finally {
            try {
                if (bswriter != null) {
                    bswriter.close();
                } else if (oswriter != null) {
                    oswriter.close();
                } else if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 以下は SanData特有の構造処理部分.
    // オブジェクトに属する要素を書き込み.追加のタブ処理のみ.
    //第一段落(rootDataKey)の記述.
    protected static void writeDataValue(File dataFile, BufferedWriter bswriter,
                                         SanData rootData, StringBuilder sb) throws SanDataException{
        try {
            // Writes the root's "key":{ header at the current indentation, then each member one
            // tab deeper, then the closing brace back at the header's level. No newline follows
            // the brace; the caller decides what comes next.
            bswriter.write(String.format("%s\"%s\":{", sb.toString(), rootData.key()));
            sb.append('\t');
            boolean firstWrite = true;
            // Members are written in the order memberClassList() returns. A member whose object,
            // list or value is null is skipped and produces no key at all.
            for (SanClass sc : rootData.memberClassList()) {
                if (sc.type().equals("Object")) {
                    SanObject obj = rootData.getObj(sc.key());
                    if (obj != null) {
                        // A comma goes before every written entry except the first, so no trailing
                        // comma appears even when leading members were skipped.
                        if (!firstWrite)
                            bswriter.write(",");
                        firstWrite = false;
                        bswriter.newLine();
                        writeObjValue(dataFile, bswriter, obj, sb);
                    }
                } else if (sc.type().equals("List")) {
                    SanList list = rootData.getList(sc.key());
                    if (list != null) {
                        if (!firstWrite)
                            bswriter.write(",");
                        firstWrite = false;
                        bswriter.newLine();
                        writeListValue(dataFile, bswriter, list, sb);
                    }
                } else {
                    String key = sc.key();
                    if (rootData.getMember(key) != null) {
                        if (!firstWrite)
                            bswriter.write(",");
                        firstWrite = false;
                        bswriter.newLine();
                        // Backslashes are doubled before quotes are escaped, the reverse of
                        // readMemberValue. Example: a"b becomes a\"b. Escaping quotes first would
                        // give a\\"b, which the reader would cut off as a\.
                        String valStr = rootData.getMemberToString(key).replace("\\", "\\\\").replace("\"", "\\\"");
                        bswriter.write(String.format("%s\"%s\":\"%s\"", sb.toString(), key, valStr));
                    }
                }
            }

            //最後の書き終わり・タブの削除
            sb.deleteCharAt(sb.length() - 1);
            bswriter.newLine();
            bswriter.write(String.format("%s}", sb.toString()));
        } catch (IOException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", dataFile.getName()), e);
        }
    }

    // 以下は SanObject(SanDataに含まれる)特有の構造処理部分.
    // オブジェクトに属する要素を書き込み.追加のタブ処理のみ.
    //第二段落(単一の親を持つObject)の記述.
    protected static void writeObjValue(File dataFile, BufferedWriter bswriter,
                                        SanObject objValue, StringBuilder sb) throws SanDataException {
        try {
            // Works like writeDataValue but for a nested object, using the object's own key in its
            // header. Nested objects and lists recurse through the same shared indentation.
            bswriter.write(String.format("%s\"%s\":{", sb.toString(), objValue.key()));
            sb.append('\t');
            boolean firstWrite = true;
            for (SanClass sc : objValue.memberClassList()) {
                if (sc.type().equals("Object")) {
                    SanObject obj = objValue.getObj(sc.key());
                    if (obj != null) {
                        if (!firstWrite)
                            bswriter.write(",");
                        firstWrite = false;
                        bswriter.newLine();
                        writeObjValue(dataFile, bswriter, obj, sb);
                    }
                } else if (sc.type().equals("List")) {
                    SanList list = objValue.getList(sc.key());
                    if (list != null) {
                        if (!firstWrite)
                            bswriter.write(",");
                        firstWrite = false;
                        bswriter.newLine();
                        writeListValue(dataFile, bswriter, list, sb);
                    }
                } else {
                    String key = sc.key();
                    if (objValue.getMember(key) != null) {
                        if (!firstWrite)
                            bswriter.write(",");
                        firstWrite = false;
                        bswriter.newLine();
                        String valStr = objValue.getMemberToString(key).replace("\\", "\\\\").replace("\"", "\\\"");
                        bswriter.write(String.format("%s\"%s\":\"%s\"", sb.toString(), key, valStr));
                    }
                }
            }
            //書き終わりの処理
            sb.deleteCharAt(sb.length() - 1);
            bswriter.newLine();
            bswriter.write(String.format("%s}", sb.toString()));
        } catch (IOException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", dataFile.getName()), e);
        }
    }

    // オブジェクトに属する要素を書き込み.追加のタブ処理のみ.
    //第三段落(リストで、単一の親を持つObject)の記述.
    protected static void writeListValue(File dataFile, BufferedWriter bswriter,
                                         SanList list, StringBuilder sb) throws SanDataException {
        try {
            // Writes a list as an object keyed by element positions in brackets, with each
            // element's members one level deeper than its "[i]" line. Example with the list line
            // at two tabs: "items":{ at two, "[0]":{ at three, members at four, the element's } at
            // three and the list's } at two.
            bswriter.write(String.format("%s\"%s\":{", sb.toString(), list.key()));
            sb.append('\t');
            boolean firstKeyWrite = true;
            for (int i = 0; i < list.size(); i++) {
                if (list.getObj(i) != null) {
                    if (!firstKeyWrite)
                        bswriter.write(",");
                    firstKeyWrite = false;
                    bswriter.newLine();
                    // Objectの開始マークを書き込み
                    bswriter.write(String.format("%s\"[%d]\":{", sb.toString(), i));
                    writeElementObjValue(dataFile, bswriter, list.getObj(i), sb);
                    //最後の書き終わり処理
                    bswriter.newLine();
                    bswriter.write(String.format("%s}", sb.toString()));
                }
            }
            //最後の書き終わり・タブの削除
            sb.deleteCharAt(sb.length() - 1);
            bswriter.newLine();
            bswriter.write(String.format("%s}", sb.toString()));
        } catch (IOException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", dataFile.getName()), e);
        }
    }

    //リスト構造に含まれる要素オブジェクト一つ一つの書き込み.
    protected static void writeElementObjValue(File dataFile, BufferedWriter bswriter,
                                               SanObject objValue, StringBuilder sb) throws SanDataException {
        try {
            // Writes only the members of a list element; the caller writes the "[i]":{ line before
            // them and the closing brace after. One tab is added for the members and removed at
            // the end, leaving sb as it was found.
            sb.append('\t');
            boolean firstWrite = true;
            for (SanClass sc : objValue.memberClassList()) {
                if (sc.type().equals("Object")) {
                    SanObject obj = objValue.getObj(sc.key());
                    if (obj != null) {
                        if (!firstWrite)
                            bswriter.write(",");
                        firstWrite = false;
                        bswriter.newLine();
                        writeObjValue(dataFile, bswriter, obj, sb);
                    }
                } else if (sc.type().equals("List")) {
                    SanList list = objValue.getList(sc.key());
                    if (list != null) {
                        if (!firstWrite)
                            bswriter.write(",");
                        firstWrite = false;
                        bswriter.newLine();
                        writeListValue(dataFile, bswriter, list, sb);
                    }
                } else {
                    String key = sc.key();
                    if (objValue.getMember(key) != null) {
                        if (!firstWrite)
                            bswriter.write(",");
                        firstWrite = false;
                        bswriter.newLine();
                        String valStr = objValue.getMemberToString(key).replace("\\", "\\\\").replace("\"", "\\\"");
                        bswriter.write(String.format("%s\"%s\":\"%s\"", sb.toString(), key, valStr));
                    }
                }
            }
            //最後の書き終わり処理
            sb.deleteCharAt(sb.length() - 1);
        } catch (IOException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", dataFile.getName()), e);
        }
    }

    /**
     * SanData用の初期設定機能メソッドです。
     * 数値を文字列に変換します。
     *
     * @param value    変換する対象の数字
     * @param values   参照対象の数値の配列
     * @param meanings referenceに沿って示される意味
     * @return 変換された文字列
     */
    public static String convertToMeaning(int value, int[] values, String[] meanings) {
        // Linear search of parallel arrays: returns the meaning at the first index whose value
        // matches, or null if none matches. Example: values {0,1,2} with meanings
        // {"OFF","ON","AUTO"} give "ON" for 1 and null for 5. meanings needs an entry at every
        // index that can match, or ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < values.length; i++) {
            if (value == values[i]) {
                return meanings[i];
            }
        }
        return null;
    }

    /**
     * SanData用の初期設定機能メソッドです。
     * 意味を表す文字列を数値に変換します。
     *
     * @param meaning  変換する対象の文字列
     * @param values   参照対象の数値の配列
     * @param meanings referenceに沿って示される意味
     * @return valuesのうちの一つ
     */
    public static Integer convertToValue(String meaning, int[] values, String[] meanings) {
        // Reverse lookup: returns the value paired with the first equal meaning, boxed, or null
        // when none matches. meaning must not be null, since equals is called on it.
        for (int i = 0; i < meanings.length; i++) {
            if (meaning.equals(meanings[i])) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * 資源とデータを読み込みます。
     * 読み込むファイル名は同じで、データ及び値のファイルの接尾辞によって読み込むファイルが決まります。
     *
     * @param path
     * @return rootSanData
     * @throws SanDataException
     */
    public static SanData readDataAndValue(String path) throws SanDataException {
        // Reads the definition from <path>.json and its values from <path>_value.json. Example:
        // path conf/Game reads conf/Game.json, whose root key must be Game in any letter case,
        // then conf/Game_value.json.
        SanData sData = null;

        try {

            sData = SanDataUtility.readDataFromJSON(new File(String.format("%s.json", path)));
            // When the definition file had no entry, sData is null here. readValueFromJSON then
            // fails with INVALID_DATA_FILE once it needs the root key.
            SanDataUtility.readValueFromJSON(new File(String.format("%s_value.json", path)), sData);

        } catch (SanDataException e) {

            // Errors from either read are wrapped once more with the base path, so the cause chain
            // shows both the path and the specific file.
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_DATA_FILE,
                    String.format("file=%s", path), e);
        }

        return sData;
    }
}
