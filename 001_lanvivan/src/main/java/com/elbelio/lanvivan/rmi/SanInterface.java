/*
 * Holds one interface definition: an id, free-form attributes, and the request and response data
 * trees. The trees start as null and exist only after newRequest and newResponse are called.
 * Calling either method again replaces the tree it holds.
 */
package com.elbelio.lanvivan.rmi;

import com.elbelio.lanvivan.data.SanAttrs;

/**
 * 他のJavaプログラムとの一つのやり取り(接口)の定義です。属性と、RequestData・ResponseDataのツリーを持ちます。
 */
public class SanInterface
{
    protected String id;
    protected SanAttrs attrs = new SanAttrs();
    protected SanRequest request;
    protected SanResponse response;

    public SanInterface(String id)
    {
        this.id = id;
    }

    public String id()
    {
        return id;
    }

    public void putAttr(String name, String value)
    {
        // A repeated name overwrites the earlier value.
        attrs.put(name, value);
    }

    /**
     * @return 属性の値(無い場合はnull)
     */
    public String attr(String name)
    {
        return attrs.get(name);
    }

    /**
     * RequestDataを生成して保持します。
     */
    public SanRequest newRequest()
    {
        request = new SanRequest();
        return request;
    }

    /**
     * ResponseDataを生成して保持します。
     */
    public SanResponse newResponse()
    {
        response = new SanResponse();
        return response;
    }

    public SanRequest request()
    {
        return request;
    }

    public SanResponse response()
    {
        return response;
    }
}
