/*
 * Attribute names mapped to their values, kept in the order they were added.
 */
package com.elbelio.lanvivan.data;

import java.util.LinkedHashMap;

/**
 * 定義の一項目の属性(属性名と値)です。
 */
public class SanAttrs extends LinkedHashMap<String, String>
{
    private static final long serialVersionUID = 1L;
}
