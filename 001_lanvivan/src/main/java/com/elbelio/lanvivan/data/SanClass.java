package com.elbelio.lanvivan.data;

import java.util.List;

/**
 * 定義ツリーの一項目(クラス)です。
 */
public interface SanClass
{
    /** @return キー */
    String key();

    /** @return 型("Data", "Object", "List", または int, long, float, double, String などの値の型) */
    String type();

    /** @return ルートからのキーを'.'でつないだパス(例: Disk.Parts.Ratio) */
    String path();

    /** @return 親のクラス */
    SanClass parentClass();

    /** @return 属性 */
    SanAttrs attrs();

    /** @return キーのメンバークラス(無い場合はnull) */
    SanClass memberClass(String key);

    /** @return 定義順のメンバークラス */
    List<SanClass> memberClassList();
}
