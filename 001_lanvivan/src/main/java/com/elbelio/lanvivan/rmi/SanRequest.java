/*
 * Root data whose key is fixed to "RequestData", so all its paths start with that key.
 */
package com.elbelio.lanvivan.rmi;

import com.elbelio.lanvivan.data.SanData;

/**
 * 接口の要求データ(ルートのキーは"RequestData")です。
 */
public class SanRequest extends SanData
{
    public SanRequest()
    {
        super("RequestData");
    }
}
