/*
 * Manages one child JVM launched from a process directory under a DKC directory. setSubProcessDir
 * fixes the working directory and reads its setting.properties, getCommand turns those settings
 * into a java command line, and start launches it with two reader threads draining stdout and
 * stderr. Status comes either from a status.bat run through SanProcessUtility and SanStatus, or
 * from the value stored with setStatus. The name helpers build and parse the "model00serial.dir"
 * naming scheme, and the file cnf/stopForcibly serves as a forced-stop flag. setSubProcessDir must
 * run before start, getStatus or the stop-file methods, because they all use the builder's
 * directory.
 */
package com.elbelio.lanvivan.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The STATUS_* values are what getStatus returns. SanStatus maps status.bat codes onto them,
 * turning its failure code 8 into STATUS_FAILED 4. FORMAT_DKC_DIRNAME pads the model to 4 digits
 * and the serial to 6 with "00" between them, e.g. model 12 and serial 345 give "001200000345".
 */
public class SanProcess {

	// プロセスステータス(停止済み)
	public static final int STATUS_STOPPED = 0;

	// プロセスステータス(正常起動済み)
	public static final int STATUS_READY = 1;

	// プロセスステータス(初期化開始中)
	public static final int STATUS_INITIALIZING = 2;

	// プロセスステータス(停止開始中)
	public static final int STATUS_STOPPING = 3;

	// プロセスステータス(異常終了)
	public static final int STATUS_FAILED = 4;

	// プロセスステータス(警告)
	public static final int STATUS_WARNING = 5;

	// OSSとしてのdirパス
	public static final String OSS_DIR = ".." + File.separator + ".."
			+ File.separator + ".." + File.separator + "oss";

	// プロセスの強制停止を示すファイル名
	public static final String FILENAME_STOPFORCIBLY =
	// プロセスルートからの相対パス
	"cnf" +
	// プロセスルートからの相対パス区切り
	File.separator +
	// プロセス共通ファイル名
			"stopForcibly";

	// setting.propertiesファイル名
	// 　　存在する場合、プロセス起動時にsetting.propertiesに起動状態、バージョン状態を反映する
	public static final String FILENAME_SETTING_PROPERTIES =
	// プロセスルートからの相対パス
	"cnf" +
	// プロセスルートからの相対パス区切り
	File.separator +
	// プロセス共通ファイル名
			"setting.properties";

	// デフォルトのsetting.propertiesファイル名
	// 　　setting.propertiesが無い場合はこのsetting.propertiesを使用する
	public static final String FILENAME_SETTING_PROPERTIES_DEFAULT =
	// プロセスルートからの相対パス
	"cnf"
			+
			// プロセスルートからの相対パス区切り
			File.separator +
			// ファイル名(固定値)
			"default"
			+
			// プロセスルートからの相対パス区切り
			File.separator +
			// プロセス共通ファイル名
			"setting.properties";

	// 実行時に呼ぶjavaのパス
	// 　　[OSS_DIR]\[Java パス]\bin\java を実行する
	// 　　[OSS_DIR]からの相対パスを設定する
	public static final String KEY_COMMAND_JAVA =
	// キー設定
	"com.elbelio.lanvivan.command.java";

	// 実行するクラス名
	public static final String KEY_COMMAND_CLASS =
	// キー設定
	"com.elbelio.lanvivan.command.class";

	// クラスパス
	public static final String KEY_COMMAND_CLASSPATH =
	// キー設定
	"com.elbelio.lanvivan.command.cp";

	// その他、コマンドライン上で実行するのに必要なパラメタ
	public static final String KEY_COMMAND_PROCESS_PARAM =
	// キー設定
	"com.elbelio.lanvivan.command.param";

	// 自動起動設定(true/false)
	public static final String KEY_PROCESS_STARTUP =
	// キー設定
	"com.elbelio.lanvivan.process.startup";

	// プロセスの上位レイヤによるバージョンアップ実行状態(true/false)
	public static final String KEY_PROCESS_UPGRADING =
	// キー設定
	"com.elbelio.lanvivan.process.upgrading";

