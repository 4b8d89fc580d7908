/*
 * Stores one object's member values in a key map seeded from its class. Every access is first
 * checked against the member's kind through memberClassOf before the map is touched. Value members
 * hold an Integer, Long, Float, Double or String parsed by parseAndPutMember. Object and List
 * members hold a nested SanObject or SanList, created with a back-link so that objPath can be
 * rebuilt from the root. Each getter, creator and deleter throws NOT_MEMBER when the key is absent
 * or belongs to another kind.
 */
package com.elbelio.lanvivan.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * あるクラスの一つのオブジェクトです。メンバーの値、Object(SanObject)、List(SanList)を保持します。
 */
public class SanObject
{
    /** このオブジェクトのクラス */
    protected SanClass clazz;
    /** Objectメンバーとしての親(ルートとリストの要素はnull) */
    protected SanObject parent;
    /** 要素として属するリスト(要素でなければnull) */
    protected SanList list;
    /** メンバーのキーと値(値、SanObject、SanList、未設定はnull) */
    protected Map<String, Object> members;

    protected SanObject(SanClass clazz, SanObject parent, SanList list)
    {
        this.clazz = clazz;
        this.parent = parent;
        this.list = list;
        // initialize uses the member classes the class has at this moment. Members added to the
        // class later have no slot in the map until initialize is called again.
        initialize();
    }

    /**
     * クラスのメンバーごとに、値の無い状態で値を持てるようにします。
     */
    public void initialize()
    {
        // Replaces the whole map, so any values, objects and lists set earlier are dropped.
        members = new LinkedHashMap<String, Object>();
        for (SanClass sc : memberClassList()) {
            members.put(sc.key(), null);
        }
    }

    public String key()
    {
        return clazz.key();
    }

    /**
     * @return ルートからのパス(例: Disk, Disk.Owner, Disk.Parts[1])
     */
    public String objPath()
    {
        if (list != null) {
            // The index is looked up with indexOf on every call, so removing an earlier element
            // changes this path, for example Disk.Parts[1] becomes Disk.Parts[0].
            return String.format("%s[%d]", list.objPath(), list.elements.indexOf(this));
        }
        if (parent != null) {
            return parent.objPath() + "." + key();
        }
        // Only the root, with neither a list nor a parent, reaches here, so its path is its key.
        return key();
    }

    public SanClass memberClass(String key)
    {
        return clazz.memberClass(key);
    }

    /**
     * @param index memberClassListでの位置
     */
    public SanClass memberClass(int index)
    {
        // The index follows definition order, for example Name, Owner, Parts puts Parts at 2. An
        // index out of range throws IndexOutOfBoundsException from the list.
        return memberClassList().get(index);
    }

    public List<SanClass> memberClassList()
    {
        return clazz.memberClassList();
    }

    public List<String> memberKeyList()
    {
        // Keys come from the map built by initialize, not from the class, so they reflect the
        // class as it was at the last initialize.
        return new ArrayList<String>(members.keySet());
    }

    /**
     * @return 値メンバーの値(未設定はnull)
     */
    public Object getMember(String key) throws SanDataException
    {
        // Called only for its check, which throws NOT_MEMBER for an unknown key or for an Object
        // or List member.
        memberClassOf(key, null);
        return members.get(key);
    }

    /**
     * @return 値メンバーの値の文字列(未設定はnull)
     */
    public String getMemberToString(String key) throws SanDataException
    {
        Object value = getMember(key);
        return (value == null) ? null : value.toString();
    }

    /**
     * 文字列を値メンバーの型で解析して格納します。int, long, float, doubleは数値に、その他の型は文字列のままです。
     * 解析できない場合は例外となり、元の値が残ります。
     */
    public void parseAndPutMember(String key, String text) throws SanDataException
    {
        // The kind check runs first, so a key that is not a value member fails with NOT_MEMBER
        // before any parsing happens.
        String type = memberClassOf(key, null).type();
        Object value;
        try {
            if (type.equals("int")) {
                // For an int member, "7" stores Integer 7, while "7.5" throws
                // NumberFormatException, which is reported as INVALID_VALUE.
                value = Integer.valueOf(text);
            } else if (type.equals("long")) {
                value = Long.valueOf(text);
            } else if (type.equals("float")) {
                value = Float.valueOf(text);
            } else if (type.equals("double")) {
                value = Double.valueOf(text);
            } else {
                value = text;
            }
        } catch (NumberFormatException e) {
            throw SanDataErrorCode.newException(SanDataErrorCode.INVALID_VALUE,
                    String.format("path=%s.%s, type=%s, value=%s", objPath(), key, type, text), e);
        }
        members.put(key, value);
    }

    public SanObject getObj(String key) throws SanDataException
    {
        memberClassOf(key, "Object");
        return (SanObject) members.get(key);
    }

    /**
     * 空のObjectを新しく置き、それを返します。
     */
    public SanObject newObj(String key) throws SanDataException
    {
        // Any object already stored under the key is replaced by the new empty one.
        SanObject obj = new SanObject(memberClassOf(key, "Object"), this, null);
        members.put(key, obj);
        return obj;
    }

    public void deleteObj(String key) throws SanDataException
    {
        memberClassOf(key, "Object");
        // The key stays in the map with a null value, so getObj then returns null instead of
        // throwing.
        members.put(key, null);
    }

    public SanList getList(String key) throws SanDataException
    {
        memberClassOf(key, "List");
        return (SanList) members.get(key);
    }

    /**
     * 空のListを新しく置き、それを返します。
     */
    public SanList newList(String key) throws SanDataException
    {
        SanList newList = new SanList(memberClassOf(key, "List"), this);
        members.put(key, newList);
        return newList;
    }

    public void deleteList(String key) throws SanDataException
    {
        memberClassOf(key, "List");
        members.put(key, null);
    }

    /**
     * キーのメンバークラスを、その種類("Object", "List", 値はnull)であることを確かめて返します。
     */
    protected SanClass memberClassOf(String key, String kind) throws SanDataException
    {
        SanClass sc = memberClass(key);
        // A missing key gives a null type, which matches no kind.
        String type = (sc == null) ? null : sc.type();
        boolean value = type != null && !type.equals("Object") && !type.equals("List");
        // With kind null, the member must be a value type; otherwise its type must equal kind. For
        // example, Parts (type List) asked for as "Object" fails, and Missing fails for every
        // kind.
        if ((kind == null) ? !value : !kind.equals(type)) {
            throw SanDataErrorCode.newException(SanDataErrorCode.NOT_MEMBER,
                    String.format("path=%s, key=%s, kind=%s", objPath(), key, (kind == null) ? "value" : kind));
        }
        return sc;
    }
}
