/*
 * Defines a fixed catalogue of troubleshooting-log entries and writes one by running an external
 * batch file with the entry's fields as arguments. Each constant bundles a mode, a severity level,
 * an application name, a message code, a message template and a module id. The two static methods
 * are the only way entries are emitted. Both pick the batch file path from the entry's mode, fill
 * the template with the caller's arguments, and pass everything to SanProcessUtility.execCmd. No
 * state changes after class initialisation, so entries can be written from any caller without
 * setup.
 */
package com.elbelio.lanvivan.util;

import java.io.File;
import java.util.logging.Logger;

/**
 * The constants refer to MODE_* and LOGLEVEL_* through the qualified SanTRLog name because those
 * fields are declared after the constants. They are compile-time constants, so the values are
 * already correct while the constants are built. The codes seen here run 002001 to 002015 for
 * supervisor entries and 002501 to 002515 for DKC entries. A template containing %s needs a
 * matching argument when written.
 */
public enum SanTRLog {

    /* TRRMISxxxyzz */
    /** Supervisor Start */
    SUPERVISOR_START(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_INFO, "RMI-API Forward Server", 
             "TRRMIS002001", "Initializing", ""),  
    /** Supervisor Start Ready */
    SUPERVISOR_START_READY(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_INFO, "RMI-API Forward Server",
             "TRRMIS002002", "Ready", ""),
    /** Supervisor Start Warning */
    SUPERVISOR_START_WARN(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_WARN, "RMI-API Forward Server",
             "TRRMIS002003", "Warning", ""),
    /** Supervisor Start Failed */
    SUPERVISOR_START_FAILED(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_ERROR, "RMI-API Forward Server",
             "TRRMIS002004", "Failed", ""),
    /** Supervisor SettingProfile Failed */
    SUPERVISOR_FAILED_READ_SETTINGPRO(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_ERROR, "RMI-API Forward Server",
             "TRRMIS002005", "Failed : Environment is invalid.", ""),
    /** Supervisor EnvProfile Failed */
    SUPERVISOR_FAILED_READ_ENVPRO(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_ERROR, "RMI-API Forward Server",
             "TRRMIS002006", "Failed : Environment is invalid.", ""),
    /** Supervisor DefaultPublicPort Warn */
    SUPERVISOR_USED_DEFAULT_PUBLIC_PORT(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_WARN, "RMI-API Forward Server",
             "TRRMIS002007", "Warning : Used the default settings. Port=%s", ""),
    /** Supervisor PublicRegistry Null Warn */
    SUPERVISOR_PUBLIC_REGISTRY_NULL(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_WARN, "RMI-API Forward Server",
             "TRRMIS002008", "Warning : Port is already in use. Port=%s", ""),
    /** Supervisor PrivateRegistry Null Warn */
    SUPERVISOR_PRIVATE_REGISTRY_NULL(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_WARN, "RMI-API Forward Server",
             "TRRMIS002009", "Warning : Port is already in use. Port=%s", ""),
    /** Supervisor PublicRobj Null Warn */
    SUPERVISOR_PUBLIC_ROBJ_NULL(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_WARN, "RMI-API Forward Server",
             "TRRMIS002010", "Warning : Port is already in use. Port=%s", ""),
    /** Supervisor PrivateRobj Null Warn */
    SUPERVISOR_PRIVATE_ROBJ_NULL(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_WARN, "RMI-API Forward Server",
             "TRRMIS002011", "Warning : Port is already in use. Port=%s", ""),
    /** Supervisor Stopping */
    SUPERVISOR_STOPPING(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_INFO, "RMI-API Forward Server",
             "TRRMIS002012", "Stopping", ""),
    /** Supervisor Stopped */
    SUPERVISOR_STOPPED(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_INFO, "RMI-API Forward Server",
             "TRRMIS002013", "Stopped", ""),
    /** Supervisor PublicRegistry SSL Warn */
    SUPERVISOR_PUBLIC_REGISTRY_SSLERR(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_WARN, "RMI-API Forward Server",
             "TRRMIS002014", "Warning : SSL settings are invalid.", ""),
    /** Supervisor PublicRobj SSL Warn */
    SUPERVISOR_PUBLIC_ROBJ_SSLERR(SanTRLog.MODE_SUPERVISOR, SanTRLog.LOGLEVEL_WARN, "RMI-API Forward Server",
             "TRRMIS002015", "Warning : SSL settings are invalid.", ""),
    /* TRRMISxxxyzz */
    /** DKC Start */
    DKC_START(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_INFO, "RMI-API Server",
             "TRRMIS002501", "Initializing", "rmiserver"),
    /** DKC Start Ready */
    DKC_START_READY(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_INFO, "RMI-API Server",
             "TRRMIS002502", "Ready", "rmiserver"),
    /** DKC Start Warning */
    DKC_START_WARN(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_WARN, "RMI-API Server",
             "TRRMIS002503", "Warning", ""),
    /** DKC Start Failed */
    DKC_START_FAILED(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_ERROR, "RMI-API Server",
             "TRRMIS002504", "Failed", ""),
    /** DKC DKCProfile Failed */
    DKC_FAILED_READ_DKCPRO(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_ERROR, "RMI-API Server",
             "TRRMIS002505", "Failed : Environment is invalid.", "rmiserver"),
    /** DKC SettingProfile Failed */
    DKC_FAILED_READ_SETTINGPRO(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_ERROR, "RMI-API Server",
             "TRRMIS002506", "Failed : Environment is invalid.", "rmiserver"),
    /** DKC EnvProfile Failed */
    DKC_FAILED_READ_ENVPRO(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_ERROR, "RMI-API Server",
             "TRRMIS002507", "Failed : Environment is invalid.", "rmiserver"),
    /** DKC PrivateRegistry Null Error */
    DKC_PRIVATE_REGISTRY_NULL(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_ERROR, "RMI-API Server",
             "TRRMIS002508", "Failed : Port is already in use. Port=%s", "rmiserver"),
    /** DKC PrivateRobj Null Error */
    DKC_PRIVATE_ROBJ_NULL(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_ERROR, "RMI-API Server",
             "TRRMIS002509", "Failed : Port is already in use. Port=%s", "rmiserver"),
    /** DKC Stopping */
    DKC_STOPPING(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_INFO, "RMI-API Server",
             "TRRMIS002510", "Stopping", "rmiserver"),
    /** DKC Stopped */
    DKC_STOPPED(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_INFO, "RMI-API Server",
             "TRRMIS002511", "Stopped", "rmiserver"),
    /** Supervisor DKC Process Down Error */
    SUPERVISOR_DKC_PROCESS_DOWN(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_ERROR, "RMI-API Server",
             "TRRMIS002512", "Failed : Failed to connect to RMI.", ""),
    /** DKC Process Down Error */
    DKC_FAILED_PROCESS_DOWN(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_ERROR, "RMI-API Server",
             "TRRMIS002513", "Failed : The service has been terminated forcibly.", "rmiserver"),
    /** DKC RMI Connect Error */
    DKC_FAILED_RMICONNECT_ERROR(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_ERROR, "RMI-API Server",
             "TRRMIS002514", "Failed : Failed to connect to RMI.", "rmiserver"),
    /** DKC Stopped Abnormally Error */
    DKC_STOPPED_ERROR(SanTRLog.MODE_DKC, SanTRLog.LOGLEVEL_ERROR, "RMI-API Server",
             "TRRMIS002515", "Stopped : The service has been terminated abnormally.", "rmiserver");