	// java.security.policyのキー
	public static final String KEY_SECURITY_POLICY =
	// ベースとなるpropertyforKey
	"java.security.policy";

	// DKCディレクトリ名書式
	public static final String FORMAT_DKC_DIRNAME =
	// DKCNode内の%dkc%
	"%04d00%06d";

	// 起動対象となるディレクトリ名の書式
	public static final String FORMAT_SUBPROCESS_NAME = FORMAT_DKC_DIRNAME +
	// Symbol
			"." +
			// 無制限文字列
			"%s";

	// setting.propertiesのキー情報
	// DKC ID
	public static final String KEY_STORAGE_DKCID = "com.elbelio.lanvivan.storage.dkcid";

	// モデル
	public static final String KEY_STORAGE_MODEL = "com.elbelio.lanvivan.storage.model";

	// 装置製造番号
	public static final String KEY_STORAGE_SERIALNUMBER = "com.elbelio.lanvivan.storage.serialnumber";

	// ソフトウェアバージョン
	public static final String KEY_SOFTWARE_VERSION = "com.elbelio.lanvivan.software.version";

	// 構成バージョン
	public static final String KEY_CONFIG_VERSION = "com.elbelio.lanvivan.config.version";

	/**
	 * Holds the working directory and the command between setSubProcessDir and start; directory()
	 * and command() read them back from here.
	 */
	protected ProcessBuilder processBuilder;

	/**
	 * Stays null until start() launches the child; isRunning and exitValue treat null as not
	 * started.
	 */
	protected Process process;

	protected SanInputStreamThread in;

	protected SanInputStreamThread err_in;

	protected SanProperties settingProperties;

	protected SanProperties dkcProperties;

	/**
	 * Set by setSubProcessDir and used in name() and in the status.bat lookup of getStatus.
	 */
	protected String processDirName;

	/**
	 * Passed to the child as its last command-line argument.
	 */
	protected String dkcId;

	// プロセスステータス
	protected int status;

	/**
	 * propDkc supplies the model and serial number read by name(); nothing is read from it here.
	 */
	public SanProcess(SanProperties propDkc) {
		dkcProperties = propDkc;
		processBuilder = new ProcessBuilder();

		// プロセスステータスの初期化
		status = SanProcess.STATUS_STOPPED;
	}

	/**
	 * 引数で与えたdirNameディレクトリをプロセス動作ディレクトリとします。
	 * 
	 * @param file
	 *            DKCディレクトリ
	 * @param dirName
	 *            指定ディレクトリ名
	 * 
	 * @return プロセス動作ディレクトリ指定の可否
	 */
	public boolean setSubProcessDir(final File file, final String dirName) {
		// processDirName and the working directory are set before the settings check, so they stay
		// set even when false is returned; the command is replaced only on success.
		processDirName = dirName;
		String dirPath = String.format("%s%s%s", file.getPath(), File.separator,
				dirName);
		File subProcessDir = new File(dirPath);
		processBuilder.directory(subProcessDir);

		// プロセスディレクトリ毎の設定を読み込む
		settingProperties = SanProcess.readSettingProperties(subProcessDir);
		if (null == settingProperties) {
			return false;
		}

		// The DKC id is the last component of the DKC directory's path, whatever the separator.
		dkcId = file.getName();
		processBuilder.command(getCommand(settingProperties, dkcId));
		return true;
	}

