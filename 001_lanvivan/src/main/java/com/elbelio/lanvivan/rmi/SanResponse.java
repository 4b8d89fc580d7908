/*
 * Root data whose key is fixed to "ResponseData", so all its paths start with that key.
 */
package com.elbelio.lanvivan.rmi;

import com.elbelio.lanvivan.data.SanData;

/**
 * 接口の応答データ(ルートのキーは"ResponseData")です。
 */
public class SanResponse extends SanData
{
    public SanResponse()
    {
        super("ResponseData");
    }
}
