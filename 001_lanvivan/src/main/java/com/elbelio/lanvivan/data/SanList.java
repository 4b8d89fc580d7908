/*
 * Holds the ordered elements of one List member. Each element is a SanObject of the item class
 * that points back to this list instead of to a parent object. Paths come from the owning object,
 * and member keys come from the item class.
 */
package com.elbelio.lanvivan.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listメンバーの要素です。各要素はListの項目のクラスのSanObjectです。
 */
public class SanList implements Iterable<SanObject>
{
    /** Listの項目のクラス */
    protected SanClass clazz;
    /** このListをメンバーとして持つオブジェクト */
    protected SanObject parent;
    protected List<SanObject> elements = new ArrayList<SanObject>();

    protected SanList(SanClass clazz, SanObject parent)
    {
        this.clazz = clazz;
        this.parent = parent;
    }

    public String key()
    {
        return clazz.key();
    }

    /**
     * @return ルートからのパス(例: Disk.Parts)
     */
    public String objPath()
    {
        // The owner's path plus this key, for example "Disk" and "Parts" give "Disk.Parts". Each
        // element then appends its own index to this path.
        return parent.objPath() + "." + key();
    }

    /**
     * @return 要素のメンバーのキー
     */
    public List<String> memberKeyList()
    {
        List<String> keys = new ArrayList<String>();
        for (SanClass sc : clazz.memberClassList()) {
            keys.add(sc.key());
        }
        return keys;
    }

    public int size()
    {
        return elements.size();
    }

    public SanObject getObj(int index)
    {
        return elements.get(index);
    }

    /**
     * 空の要素を末尾に追加し、それを返します。
     */
    public SanObject addObj() throws SanDataException
    {
        // The element gets a null parent and this list, so its objPath is worked out from its
        // current index in this list.
        SanObject obj = new SanObject(clazz, null, this);
        elements.add(obj);
        return obj;
    }

    public SanObject remove(int index)
    {
        // Removing an element shifts later elements down, and their objPath indexes change with
        // them.
        return elements.remove(index);
    }

    public Iterator<SanObject> iterator()
    {
        return elements.iterator();
    }
}