	/**
	 * プロセスの設定を読み込みます。
	 * 
	 * @param dir
	 *            プロセスディレクトリ
	 * 
	 * @return setting.propertiesの情報
	 */
	protected static SanProperties readSettingProperties(final File dir) {
		File settingPropertiesDefaultFile = new File(String.format(
				// MW共通なパス
				"%s%s%s",
				// プロセスディレクトリ
				dir.getPath(),
				// パス区切り
				File.separator,
				// setting.propertiesのデフォルトファイルまでのパス
				FILENAME_SETTING_PROPERTIES_DEFAULT));
		File settingPropertiesFile = new File(String.format(
				// MW共通なパス
				"%s%s%s",
				// プロセスディレクトリ
				dir.getPath(),
				// パス区切り
				File.separator,
				// ファイル名
				FILENAME_SETTING_PROPERTIES));

		// There are four cases. If both files exist, the default contents win except for the
		// startup and upgrading keys taken from the process file, and the merged set is written
		// over the process file. If only the default exists, it is copied to the process file. If
		// only the process file exists, it is used as is. If neither exists, null is returned,
		// which callers treat as unable to start. Whenever a default exists, other edits to
		// cnf/setting.properties are overwritten.
		SanProperties setPropDefault = null;
		if (settingPropertiesDefaultFile.exists()) {
			setPropDefault = new SanProperties(settingPropertiesDefaultFile);
		}

		if (settingPropertiesFile.exists()) {
			SanProperties setProp = new SanProperties(settingPropertiesFile);
			if (null != setPropDefault) {
				setPropDefault.setProperty(KEY_PROCESS_STARTUP,
						setProp.getProperty(KEY_PROCESS_STARTUP));
				setPropDefault.setProperty(KEY_PROCESS_UPGRADING,
						setProp.getProperty(KEY_PROCESS_UPGRADING));

				setPropDefault.setFile(settingPropertiesFile);
				setPropDefault.writeProperties();
			} else {
				setPropDefault = setProp;
			}
		} else if (null != setPropDefault) {
			setPropDefault.setFile(settingPropertiesFile);
			setPropDefault.writeProperties();
		} else {
			return null;
		}
		return setPropDefault;
	}

	/**
	 * コマンドラインで実行するコマンドを生成します。
	 * 
	 * @param sanProperties
	 *            プロパティファイル
	 * @param dkcId
	 *            DKC ID
	 * 
	 * @return コマンドライン系コマンドのリスト
	 */
	protected static List<String> getCommand(SanProperties sanProperties,
			String dkcId) {
		// Example on Windows: java "jre", cp "a.jar;b.jar", class "x.Main", param1 "-Xmx256m" and
		// param2 "-Dk=v" give ["..\..\..\oss\jre\bin\java", "-Xmx256m", "-Dk=v", "-cp",
		// "a.jar;b.jar", "x.Main", dkcId]. On a platform whose path separator is ':' the classpath
		// becomes "a.jar:b.jar".
		String jvdir = sanProperties.getProperty(KEY_COMMAND_JAVA);
		String cp = sanProperties.getProperty(KEY_COMMAND_CLASSPATH);
		String clazz = sanProperties.getProperty(KEY_COMMAND_CLASS);

		List<String> ret = new ArrayList<String>();
		ret.add(String.format("%2$s%1$s%3$s%1$sbin%1$sjava", File.separator,
				OSS_DIR, jvdir));
		// Parameters are read as param1, param2 and so on, and the loop stops at the first missing
		// number, so a gap hides every later parameter.
		int pnum = 1;
		while (null != sanProperties.getProperty(KEY_COMMAND_PROCESS_PARAM
				+ pnum)) {
			ret.add(sanProperties.getProperty(KEY_COMMAND_PROCESS_PARAM + pnum));
			pnum++;
		}
		ret.add("-cp");
		// A missing classpath key leaves cp null and makes this line throw NullPointerException.
		ret.add(cp.replace(';', File.pathSeparatorChar));
		ret.add(clazz);
		ret.add(dkcId);
		return ret;
	}

	/**
	 * プロセスの名前を返します。<br>
	 * (モデル)+"00"+(装置製造番号)+"."+(プロセスディレクトリ名)を返します。 数値に変換できない場合はnullを返します。
	 * 
	 * @return プロセス名
	 */
	public String name() {
		// parseInt throws NumberFormatException for a missing (null) value as well as for
		// non-numeric text, so both cases return null. Example: model "1234", serial "56789" and
		// directory "svc" give "123400056789.svc".
		try {
			return createName(
					// モデル
					Integer.parseInt(dkcProperties
							.getProperty(KEY_STORAGE_MODEL)),
					// 装置製造番号
					Integer.parseInt(dkcProperties
							.getProperty(KEY_STORAGE_SERIALNUMBER)),
					// プロセスディレクトリ
					processDirName);
		} catch (NumberFormatException e) {
			// error
			return null;
		}
	}