    /**
     * The level is sent to the batch file as its decimal string, e.g. LOGLEVEL_WARN becomes "1";
     * lower numbers are more severe.
     */
    public static final int LOGLEVEL_ERROR = 0;
    public static final int LOGLEVEL_WARN = 1;
    public static final int LOGLEVEL_INFO = 2;

    /**
     * Only MODE_SUPERVISOR is tested explicitly in write and writeDKC; any other value, including
     * MODE_DKC, takes the DKC branch.
     */
    public static final int MODE_SUPERVISOR = 0;
    public static final int MODE_DKC = 1;
    
    /**
     * These paths are relative and start with "..", so the operating system resolves them against
     * the working directory of the launched process.
     */
    public static final String TRLOGOPEBAT_PATH_SUPERVISOR = ".." + File.separator + 
            "TRLog" + File.separator + "bat" + File.separator;
    
    public static final String TRLOGOPEBAT_PATH_DKC = ".." + File.separator + 
            "DKC200" + File.separator + "mp" + File.separator + "pc" + File.separator;
    
    /**
     * The %s is replaced by writeDKC's serialPath; with "/" as separator and serialPath "S1" this
     * yields "../../S1/DKC200/mp/pc/".
     */
    public static final String TRLOGOPEBAT_PATH_SUPERVISOR_TO_DKC = ".." + File.separator
            + ".." + File.separator + "%s" +  File.separator
            + "DKC200" + File.separator + "mp" + File.separator + "pc" + File.separator;
    
