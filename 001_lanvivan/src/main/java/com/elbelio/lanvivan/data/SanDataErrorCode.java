package com.elbelio.lanvivan.data;

/**
 * SanDataの読み書き・操作で発生するエラーのコードです。
 */
public enum SanDataErrorCode
{
    /** 定義・値のファイルが不正 */
    INVALID_DATA_FILE("The data file is invalid."),
    /** 値がメンバーの型として解析できない */
    INVALID_VALUE("The value does not parse for the member's type."),
    /** キーがその種類のメンバーではない */
    NOT_MEMBER("The key is not a member of that kind.");

    private final String text;

    /**
     * This text follows the code name in every exception message.
     */
    private SanDataErrorCode(String text)
    {
        this.text = text;
    }

    /**
     * @return エラーの説明
     */
    public String text()
    {
        return text;
    }

    /**
     * エラーコードの例外を生成します。
     *
     * @param code   エラーコード
     * @param detail 詳細
     * @return 例外
     */
    public static SanDataException newException(SanDataErrorCode code, String detail)
    {
        // The exception is returned, not thrown, so the caller throws it.
        return new SanDataException(code, detail, null);
    }

    /**
     * エラーコードの例外を、原因付きで生成します。
     *
     * @param code   エラーコード
     * @param detail 詳細
     * @param cause  原因
     * @return 例外
     */
    public static SanDataException newException(SanDataErrorCode code, String detail, Throwable cause)
    {
        // The cause keeps the underlying parse or read error reachable through getCause.
        return new SanDataException(code, detail, cause);
    }
}
