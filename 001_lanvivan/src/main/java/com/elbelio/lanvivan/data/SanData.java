/*
 * Makes one object serve as both the root data object and the root class of type "Data", passing
 * class queries on to an internal root SanClassImpl.
 */
package com.elbelio.lanvivan.data;

/**
 * データのルートです。ルートのオブジェクトであり、SanClassとしてはルートのクラス(型"Data")として答えます。
 * ルートのクラスのparentClass()はこのSanDataです。
 */
public class SanData extends SanObject implements SanClass
{
    public SanData(String key)
    {
        super(new SanClassImpl(null, key, "Data"), null, null);
        ((SanClassImpl) clazz).parentClass = this;
    }

    public String type()
    {
        return clazz.type();
    }

    public String path()
    {
        return clazz.path();
    }

    /**
     * @return null(ルートに親はありません)
     */
    public SanClass parentClass()
    {
        return null;
    }

    public SanAttrs attrs()
    {
        return clazz.attrs();
    }
}