	/**
	 * 指定パラメタよりDKCディレクトリ名を生成します。
	 * 
	 * @param model
	 *            モデル
	 * @param serialNumber
	 *            装置製造番号
	 * @return DKCディレクトリ名
	 */
	public static String createDkcDirName(int model, int serialNumber) {
		return String.format(FORMAT_DKC_DIRNAME, model, serialNumber);
	}

	/**
	 * DKCIDを返却します。
	 * 
	 * @return DKCID
	 */
	public String dkcId() {
		return dkcId;
	}

	/**
	 * プロセス名を生成します。
	 * 
	 * @param model
	 *            モデル
	 * @param serialNumber
	 *            製造番号
	 * @param procName
	 *            プロセスディレクトリ名
	 * 
	 * @return プロセス名
	 */
	public static String createName(int model, int serialNumber,
			String procName) {
		return String.format(FORMAT_SUBPROCESS_NAME, model, serialNumber,
				procName);
	}

	/**
	 * プロセス名から製造番号を抽出します。
	 * 
	 * @param procName
	 *            プロセス名
	 * @return 製造番号
	 */
	public static String getSerialNumberFromName(final String procName) {
		try {
			// Offsets 6 to 12 are the six serial digits that follow the four model digits and
			// "00", e.g. "123400056789.svc" gives "056789". This holds only while the model fits
			// in four digits. A null or too-short name makes substring throw, and "" is returned.
			return procName.substring(
					// 製造番号開始位置
					6,
					// 製造番号終了位置
					12);
		} catch (Exception se) {
			// error
			return "";
		}
	}

	/**
	 * setting.propertiesを返します。
	 */
	public SanProperties getSettingProperties() {
		return settingProperties;
	}

	/**
	 * DKC設定を返します。
	 */
	public SanProperties getDkcProperties() {
		return dkcProperties;
	}

	/**
	 * コマンドライン上で実行するコマンドを返します。
	 * 
	 * @return コマンドライン系コマンドのリスト
	 */
	public List<String> command() {
		return processBuilder.command();
	}

	/**
	 * サブプロセスの起動ディレクトリを返します。
	 * 
	 * @return サブプロセスの起動ディレクトリ
	 */
	public File directory() {
		return processBuilder.directory();
	}

	/**
	 * サブプロセスを起動します。
	 * 
	 * @throws IOException
	 *             起動に失敗した場合
	 */
	public void start() throws IOException {
		// プロセス毎のsetting.propertiesを読み込む
		settingProperties = SanProcess.readSettingProperties(processBuilder
				.directory());
		// The settings were just re-read from the working directory, so edits made since
		// setSubProcessDir take effect and the default merge runs again. If setSubProcessDir was
		// never called, the directory is null and the read fails before this check.
		if (null == settingProperties) {
			// setting.propertiesが無い場合は起動できない
			throw new IOException(String.format("%s not found in %s",
					FILENAME_SETTING_PROPERTIES, processBuilder.directory()));
		}

		processBuilder.command(getCommand(settingProperties, dkcId));

		process = processBuilder.start();

		if (process == null) {
			return;
		}

		in = new SanInputStreamThread(process.getInputStream());
		// Both streams are drained on their own threads so the child does not stall on a full
		// pipe; stopTraceLog later stops and joins these threads.
		err_in = new SanInputStreamThread(process.getErrorStream());
		in.start();
		err_in.start();
	}

	/**
	 * サブプロセスを削除します。
	 */
	public void destroy() {
		// The streams are closed before destroy and any exception is swallowed, so this call never
		// fails; the reader threads are not stopped here.
		try {
			if (process != null) {
				// インプットストリームクローズ
				process.getInputStream().close();
				// アウトプットストリームクローズ
				process.getOutputStream().close();
				// エラーストリームクローズ
				process.getErrorStream().close();
				process.destroy();
			}
		} catch (Exception se) {
			// error
		}
	}