    public static final String TRLOGOPEBAT_FILENAME = "TroubleshootLogOperation.bat";

    /**
     * Set only by the constructor and never reassigned, so each constant's values are fixed for
     * the life of the program.
     */
    private int mode;
    private int logLevel;
    private String appname;
    private String code;
    private String message;
    private String moduleId;

    private SanTRLog(int mode, int logLevel, String appname, String code,
            String message, String moduleId) {
        this.mode = mode;
        this.logLevel = logLevel;
        this.appname = appname;
        this.code = code;
        this.message = message;
        this.moduleId = moduleId;
    }

    /**
     * Chooses the supervisor or DKC batch path by mode, then formats the message with args. Extra
     * args are ignored by String.format, but a template with %s and no args throws
     * MissingFormatArgumentException before any command runs. For example,
     * SUPERVISOR_USED_DEFAULT_PUBLIC_PORT with 1099 produces the message "Warning : Used the
     * default settings. Port=1099".
     */
    public static void write(Logger logger, SanTRLog trlog, Object... args) {
        String trlogopebat = "";
        if (trlog.mode == MODE_SUPERVISOR) {
            trlogopebat = TRLOGOPEBAT_PATH_SUPERVISOR + TRLOGOPEBAT_FILENAME;
        } else {
            trlogopebat = TRLOGOPEBAT_PATH_DKC + TRLOGOPEBAT_FILENAME;
        }

        // Arguments follow a fixed order: level, application name, code, message, module id. The
        // message is wrapped in double quotes so its spaces keep it as a single argument; moduleId
        // is passed even when it is the empty string.
        SanProcessUtility.execCmd(logger, trlogopebat,
            Integer.toString(trlog.logLevel),
            trlog.appname,
            trlog.code,
            "\""+String.format(trlog.message, args)+"\"",//Message
            trlog.moduleId );
    }
    
    /**
     * Same as write except for DKC-mode entries, where a non-empty serialPath points at the batch
     * file under another directory one level above the supervisor side. Supervisor-mode entries
     * ignore serialPath entirely. SUPERVISOR_DKC_PROCESS_DOWN is declared with MODE_DKC, so it
     * follows the DKC branch despite its name.
     */
    public static void writeDKC(Logger logger, SanTRLog trlog, String serialPath, Object... args) {
        String trlogopebat = "";
        if (trlog.mode == MODE_SUPERVISOR) {
            trlogopebat = TRLOGOPEBAT_PATH_SUPERVISOR + TRLOGOPEBAT_FILENAME;
        } else {
            // An empty serialPath falls back to the plain DKC path, giving the same file that
            // write would use.
            if(!"".equals(serialPath)) {
                trlogopebat = String.format(TRLOGOPEBAT_PATH_SUPERVISOR_TO_DKC, serialPath) + TRLOGOPEBAT_FILENAME;
            }
            else {
                trlogopebat = TRLOGOPEBAT_PATH_DKC + TRLOGOPEBAT_FILENAME;
            }
        }

        // Built identically to the call in write, so the batch file receives the same five
        // arguments whichever path was chosen.
        SanProcessUtility.execCmd(logger, trlogopebat,
            Integer.toString(trlog.logLevel),
            trlog.appname,
            trlog.code,
            "\""+String.format(trlog.message, args)+"\"",//Message
            trlog.moduleId );
    }
}
