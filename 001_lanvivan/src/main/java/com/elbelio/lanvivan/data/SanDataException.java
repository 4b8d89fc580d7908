/*
 * Exception that carries a SanDataErrorCode, with a message built from the code's name, its text
 * and a detail.
 */
package com.elbelio.lanvivan.data;

/**
 * SanDataの読み書き・操作の例外です。エラーコードを保持します。
 */
public class SanDataException extends Exception
{
    private static final long serialVersionUID = 1L;

    protected final SanDataErrorCode errorCode;

    public SanDataException(SanDataErrorCode errorCode, String detail, Throwable cause)
    {
        // For example, NOT_MEMBER with detail "path=Disk, key=Missing, kind=value" gives
        // "NOT_MEMBER The key is not a member of that kind. (path=Disk, key=Missing, kind=value)".
        super(String.format("%s %s (%s)", errorCode.name(), errorCode.text(), detail), cause);
        this.errorCode = errorCode;
    }

    /**
     * @return エラーコード
     */
    public SanDataErrorCode errorCode()
    {
        return errorCode;
    }
}
