package lanvivan.serverux.data;

import java.io.Serializable;

public class RmiClassLibVersionSx implements Serializable {
    /**
     * These fields are public and not final, so callers may overwrite any of them.
     */
    public String strRmiIFVersion    = "09_12_02";
    public String strRmiClassVersion = "09_12_02.00.00";
    public String strIRev            = "20180829.00";
    public String strCopyright       = "All Rights Reserved. Copyright (C) 2018, 2020, Example Storage Corp.";
    public String strCopyrightHP     = "(C) Copyright 2018, 2020 Sample Systems Group Inc.";
}