	/**
	 * サブプロセスのトレースログの読み込みを停止します。
	 * 
	 * @throws InterruptedException
	 *             読み込みの停止に失敗した場合はThreadがInterruptされます。
	 */
	public void stopTraceLog() throws InterruptedException {
		// Valid only after start(), which creates in and err_in; before that both are null. The
		// joins block the caller until each thread has ended.
		in.stopReading();
		err_in.stopReading();
		in.join();
		err_in.join();
	}

	/**
	 * サブプロセスにより出力されたログを取得します。 正常終了時のログを返します。
	 * 
	 * @return ログ文字列
	 */
	public String getInputStreamLog() {
		if (in != null) {
			return in.toString();
		}
		return "";
	}

	/**
	 * サブプロセスにより出力されたエラーログを取得します。 異常終了時のログを返します。
	 * 
	 * @return エラーログ文字列
	 */
	public String getErrorStreamLog() {
		if (err_in != null) {
			return err_in.toString();
		}
		return "";
	}

	/**
	 * サブプロセスが起動中かを返します。
	 * 
	 * @return 起動中の場合はtrueを、停止中の場合はfalseを返します。
	 */
	public boolean isRunning() {
		if (process == null) {
			return false;
		}

		try {
			// exitValue throws IllegalThreadStateException while the child is still alive, and
			// that exception is how running is detected.
			process.exitValue();
		} catch (IllegalThreadStateException e) {
			return true;
		}

		return false;
	}

	/**
	 * サブプロセスの終了コード取得します。サブプロセスが未起動の場合は0。
	 * 
	 * @return サブプロセスの終了コード。起動してない場合は0。
	 */
	public int exitValue() {
		if (process != null) {
			// Throws IllegalThreadStateException if the child has not exited yet, so check
			// isRunning first.
			return process.exitValue();
		}

		return 0;
	}

	/**
	 * プロセスステータスを問い合わせします。
	 * 
	 * @return プロセスステータス(RMIステータスコード)
	 */
	public int getStatus() {

		int retStatus = STATUS_STOPPED;

		// status.bat is used only when the DKC directory (the parent of the working directory)
		// holds supervisor.properties with the surveil flag true and the working directory holds
		// status.bat. Otherwise the value last given to setStatus is returned, STATUS_STOPPED
		// unless it was changed.
		if (SanProcessUtility.isStatusBatSupport(this.directory().getParent(),
				this.processDirName)) {
			// status.bat経由の場合

			// 起動中状態から状態コード取得
			retStatus = SanStatus.getRMIStatusCodeFromStatusCode(SanProcessUtility
					.getStatusCodeFromStatusBat(this.directory().getPath()));

		} else {
			// status.bat経由でない場合
			retStatus = this.status;
		}

		return retStatus;
	}

	/**
	 * プロセスステータスを設定します。
	 * 
	 * @param status
	 *            プロセスステータス
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * プロセスが強制終了であるかを返します
	 * 
	 * @return 強制終了の場合はtrueを、通常終了の場合はfalseを返します。
	 */
	public boolean isStopForcibly() {
		File processDir = this.directory();

		// プロセス強制終了フラグファイルか存在するなら
		File stopForciblyFile = new File(String.format("%s%s%s",
				// プロセスディレクトリ
				processDir.getPath(),
				// パス区切り
				File.separator,
				// プロセス共通ファイル名
				FILENAME_STOPFORCIBLY));
		// The flag is only the presence of cnf/stopForcibly under the working directory; its
		// contents are not read.
		if (stopForciblyFile.exists()) {
			return true;
		} else {
			// do nothing
		}

		return false;
	}

	/**
	 * プロセス強制終了フラグファイルを削除します
	 */
	public void deleteStopForciblyFile() {
		File processDir = directory();

		// プロセス強制終了フラグファイルかあれば削除する
		File stopForciblyFile = new File(String.format("%s%s%s",
				// プロセスディレクトリ
				processDir.getPath(),
				// パス区切り
				File.separator,
				// プロセス共通ファイル名
				FILENAME_STOPFORCIBLY));
		if (stopForciblyFile.exists()) {
			// A failed delete is not reported, so isStopForcibly can still return true afterwards.
			stopForciblyFile.delete();
		} else {
			// do nothing
		}

	}
}
