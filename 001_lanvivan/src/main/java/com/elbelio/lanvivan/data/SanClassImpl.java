/*
 * Builds the definition tree. Each node holds its key, type, attributes and ordered member nodes,
 * and computes its dotted path once, from its parent's path, when it is created. Members are added
 * only through newMemberClass, which links each new node back to this one as its parent.
 */
package com.elbelio.lanvivan.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 定義ツリーの一項目(クラス)の実装です。
 */
public class SanClassImpl implements SanClass
{
    protected String key;
    protected String type;
    protected String path;
    protected SanClass parentClass;
    protected SanAttrs attrs = new SanAttrs();
    protected Map<String, SanClass> memberClasses = new LinkedHashMap<String, SanClass>();

    /**
     * @param parentClass 親のクラス(ルートはnull)
     * @param key         キー
     * @param type        型
     */
    public SanClassImpl(SanClass parentClass, String key, String type)
    {
        this.parentClass = parentClass;
        this.key = key;
        this.type = type;
        // The path is fixed when the node is built: root "Disk" gives "Disk", its member "Parts"
        // gives "Disk.Parts", and that member's "Ratio" gives "Disk.Parts.Ratio".
        this.path = (parentClass == null) ? key : parentClass.path() + "." + key;
    }

    /**
     * このクラスを親とするメンバークラスを末尾に追加します。
     */
    public void newMemberClass(String key, String type)
    {
        // Reusing an existing key replaces that member but keeps its original position, because
        // LinkedHashMap keeps insertion order on a re-put.
        memberClasses.put(key, new SanClassImpl(this, key, type));
    }

    public String key()
    {
        return key;
    }

    public String type()
    {
        return type;
    }

    public String path()
    {
        return path;
    }

    public SanClass parentClass()
    {
        return parentClass;
    }

    public SanAttrs attrs()
    {
        return attrs;
    }

    public SanClass memberClass(String key)
    {
        return memberClasses.get(key);
    }

    public List<SanClass> memberClassList()
    {
        // Returns a new list, so changing it does not change the members.
        return new ArrayList<SanClass>(memberClasses.values());
    }
}
